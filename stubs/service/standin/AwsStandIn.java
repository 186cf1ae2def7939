/*
 * Stand-in for the AWS services the app's upload uses, which can't be had here (see README,
 * "Stand-ins"): reached through MessagingService's proxy by CONNECT, it ends TLS with the keystore
 * that the build makes with keytool (target/standin.p12, for s3.amazonaws.com and its buckets,
 * cognito-identity.us-east-1.amazonaws.com and sts.amazonaws.com, and the app's own *.example
 * hosts, whose requests MessagingService answers) and answers inside. S3 stores a
 * PUT object and answers its ETag, the hex MD5 of the body; a GET returns the stored bytes, 404
 * when absent. Cognito's GetId and GetOpenIdToken and STS's AssumeRoleWithWebIdentity, a sign-in
 * service, are a plain stand-in answering fresh ids, a token and temporary credentials.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class AwsStandIn implements MessagingService.TlsEndpoint {

    /** The stored objects by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** When set, S3 refuses every PUT with AccessDenied. */
    public volatile boolean refusePuts;

    private final SSLContext tls;

    public AwsStandIn(String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
    }

    /** The keystore that the build makes. */
    public static AwsStandIn fromBuild() throws Exception {
        return new AwsStandIn("target/standin.p12", "standin".toCharArray());
    }

    @Override
    public boolean serves(String hostPort) {
        String host = hostPort.split(":")[0];
        return host.equals("s3.amazonaws.com") || host.endsWith(".s3.amazonaws.com")
                || host.equals("cognito-identity.us-east-1.amazonaws.com") || host.equals("sts.amazonaws.com");
    }

    @Override
    public Socket secure(Socket tunnel, String hostPort) throws IOException {
        SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, hostPort.split(":")[0], tunnel.getPort(), true);
        s.setUseClientMode(false);
        return s;
    }

    @Override
    public void serve(Socket tunnel, String hostPort) throws IOException {
        String host = hostPort.split(":")[0];
        try (Socket s = secure(tunnel, hostPort)) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            MessagingService.Request r;
            while ((r = MessagingService.read(in, out)) != null) {
                if (host.startsWith("cognito-identity"))
                    cognito(r, out);
                else if (host.equals("sts.amazonaws.com"))
                    sts(out);
                else
                    s3(r, host, out);
            }
        }
    }

    private void cognito(MessagingService.Request r, OutputStream out) throws IOException {
        String target = r.headers.getOrDefault("X-Amz-Target", "");
        // A new IdentityId is made for every call, so GetOpenIdToken does not give back the one
        // sent to it, as Cognito does.
        String id = "us-east-1:" + UUID.randomUUID();
        String body = target.endsWith("GetOpenIdToken")
                ? "{\"IdentityId\":\"" + id + "\",\"Token\":\"" + UUID.randomUUID() + "\"}"
                : "{\"IdentityId\":\"" + id + "\"}";
        MessagingService.write(out, 200, "application/x-amz-json-1.1", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The request is not read: STS checks the web identity token and assumes the role it names,
     * while this answers with a fixed role for any request.
     */
    private void sts(OutputStream out) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String body = "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                + "<AssumeRoleWithWebIdentityResult><SubjectFromWebIdentityToken>" + UUID.randomUUID()
                + "</SubjectFromWebIdentityToken><Credentials><SessionToken>" + UUID.randomUUID()
                + "</SessionToken><SecretAccessKey>" + UUID.randomUUID() + "</SecretAccessKey><Expiration>"
                + iso.format(new Date(System.currentTimeMillis() + 3600_000L)) + "</Expiration><AccessKeyId>ASIA"
                + UUID.randomUUID().toString().substring(0, 8).toUpperCase() + "</AccessKeyId></Credentials>"
                + "<AssumedRoleUser><Arn>arn:aws:sts::000000000000:assumed-role/unauth/app</Arn>"
                + "<AssumedRoleId>AROA:app</AssumedRoleId></AssumedRoleUser></AssumeRoleWithWebIdentityResult>"
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                + "</AssumeRoleWithWebIdentityResponse>";
        MessagingService.write(out, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private void s3(MessagingService.Request r, String host, OutputStream out) throws IOException {
        String path = r.target.contains("?") ? r.target.substring(0, r.target.indexOf('?')) : r.target;
        if (path.startsWith("https://"))
            path = path.substring(path.indexOf('/', "https://".length()));
        String key = host.equals("s3.amazonaws.com") ? path.substring(1)
                : host.substring(0, host.length() - ".s3.amazonaws.com".length()) + path;
        // No signature or permission is checked here, while S3 refuses requests that are unsigned
        // or wrongly signed.
        if (r.method.equals("PUT")) {
            if (refusePuts) {
                String err = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                        + "<Message>Access Denied</Message><RequestId>1</RequestId><HostId>1</HostId></Error>";
                MessagingService.write(out, 403, "application/xml", err.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = r.body;
            // The chunk signatures are dropped unchecked; S3 verifies each one.
            if (r.headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-"))
                body = decodeAwsChunked(body);
            objects.put(key, body);
            MessagingService.write(out, 200, "application/xml", new byte[0], "ETag: \"" + md5(body) + "\"");
        } else if (objects.containsKey(key)) {
            // The type is always octet-stream, where S3 answers with the Content-Type stored with
            // the object.
            MessagingService.write(out, 200, "application/octet-stream", objects.get(key));
        } else {
            MessagingService.write(out, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The payload of an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", to a 0 chunk. */
    private static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (body[eol] != '\r')
                eol++;
            int n = Integer.parseInt(new String(body, i, eol - i, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (n == 0)
                break;
            out.write(body, eol + 2, n);
            i = eol + 2 + n + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] body) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
