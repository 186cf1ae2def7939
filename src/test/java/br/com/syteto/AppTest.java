/*
 * Shared base for the Robolectric tests. Each test gets a freshly seeded MessagingService with its
 * AWS endpoint, started before the test and stopped after it, and the static Parse login and push
 * lists are emptied in between. Subclasses drive real screens. login goes through the login
 * activity and waits for the tab home, and chat builds the same intent a group row sends. waitFor,
 * settle and nextStarted repeatedly idle the main looper, because background results reach the UI
 * only through it.
 */
package br.com.syteto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParsePush;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import standin.AwsStandIn;
import standin.MessagingService;

/** Base of the tests: a fresh service stand-in behind the proxy settings, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostWithIndicators.class)
public abstract class AppTest {

    /**
     * Recreated before each test, so its requests, comentarios and grupos never hold an earlier
     * test's data.
     */
    protected MessagingService service;
    protected AwsStandIn aws;

    @Before
    public void startService() throws Exception {
        service = MessagingService.seeded();
        // The endpoint is set before start(), and the inline assignment keeps the same object in
        // aws for assertions on uploaded objects.
        service.setTlsEndpoint(aws = AwsStandIn.fromBuild());
        service.start();
        // ParseUser and ParsePush state is static and outlives a test, so a user or channel left
        // by the previous test is cleared here.
        ParseUser.logOut();
        ParsePush.CHANNELS.clear();
        ParsePush.SENT.clear();
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    /** Logs in through the login screen, as the user does, and waits for the home. */
    protected Usuario login(String user, String password) {
        tryLogin(user, password);
        nextStarted(TabBarActivity.class);
        // Reaching TabBarActivity is not enough. The test goes on only once a push channel has
        // been added, so the logged-in state is complete for later assertions.
        waitFor(() -> ParsePush.CHANNELS.size() > 0);
        return new UnileverDAO(RuntimeEnvironment.getApplication()).getUsuarioAutenticado();
    }

    /** Types a login and password on the login screen and taps Entrar. */
    protected static void tryLogin(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edLogin)).setText(user);
        ((EditText) a.findViewById(R.id.edSenha)).setText(password);
        a.findViewById(R.id.imgBtEntrar).performClick();
    }

    /** Opens the chat of a stored group as its list row does, and waits for the messages. */
    protected static ComentarioActivity chat(Usuario us, int idGrupo) {
        // Reads the group from the local store, so an earlier login must have stored it. An
        // unknown id gives null here and then a NullPointerException on getTipoGrupo.
        Grupo gp = new UnileverDAO(RuntimeEnvironment.getApplication()).getGrupo(idGrupo);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComentarioActivity.class)
                .putExtra("gp", gp).putExtra("us", us).putExtra("tipo", 1)
                .putExtra("ehConversa", gp.getTipoGrupo().equals("C") ? 1 : 0);
        ComentarioActivity a = open(ComentarioActivity.class, i);
        // Messages load in the background, and a non-null adapter marks that the list has been
        // filled.
        waitFor(() -> ((ListView) a.findViewById(R.id.lvComentario)).getAdapter() != null);
        return a;
    }

    /** Starts an activity from the intent the app built, as the system would. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty-second deadline. Each round idles the looper and tests the condition before
        // checking the time, so the condition is always tried once more before the "timed out"
        // failure. A condition that never holds costs about 2000 rounds of 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a second, while background tasks that nothing waits for end. */
    protected static void settle() {
        // There is no condition here: 50 rounds of 20 ms give roughly one second. Tests use it to
        // show that nothing happens afterwards.
        for (int k = 0; k < 50; k++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity that the app started, waiting for it. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the started-activity queue. Intents for other classes, and implicit ones with
            // no component, are consumed and lost to any later getNextStartedActivity.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }
}
