/*
 * Stand-in for the app's messaging web service, which can't be had here (see README,
 * "Stand-ins"). An HTTP proxy on a free loopback port: runs and tests point the JVM's
 * http(s).proxyHost/http(s).proxyPort at it, and every address of the app reaches it: for the
 * app's https:// hosts (*.example) it accepts CONNECT and ends TLS with the TlsEndpoint's keystore.
 * It answers by the path after "service.svc/", whatever the host, from state seeded by seed.txt
 * beside it; inserts and deletes change that state. Any other request gets 404. CONNECT requests
 * to other hosts are handed to the TlsEndpoint (the S3 and Cognito stand-ins) when one is set.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class MessagingService {

    /** What the service holds about one user. */
    public static class Usuario {
        public int id;
        public String login, senha, nome, foto, token;
        public int[] filtros = new int[5]; // perfil, regiao, ae, segmento, programa
    }

    /** A notice board (recado), group ("G") or conversation ("C"). */
    public static class Grupo {
        public int id;
        public String tipo, nome, visibilidade;
        public int administrador;
        public final Set<Integer> membros = new LinkedHashSet<>();
    }

    public static class Comentario {
        public int id, grupo, autor;
        public String data, texto;
    }

    /** A request as it arrived: method, target, headers and body. */
    public static class Request {
        public String method, target;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];
    }

    /** Answers the requests that come through a CONNECT tunnel to the hosts it serves. */
    public interface TlsEndpoint {
        boolean serves(String hostPort);

        /** The server side of TLS over the tunnel, for the host asked for. */
        Socket secure(Socket tunnel, String hostPort) throws IOException;

        void serve(Socket tunnel, String hostPort) throws IOException;
    }

    public final Map<Integer, Usuario> usuarios = new TreeMap<>();
    public final Map<Integer, Grupo> grupos = new TreeMap<>(); // recados, groups and conversations
    public final Map<Integer, Comentario> comentarios = new TreeMap<>();
    public final Map<String, Map<Integer, String>> filtros = new LinkedHashMap<>();
    public final List<String> requests = new ArrayList<>();

    private static final String[] FILTROS = {"perfil", "regiao", "ae", "segmento", "programa"};
    private ServerSocket server;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private TlsEndpoint tls;

    public MessagingService(File seed) throws IOException {
        for (String f : FILTROS)
            filtros.put(f, new TreeMap<Integer, String>());
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String kind = line.substring(0, line.indexOf(' '));
            String[] v = line.substring(kind.length() + 1).split("\\|", -1);
            if (kind.equals("usuario")) {
                Usuario u = new Usuario();
                u.id = Integer.parseInt(v[0]);
                u.login = v[1];
                u.senha = v[2];
                u.nome = v[3];
                u.foto = v[4];
                for (int i = 0; i < 5; i++)
                    u.filtros[i] = Integer.parseInt(v[5 + i]);
                usuarios.put(u.id, u);
            } else if (kind.equals("recado") || kind.equals("grupo")) {
                boolean recado = kind.equals("recado");
                Grupo g = new Grupo();
                g.id = Integer.parseInt(v[0]);
                g.tipo = recado ? "R" : v[1];
                g.nome = v[recado ? 1 : 2];
                g.administrador = Integer.parseInt(v[recado ? 2 : 3]);
                for (String m : v[recado ? 3 : 4].split(","))
                    g.membros.add(Integer.parseInt(m));
                grupos.put(g.id, g);
            } else if (kind.equals("comentario")) {
                Comentario c = new Comentario();
                c.id = Integer.parseInt(v[0]);
                c.grupo = Integer.parseInt(v[1]);
                c.autor = Integer.parseInt(v[2]);
                c.data = v[3];
                c.texto = v[4];
                comentarios.put(c.id, c);
            } else {
                filtros.get(kind).put(Integer.parseInt(v[0]), v[1]);
            }
        }
    }

    /** The seed beside this file, from the project's root. */
    public static MessagingService seeded() throws IOException {
        return new MessagingService(new File("stubs/service/standin/seed.txt"));
    }

    public void setTlsEndpoint(TlsEndpoint tls) {
        this.tls = tls;
    }

    /** Listens on a free loopback port and points this JVM's proxy settings at it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "messaging-service");
        t.setDaemon(true);
        t.start();
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "");
        return server.getLocalPort();
    }

    /** Stops listening and drops the connections that clients keep alive. */
    public void stop() throws IOException {
        server.close();
        synchronized (open) {
            for (Socket s : open)
                s.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "messaging-service-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        open.add(s);
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Request r;
            while ((r = read(in, out)) != null) {
                if (r.method.equals("CONNECT")) {
                    boolean own = r.target.split(":")[0].endsWith(".example");
                    if (tls == null || !(own || tls.serves(r.target))) {
                        // Other hosts get no tunnel and the connection ends, where an ordinary
                        // proxy would open one to the host asked for.
                        write(out, 404, "text/plain", "no tunnel\n".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // TLS for the app's own hosts ends here and the decrypted requests loop back
                    // into serve, where a proxy would pass the encrypted bytes through.
                    if (own)
                        serve(tls.secure(socket, r.target));
                    else
                        tls.serve(socket, r.target);
                    return;
                }
                String answer;
                synchronized (this) {
                    answer = answer(r.target);
                }
                if (answer == null)
                    write(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                else
                    write(out, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            open.remove(s);
        }
    }

    /** Reads one HTTP/1.1 request; null at the end of the stream. */
    public static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        // An empty line ends the connection, although HTTP/1.1 asks servers to skip a stray empty
        // line before the request line.
        if (line == null || line.isEmpty())
            return null;
        Request r = new Request();
        String[] parts = line.split(" ");
        r.method = parts[0];
        r.target = parts[1];
        for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
            int c = h.indexOf(':');
            r.headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(r.headers.get("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
                body.write(in.readNBytes(n));
            readLine(in);
        } else if (r.headers.containsKey("Content-Length")) {
            body.write(in.readNBytes(Integer.parseInt(r.headers.get("Content-Length"))));
        }
        r.body = body.toByteArray();
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0)
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            if (c != '\r')
                line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    public static void write(OutputStream out, int status, String type, byte[] body, String... headers)
            throws IOException {
        // Reason phrases are only OK or Error, not the standard ones such as Not Found; HTTP
        // clients go by the status code.
        StringBuilder sb = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
        sb.append("Content-Type: ").append(type).append("\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        for (String h : headers)
            sb.append(h).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** The answer to one service address, or null when there is none. */
    String answer(String target) {
        int at = target.indexOf("service.svc/");
        if (at < 0)
            return null;
        requests.add(target);
        String rest = target.substring(at + "service.svc/".length());
        String path = rest.contains("?") ? rest.substring(0, rest.indexOf('?')) : rest;
        Map<String, String> q = new LinkedHashMap<>();
        if (rest.contains("?"))
            for (String kv : rest.substring(rest.indexOf('?') + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        try {
            return route(path, q);
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private String route(String path, Map<String, String> q) throws JSONException {
        if (path.startsWith("login/"))
            return login(path.split("/"));
        int u = q.containsKey("idusuario") ? Integer.parseInt(q.get("idusuario")) : 0;
        String g = q.get("idgrupo");
        switch (path) {
            case "conversa/select":
                return grupos(u, "GC", g == null || g.isEmpty() ? 0 : Integer.parseInt(g));
            case "recado/select":
                return grupos(u, "R", 0);
            case "viurecado/comentario/select":
                return comentarios(u, Integer.parseInt(g), q.get("lastid"));
            case "viurecado/comentario/insert":
                return insereComentario(u, Integer.parseInt(g), q.get("comentario"));
            case "viurecado/comentario/delete": {
                Comentario c = comentarios.get(Integer.parseInt(q.get("idcomentario")));
                boolean ok = c != null && c.autor == u && comentarios.remove(c.id) != null;
                return String.valueOf(ok);
            }
            case "viurecado/data":
            case "recado/data": {
                Grupo gr = grupos.get(Integer.parseInt(g));
                boolean membro = gr.membros.contains(u);
                return new JSONObject().put("btnIncluirContato", gr.administrador == u)
                        .put("podepostar", gr.tipo.equals("R") ? gr.administrador == u : membro)
                        .put("btnContatos", membro).toString();
            }
            case "grupo/contatos/select": {
                JSONArray a = new JSONArray();
                for (int m : grupos.get(Integer.parseInt(g)).membros)
                    a.put(new JSONObject().put("IDUsuario", m).put("Nome", usuarios.get(m).nome));
                return a.toString();
            }
            case "grupo/contatos/insert": {
                Grupo gr = grupos.get(Integer.parseInt(g));
                if (!gr.membros.contains(u))
                    return "false";
                gr.membros.addAll(ids(new JSONArray(q.get("idusuarioincluir")).getString(0)));
                return "true";
            }
            case "grupo/contatos/delete": {
                Grupo gr = grupos.get(Integer.parseInt(g));
                boolean ok = gr.administrador == u && gr.membros.remove(Integer.parseInt(q.get("idusuarioexcluir")));
                return String.valueOf(ok);
            }
            case "conversa/insert":
                return conversa(u, Integer.parseInt(q.get("idusuarioconversa")));
            case "grupo/insert": {
                Grupo gr = new Grupo();
                gr.id = proximoId(grupos);
                gr.tipo = "G";
                gr.nome = q.get("grupo");
                gr.administrador = u;
                gr.visibilidade = q.get("visibilidade");
                gr.membros.add(u);
                gr.membros.addAll(ids(new JSONArray(q.get("usuarios")).getString(0)));
                grupos.put(gr.id, gr);
                return String.valueOf(gr.id);
            }
            case "conversa/delete":
                return String.valueOf(grupos.get(Integer.parseInt(g)).membros.remove(u));
            case "filtro/usuarios/select":
                return usuariosFiltrados(u, q);
            default:
                for (String f : FILTROS)
                    if (path.equals("filtro/" + plural(f) + "/select")) {
                        JSONArray a = new JSONArray();
                        for (Map.Entry<Integer, String> e : filtros.get(f).entrySet())
                            a.put(new JSONObject().put("Key", e.getKey()).put("Value", e.getValue()));
                        return a.toString();
                    }
                return null;
        }
    }

    private static String plural(String f) {
        return f.equals("regiao") ? "regioes" : f.equals("perfil") ? "perfis" : f + "s";
    }

    private String login(String[] p) throws JSONException {
        String login = decode(p[1]), senha = decode(p[2]);
        for (Usuario us : usuarios.values())
            if (us.login.equals(login) && us.senha.equals(senha)) {
                us.token = UUID.randomUUID().toString();
                return new JSONObject().put("Autenticado", "true").put("IDUsuario", us.id).put("Token", us.token)
                        .put("Login", Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))).toString();
            }
        return new JSONObject().put("Autenticado", "false").toString();
    }

    /** Login and password come as Base64 of their URL-encoded text. */
    private static String decode(String base64) {
        String s = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JSONObject grupo(Grupo g, int u) throws JSONException {
        String nome = g.nome;
        if (g.tipo.equals("C"))
            for (int m : g.membros)
                if (m != u)
                    nome = usuarios.get(m).nome;
        int avisos = 0;
        for (Comentario c : comentarios.values())
            if (c.grupo == g.id && c.autor != u)
                avisos++;
        JSONObject o = new JSONObject().put("IDGrupoRecado", g.id).put("Nome", nome).put("QtdeAvisos", avisos)
                .put("Administrador", g.administrador == u ? 1 : 0);
        return g.tipo.equals("R") ? o : o.put("TipoGrupo", g.tipo);
    }

    private String grupos(int u, String tipos, int acimaDe) throws JSONException {
        JSONArray a = new JSONArray();
        for (Grupo g : grupos.values())
            if (tipos.contains(g.tipo) && g.membros.contains(u) && g.id > acimaDe)
                a.put(grupo(g, u));
        return a.toString();
    }

    private JSONObject comentario(Comentario c, int u) throws JSONException {
        Usuario autor = usuarios.get(c.autor);
        return new JSONObject().put("IDRecado", c.id).put("ID", c.id).put("Descricao", c.texto)
                .put("Comentario", c.texto).put("Autor", autor.nome).put("PodeAlterar", c.autor == u)
                .put("Foto", "/images/perfil/" + autor.foto).put("PrettyDate", c.data)
                .put("IdUsuario", c.autor).put("IDUsuario", c.autor);
    }

    private String comentarios(int u, int g, String lastId) throws JSONException {
        int desde = lastId == null || lastId.isEmpty() || lastId.equals("null") ? 0 : Integer.parseInt(lastId);
        JSONArray a = new JSONArray();
        if (grupos.get(g).membros.contains(u))
            for (Comentario c : comentarios.values())
                if (c.grupo == g && c.id > desde)
                    a.put(comentario(c, u));
        return a.toString();
    }

    private String insereComentario(int u, int g, String texto) throws JSONException {
        if (!grupos.get(g).membros.contains(u))
            return null;
        Comentario c = new Comentario();
        c.id = proximoId(comentarios);
        c.grupo = g;
        c.autor = u;
        c.texto = texto;
        c.data = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        comentarios.put(c.id, c);
        return comentario(c, u).toString();
    }

    private String conversa(int u, int x) throws JSONException {
        for (Grupo g : grupos.values())
            if (g.tipo.equals("C") && g.membros.contains(u) && g.membros.contains(x) && g.membros.size() == 2)
                return grupo(g, u).toString();
        Grupo g = new Grupo();
        g.id = proximoId(grupos);
        g.tipo = "C";
        g.nome = "";
        g.administrador = u;
        g.membros.add(u);
        g.membros.add(x);
        grupos.put(g.id, g);
        return grupo(g, u).toString();
    }

    private String usuariosFiltrados(int u, Map<String, String> q) throws JSONException {
        String[] params = {"idperfil", "idregiao", "idae", "idsegmento", "idprograma"};
        JSONArray a = new JSONArray();
        for (Usuario us : usuarios.values()) {
            boolean ok = us.id != u;
            for (int i = 0; i < 5 && ok; i++) {
                Set<Integer> aceitos = ids(q.getOrDefault(params[i], "0"));
                ok = aceitos.contains(0) || aceitos.contains(us.filtros[i]);
            }
            if (ok)
                a.put(new JSONObject().put("Key", us.id).put("Value", us.nome));
        }
        return a.toString();
    }

    private static Set<Integer> ids(String joined) {
        Set<Integer> s = new LinkedHashSet<>();
        for (String id : joined.split("\\|"))
            if (!id.trim().isEmpty())
                s.add(Integer.parseInt(id.trim()));
        return s;
    }

    private static int proximoId(Map<Integer, ?> m) {
        return m.isEmpty() ? 1 : ((TreeMap<Integer, ?>) m).lastKey() + 1;
    }
}
