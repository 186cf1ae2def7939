/*
 * Checks the tab home opened directly with the logged-in user and the autenticado extra. Selecting
 * one of the three tabs changes the action bar title and the options menu. The portal tab starts
 * an ACTION_VIEW intent carrying the login and the service token. "Sair" logs out of Parse, drops
 * the push channels and hands the login and password back to the login screen.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TabHost;

import com.parse.ParsePush;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import br.com.evdefen.R;
import br.com.syteto.entidade.Usuario;

public class HomeTest extends AppTest {

    private TabBarActivity home(Usuario us) {
        // autenticado 1 is passed along with the user, as the home receives them after a login.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("us", us).putExtra("autenticado", 1);
        return open(TabBarActivity.class, i);
    }

    private static String titles(Menu menu) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            sb.append(menu.getItem(i).getTitle()).append(';');
        return sb.toString();
    }

    @Test
    public void tabsTitlesAndMenus() {
        TabBarActivity a = home(login("ana", "senha1"));
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals("RECADOS", a.getActionBar().getTitle());
        assertEquals("Sobre;Sair;", titles(menu));
        // Switching tabs does not rebuild the menu here, so onPrepareOptionsMenu is called to
        // refresh the title and items.
        tabs.setCurrentTab(1);
        a.onPrepareOptionsMenu(menu);
        assertEquals("CONVERSAS", a.getActionBar().getTitle());
        assertEquals("Adicionar Conversa;Adicionar Grupo;Sobre;Sair;", titles(menu));
        // Menu item id 4 starts a screen with viewVersion 1.
        a.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("viewVersion", 0));
    }

    @Test
    public void portalTabOpensTheBrowserWithTheTokenThenReturnsToRecados() {
        TabBarActivity a = home(login("ana", "senha1"));
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        a.onPrepareOptionsMenu(new RoboMenu(a));
        assertEquals("PORTAL", a.getActionBar().getTitle());
        Intent[] view = new Intent[1];
        // The view intent is started in the background, so the queue is polled until an intent
        // appears.
        waitFor(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        Uri uri = view[0].getData();
        assertEquals("ana", uri.getQueryParameter("u"));
        // The token must be the one the service issued to user 1, and afterwards the home has
        // switched back to the first tab.
        assertEquals(service.usuarios.get(1).token, uri.getQueryParameter("token"));
        assertEquals(0, tabs.getCurrentTab());
        open(PortalActivity.class, shadowOf(shadowOf(tabs).getSpecByTag("Third")).getContentAsIntent());
    }

    @Test
    public void sairUnsubscribesLogsOutAndFillsTheLogin() {
        TabBarActivity a = home(login("ana", "senha1"));
        // Item id 3 starts the login screen. Once the channels are empty and no Parse user
        // remains, that screen must come up with the same login and password filled in.
        a.onOptionsItemSelected(new RoboMenuItem(3));
        Intent i = shadowOf(a).getNextStartedActivity();
        waitFor(() -> ParsePush.CHANNELS.isEmpty());
        assertNull(ParseUser.getCurrentUser());
        LoginActivity l = open(LoginActivity.class, i);
        assertEquals("ana", ((EditText) l.findViewById(R.id.edLogin)).getText().toString());
        assertEquals("senha1", ((EditText) l.findViewById(R.id.edSenha)).getText().toString());
    }
}
