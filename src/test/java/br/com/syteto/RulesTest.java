/*
 * Checks, without screens, the Util helpers that format visibility lists and chat dates, the DAO's
 * inserts, existence checks, unread counts and orderings, and the sync tasks' incremental
 * requests. The DAO test fills one group and one board with comments of mixed dates and read
 * flags, then reads them back through each query. The sync test logs in and starts again. It
 * checks that only comments after the last stored id are asked for.
 */
package br.com.syteto;

import static org.junit.Assert.*;

import android.text.format.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.task.GrupoTarefa;
import br.com.syteto.util.Util;

/** The rules of Util, UnileverDAO and the sync tasks that the screens rest on. */
public class RulesTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());

    private static Perfil perfil(int id) {
        Perfil p = new Perfil();
        p.setIdPerfil(new BigDecimal(id));
        return p;
    }

    private static UsuarioLista usuario(int id) {
        UsuarioLista u = new UsuarioLista();
        u.setIdUsuario(new BigDecimal(id));
        return u;
    }

    @Test
    public void visibilityStrings() {
        // Ids are joined with |, and an empty list gives "0".
        assertEquals("1|2", Util.trataVisibilidade(Arrays.asList(perfil(1), perfil(2)), 0));
        assertEquals("0", Util.trataVisibilidade(new ArrayList<Perfil>(), 0));
        // A null list gives "0" whatever the second argument is.
        assertEquals("0", Util.trataVisibilidade(null, 3));
        // The same method also takes a list of users; here 5 with users 4 and 7 gives 4|7.
        assertEquals("4|7", Util.trataVisibilidade(Arrays.asList(usuario(4), usuario(7)), 5));
        assertEquals("4|7", Util.trataUsuario(Arrays.asList(usuario(4), usuario(7))));
        assertEquals("0", Util.trataUsuario(Collections.<UsuarioLista>emptyList()));
        // The | is URL-encoded as %7C for use in a request.
        assertEquals("1%7C2", Util.trataIdVisibilidade("1|2"));
    }

    @Test
    public void datesOfTheChat() {
        long now = System.currentTimeMillis();
        // A moment one day back reads Ontem; a moment on the same day shows only its time.
        assertEquals("Ontem", Util.getDate(now - DateUtils.DAY_IN_MILLIS));
        long today = org.robolectric.shadows.ShadowSystem.currentTimeMillis(); // the host's clock
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(today)), Util.getDate(today));
        // Older days show as day/month/year, with two-digit day and month.
        assertEquals("01/02/2020", Util.getDate(Timestamp.valueOf("2020-02-01 10:00:00").getTime()));
        // TransformaData parses the ISO form with a T into a Timestamp.
        assertEquals(Timestamp.valueOf("2026-12-03 08:15:00"), Util.TransformaData("2026-12-03T08:15:00"));
    }

    private Comentario comentario(int id, int grupo, String data, int lido) {
        Comentario c = new Comentario();
        c.setIdComentario(new BigDecimal(id));
        c.setIdGrupo(new BigDecimal(grupo));
        c.setComentario("c" + id);
        c.setUserId("1");
        c.setDtComentario(Timestamp.valueOf(data));
        c.setLido(lido);
        return c;
    }

    @Test
    public void daoStoresChecksAndCountsUnread() {
        Grupo g = new Grupo();
        g.setIdGrupo(new BigDecimal(5));
        g.setIdUsuario(new BigDecimal(1));
        g.setDescricao("G");
        g.setTipoGrupo("G");
        dao.insereGrupo(g);
        Recado r = new Recado();
        r.setIdRecado(new BigDecimal(6));
        r.setIdUsuario(new BigDecimal(1));
        r.setDescricao("R");
        dao.insereRecado(r);
        // Group 5 gets comments 2, 1 and 3, inserted out of id order and with 3 already read;
        // board 6 gets 4 and 7.
        dao.insereComentario(comentario(2, 5, "2026-01-02 10:00:00", 0));
        dao.insereComentario(comentario(1, 5, "2026-01-03 10:00:00", 0));
        dao.insereComentario(comentario(3, 5, "2026-01-01 10:00:00", 1));
        dao.insereComentario(comentario(4, 6, "2026-01-05 10:00:00", 0));
        dao.insereComentario(comentario(7, 6, "2026-01-04 10:00:00", 0));

        assertTrue(dao.isGrupo(g));
        assertTrue(dao.isRecado(r));
        // isComentario goes by id: 4 is stored and 9 is not, with every other field the same.
        assertTrue(dao.isComentario(comentario(4, 6, "2026-01-05 10:00:00", 0)));
        assertFalse(dao.isComentario(comentario(9, 6, "2026-01-05 10:00:00", 0)));
        // qtdAviso counts unread comments: 1 and 2 are unread and 3 is read, which gives 2.
        assertEquals(2, dao.getGrupo().get(0).getQtdAviso());
        // The last message is c1, the newest by date, not c3 with the highest id.
        assertEquals("c1", dao.getGrupo().get(0).getUltimaMensagem());
        // Board 6 has 4 and 7, both unread, which gives 2.
        assertEquals(2, dao.getRecado().get(0).getQtdAviso());
        assertEquals(5, dao.getUltimoIdGrupo());
        // a chat oldest first by id, the feed of the boards newest first by date
        List<String> chat = new ArrayList<>();
        for (Comentario c : dao.getComentario(new BigDecimal(5)))
            chat.add(c.getComentario());
        // Date order would give c3, c2, c1 instead.
        assertEquals(Arrays.asList("c1", "c2", "c3"), chat);
        // c4 is dated a day after c7, so it leads even though its id is lower.
        assertEquals("c4", dao.getRecados().get(0).getComentario());
        // getUltimoAux gives 7, the highest id on board 6, even though c4 is the later one by
        // date.
        assertEquals(7, dao.getUltimoAux(new BigDecimal(6)).getIdComentario().intValue());
        // getUltimoComentario gives 3 for group 5, the highest id, even though c3 is the oldest by
        // date.
        assertEquals(3, dao.getUltimoComentario(new BigDecimal(5)).getIdComentario().intValue());
        // Only one group is stored, so the channels list holds just its id as a string.
        assertEquals(Arrays.asList("5"), dao.getChannels(0));
        // a comment that came with no date is stored with the current time and read back
        Comentario semData = comentario(8, 6, "2026-01-06 10:00:00", 0);
        semData.setDtComentario(null);
        dao.insereComentario(semData);
        assertNotNull(dao.getUltimoGrupo(new BigDecimal(6)).getDtComentario());

        g.setLido(1);
        // Marking the group read through atualizaGrupo brings its unread count to 0.
        dao.atualizaGrupo(g);
        assertEquals(0, dao.getGrupo().get(0).getQtdAviso());
    }

    @Test
    public void aSecondSyncAsksOnlyForNewCommentsAndGroups() {
        login("ana", "senha1");
        service.requests.clear();
        // the next start syncs again
        org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup();
        nextStarted(TabBarActivity.class);
        // After the first sync, the last comment of group 20 has id 104, so the next sync sends
        // that id along.
        assertTrue(service.requests.toString(), service.requests.toString().contains("idgrupo=20&lastid=104"));
        // No new comment came, so the counts stay at 2 and 3.
        assertEquals(2, dao.getComentario(new BigDecimal(20)).size());
        assertEquals(3, dao.getRecados().size());

        boolean[] done = new boolean[1];
        service.requests.clear();
        // The callback sets done, which the wait polls; the array lets the lambda write to it.
        new GrupoTarefa(RuntimeEnvironment.getApplication(), r -> done[0] = true).execute();
        waitFor(() -> done[0]);
        // The request for group 21 ends with idgrupo=21, with no lastid after it.
        assertTrue(service.requests.get(0).endsWith("conversa/select?idusuario=1&idgrupo=21"));
    }
}
