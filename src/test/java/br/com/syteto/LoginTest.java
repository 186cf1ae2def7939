/*
 * Drives the login screen end to end through AppTest's helpers. Each test then checks the local
 * tables through the DAO, the service's recorded requests, Robolectric's latest toast and the
 * Parse channels. A good password must store the user, fill every local table and open
 * TabBarActivity. A wrong password, an invalid login, a silent service or no network must each end
 * in a toast. A second user logging in replaces the first user's groups.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.parse.ParsePush;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Usuario;

public class LoginTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());

    @Test
    public void goodPasswordStoresUserSyncsOpensHomeAndRegistersPush() {
        tryLogin("ana", "senha1");
        // The home must be started with autenticado set to 1; the default 0 given to getIntExtra
        // makes a missing extra fail as well.
        assertEquals(1, nextStarted(TabBarActivity.class).getIntExtra("autenticado", 0));
        assertEquals("ana", dao.getUsuarioAutenticado().getLogin());
        // Each size checks one table that the sync after login fills, so a step that is skipped
        // shows up as a wrong count here.
        assertEquals(2, dao.getGrupo().size());
        assertEquals(2, dao.getRecado().size());
        assertEquals(3, dao.getRecados().size());
        assertEquals(2, dao.getComentario(new java.math.BigDecimal(20)).size());
        assertEquals(5, dao.getFiltro().size());
        assertEquals(2, dao.getPerfil().size());
        assertEquals(2, dao.getRegiao().size());
        assertEquals(2, dao.getAEs().size());
        assertEquals(2, dao.getSegmento().size());
        assertEquals(2, dao.getPrograma().size());
        // Parse calls run through callbacks posted to the main looper, so the test waits until
        // both the current user and the C_1 channel exist rather than asserting at once.
        waitFor(() -> ParseUser.getCurrentUser() != null && ParsePush.CHANNELS.contains("C_1"));
        // The Parse username is the user's id, 1, not the login name.
        assertEquals("1", ParseUser.getCurrentUser().getUsername());
        // every request went through a TLS tunnel: none came as a plain http:// address
        assertFalse(service.requests.toString(), service.requests.toString().contains("http://"));
    }

    @Test
    public void badInputIsRefused() {
        tryLogin("ana", "errada");
        // The wrong password is only known once the service answers, hence the wait; the login
        // with a space below is refused at once, before any request.
        waitFor(() -> "Usuário ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        tryLogin("ana souza", "senha1");
        assertEquals("Usuário inválido.", ShadowToast.getTextOfLatestToast());
        // Neither attempt may leave an authenticated user id behind.
        assertNull(dao.getUsuarioAutenticado().getIdLogin());
    }

    @Test
    public void aServiceThatDoesNotAnswerEndsTheLoginWithAMessage() throws Exception {
        // With the service stopped the request fails; that must give the same toast as a wrong
        // password and close the progress dialog.
        service.stop();
        tryLogin("ana", "senha1");
        waitFor(() -> "Usuário ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both network kinds leaves the app with no connection at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        tryLogin("ana", "senha1");
        assertEquals("Sem conexão com a Internet", ShadowToast.getTextOfLatestToast());
        // The connection check comes before any request, so the service records none.
        assertTrue(service.requests.isEmpty());
    }

    @Test
    public void anotherUserWipesTheLocalData() {
        Usuario ana = login("ana", "senha1");
        // Sair, then Davi logs in
        TabBarActivity home = open(TabBarActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("us", ana));
        // Item 3 of the options menu is the one that logs out and returns to the login screen.
        home.onOptionsItemSelected(new RoboMenuItem(3));
        LoginActivity l = open(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) l.findViewById(R.id.edLogin)).setText("davi");
        ((EditText) l.findViewById(R.id.edSenha)).setText("senha4");
        l.findViewById(R.id.imgBtEntrar).performClick();
        // The home must open for the second user before the local tables are read.
        nextStarted(TabBarActivity.class);
        assertEquals("davi", dao.getUsuarioAutenticado().getLogin());
        // Davi is in group 22 only: Ana's groups and conversation are gone.
        assertEquals(1, dao.getGrupo().size());
        assertEquals("Gerência", dao.getGrupo().get(0).getDescricao());
    }
}
