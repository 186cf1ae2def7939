/*
 * Opens, with a logged-in user, the screens that nothing else in the app starts, and checks each
 * one's main path. The paths are posting a comment, showing a layout, listing a filter entry's
 * users, listing boards and opening a feed, and hosting tabs. Each test builds the intent with the
 * extras the screen reads (us for the user, plus gp, fl, tipo or ehConversa) and drives the views
 * directly. The recycled-row check covers ListaRecadoAdapter's badge.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import br.com.evdefen.R;
import br.com.syteto.adapter.ListaRecadoAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.Usuario;

/** The screens that the program holds but does not reach by itself. */
public class ScreensTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());

    @Test
    public void comentarioAdicionaPostsAComment() {
        Usuario ana = login("ana", "senha1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComentarioAdicionaActivity.class)
                .putExtra("us", ana).putExtra("gp", dao.getGrupo(20)).putExtra("tipo", 1).putExtra("ehConversa", 0);
        ComentarioAdicionaActivity a = open(ComentarioAdicionaActivity.class, i);
        ((EditText) a.findViewById(R.id.edComentario)).setText("Nova meta & prazo #2 = 100%");
        a.findViewById(R.id.btComentarioAdd).performClick();
        // Group 20 held two comments; the third is the new one, once the sync has stored it.
        waitFor(() -> dao.getComentario(new BigDecimal(20)).size() == 3);
        // The newest comment on the service has the highest id, and its text must match exactly.
        assertEquals("Nova meta & prazo #2 = 100%", service.comentarios.get(java.util.Collections.max(service.comentarios.keySet())).texto);
    }

    @Test
    public void conversaAdicionaShowsItsLayout() {
        // Built without extras; it must only show its layout and stay open.
        ConversaAdicionaActivity a = Robolectric.buildActivity(ConversaAdicionaActivity.class).setup().get();
        assertNotNull(a.findViewById(android.R.id.content));
        assertFalse(a.isFinishing());
    }

    @Test
    public void filtroListaUsuarioListsTheUsersOfOneEntry() {
        Usuario ana = login("ana", "senha1");
        // Takes the first entry of filter type 0 and profile 2 as the entry whose users are
        // listed.
        Filtro perfis = dao.getFiltro(0).get(0);
        Perfil gerente = new Perfil();
        gerente.setIdPerfil(new BigDecimal(2));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FiltroListaUsuarioActivity.class)
                .putExtra("us", ana).putExtra("fl", perfis).putExtra("flDetalha", gerente).putExtra("ehConversa", 1);
        ListView lv = open(FiltroListaUsuarioActivity.class, i).findViewById(R.id.lvUsuario);
        // The adapter is set only once the users are loaded, so the test waits for it.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // text2 of the first row must show that user's full name.
        assertEquals("Carla Dias", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void recadoListsTheBoardsAndOpensTheFeed() {
        Usuario ana = login("ana", "senha1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecadoActivity.class).putExtra("us", ana);
        RecadoActivity a = open(RecadoActivity.class, i);
        ListView lv = a.findViewById(R.id.lvRecado);
        // Two boards are listed; the first is Avisos Gerais, with id 10.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Avisos Gerais", ((TextView) row.findViewById(R.id.tvXDesc)).getText().toString());
        // A tap must open the feed with tipo 3 and the board, and mark the board read.
        lv.performItemClick(row, 0, 0);
        Intent feed = shadowOf(a).getNextStartedActivity();
        assertEquals(3, feed.getIntExtra("tipo", 0));
        assertEquals(10, ((Recado) feed.getSerializableExtra("rc")).getIdRecado().intValue());
        assertEquals(1, dao.getRecado().get(0).getLido());
        ListView comentarios = open(ComentarioActivity.class, feed).findViewById(R.id.lvComentario);
        // The feed shows the board's three comments.
        assertEquals(3, comentarios.getAdapter().getCount());
        // a read board's row, recycled for an unread one, shows the counter's badge again
        Recado lido = new Recado(), novo = new Recado();
        lido.setLido(1);
        novo.setLido(0);
        novo.setQtdAviso(2);
        ListaRecadoAdapter adp = new ListaRecadoAdapter(a, java.util.Arrays.asList(lido, novo));
        View reciclada = adp.getView(1, adp.getView(0, null, lv), lv);
        // The badge is compared by color, so the adapter must set a ColorDrawable of R.color.blue
        // on the counter.
        assertEquals(a.getResources().getColor(R.color.blue),
                ((ColorDrawable) reciclada.findViewById(R.id.tvXContador).getBackground()).getColor());
    }

    @Test
    public void tabBarFragmentHostsTheScreensOfItsTabs() {
        Usuario ana = login("ana", "senha1");
        // tipo 1 selects the second tab at start.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabBarFragment.class).putExtra("us", ana).putExtra("tipo", 1);
        TabHost tabs = open(TabBarFragment.class, i).findViewById(android.R.id.tabhost);
        // Three tabs are counted through the indicator views that TabHostWithIndicators adds.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(1, tabs.getCurrentTab());
        // The tab tagged Second holds an intent for GrupoActivity.
        Intent grupos = shadowOf(shadowOf(tabs).getSpecByTag("Second")).getContentAsIntent();
        assertEquals(GrupoActivity.class.getName(), grupos.getComponent().getClassName());
    }

    @Test
    public void tabBarOpcaoOpensTheScreenOfEachTab() {
        Usuario ana = login("ana", "senha1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabBarOpcaoActivity.class).putExtra("us", ana);
        TabBarOpcaoActivity a = open(TabBarOpcaoActivity.class, i);
        // The first navigation item is opened at once on create.
        assertEquals(RecadoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.getActionBar().setSelectedNavigationItem(1);
        Intent grupos = shadowOf(a).getNextStartedActivity();
        assertEquals(GrupoActivity.class.getName(), grupos.getComponent().getClassName());
        // Selecting item 1 must open GrupoActivity and pass on the same user.
        assertEquals(ana.getIdLogin(), ((Usuario) grupos.getSerializableExtra("us")).getIdLogin());
    }
}
