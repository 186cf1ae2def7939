/*
 * Checks the start screen. On a first run it shows the version and moves to login after about five
 * seconds. With a stored user it syncs and opens the home. With viewVersion it only shows the
 * version.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.evdefen.R;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsVersionThenLogin() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Versão: 1.0", ((TextView) a.findViewById(R.id.versaoTextView)).getText().toString());
        // After 4.9 s nothing has started, and 0.2 s more must start login, so the delay falls
        // between 4.9 and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedUserSyncsAndOpensHome() {
        login("ana", "senha1");
        service.requests.clear();
        Robolectric.buildActivity(AboutActivity.class).setup();
        Intent home = nextStarted(TabBarActivity.class);
        assertEquals("ana", ((br.com.syteto.entidade.Usuario) home.getSerializableExtra("us")).getLogin());
        // The sync must ask for user 1's conversations.
        assertTrue(service.requests.toString().contains("conversa/select?idusuario=1"));
    }

    @Test
    public void aboutOnlyShowsTheVersion() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("viewVersion", 1);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        // Six seconds pass the start delay, yet nothing starts and the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
