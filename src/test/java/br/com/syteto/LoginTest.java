package br.com.syteto;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.parse.ParsePush;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;

public class LoginTest extends AppTest {

    private LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edLogin)).setText(user);
        ((EditText) a.findViewById(R.id.edSenha)).setText(password);
        a.findViewById(R.id.imgBtEntrar).performClick();
        return a;
    }

    @Test
    public void goodPasswordStoresUserSyncsOpensHomeAndRegistersPush() {
        login("ana", "senha1");
        assertEquals(1, nextStarted(TabBarActivity.class).getIntExtra("autenticado", 0));
        UnileverDAO dao = new UnileverDAO(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals("ana", dao.getUsuarioAutenticado().getLogin());
        assertEquals(2, dao.getGrupo().size());
        assertEquals(2, dao.getRecado().size());
        assertEquals(3, dao.getRecados().size());
        assertEquals(2, dao.getPerfil().size());
        assertEquals(2, dao.getPrograma().size());
        waitFor(() -> ParseUser.getCurrentUser() != null && ParsePush.CHANNELS.contains("C_1"));
        assertEquals("1", ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void wrongPasswordToasts() {
        login("ana", "errada");
        waitFor(() -> "Usuário ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
