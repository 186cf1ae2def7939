/*
 * Walks the filter screens that choose users for a new conversation, a new group, or additions to
 * a group. FiltroActivity starts the first FiltroDetalhaActivity step on creation. Each step's
 * list is ticked by row text and left through the action mode's "Próximo", whose intent opens the
 * next step. After the last step, GrupoListaUsuarioAddActivity lists the users matching every
 * tick. The tests then tick users and check the result in the service and the local store, along
 * with the shortcuts past the steps, the naming screen and member removal.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import br.com.evdefen.R;
import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import standin.MessagingService;

public class FiltroStepsTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());

    /** Ticks the rows whose text is given and presses "Próximo" in the action mode. */
    private static Intent tickAndGoOn(Activity a, ListView lv, String... names) {
        // The cast requires the list to be backed by MultiChoiceAdapter, which also receives the
        // action-mode click.
        MultiChoiceAdapter adapter = (MultiChoiceAdapter) lv.getAdapter();
        // Every row whose text2 equals a given name is clicked, and a name matching no row ticks
        // nothing. Calling this with no names therefore only presses "Próximo".
        for (String name : names)
            for (int p = 0; p < adapter.getCount(); p++) {
                View row = adapter.getView(p, null, lv);
                if (((TextView) row.findViewById(android.R.id.text2)).getText().toString().equals(name))
                    lv.performItemClick(row, p, adapter.getItemId(p));
            }
        // onActionItemClicked is called directly with a null mode, as the action bar would for the
        // R.id.proximo item.
        adapter.onActionItemClicked(null, new RoboMenuItem(R.id.proximo));
        return shadowOf(a).getNextStartedActivity();
    }

    /** From the home's menu item through the four filter steps to the list of users. */
    private ListView users(Intent filtro, String[]... steps) {
        // Opening FiltroActivity already starts the first step, so that intent is taken without
        // any interaction.
        Intent next = shadowOf(open(FiltroActivity.class, filtro)).getNextStartedActivity();
        // One String array per step, in order. Each step's result intent opens the next, and after
        // the last one the user list must come.
        for (String[] step : steps) {
            FiltroDetalhaActivity d = open(FiltroDetalhaActivity.class, next);
            next = tickAndGoOn(d, d.findViewById(R.id.lvFiltroDetalha), step);
        }
        assertEquals(GrupoListaUsuarioAddActivity.class.getName(), next.getComponent().getClassName());
        GrupoListaUsuarioAddActivity u = open(GrupoListaUsuarioAddActivity.class, next);
        ListView lv = u.findViewById(R.id.lvGrupoUsuarioAdd);
        // The user list is filled from the service in the background, and a non-null adapter marks
        // it ready.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Opens the home for the user and selects the given menu item id. It returns what that item
     * started.
     */
    private Intent homeMenu(Usuario us, int item) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("us", us);
        TabBarActivity home = open(TabBarActivity.class, i);
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Row texts are joined, each followed by ';'. For example, rows "A" and "B" give "A;B;", so
     * the whole list and its order are compared as one string.
     */
    private static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            sb.append(((TextView) lv.getAdapter().getView(p, null, lv).findViewById(android.R.id.text2)).getText()).append(';');
        return sb.toString();
    }

    @Test
    public void newConversationWithTheUserOfTheTickedFilters() throws Exception {
        Usuario ana = login("ana", "senha1");
        // One value per step narrows the list to a single user.
        ListView lv = users(homeMenu(ana, 1), new String[] {"Gerente"}, new String[] {"Norte"},
                new String[] {"AE Interior"}, new String[] {"Varejo"});
        assertEquals("Davi Rocha;", names(lv));
        Intent chat = tickAndGoOn((Activity) lv.getContext(), lv, "Davi Rocha");
        // The conversation is created in the background, so the intent from tickAndGoOn is
        // replaced by the chat that starts once the service answers.
        chat = nextStarted(ComentarioActivity.class);
        Grupo gp = (Grupo) chat.getSerializableExtra("gp");
        MessagingService.Grupo novo = service.grupos.get(gp.getIdGrupo().intValue());
        assertEquals("C", novo.tipo);
        // Type "C" holding user 1 and the ticked user 4. It is named after the other user, stored
        // locally and opened with ehConversa 1.
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), novo.membros);
        assertEquals("Davi Rocha", gp.getDescricao());
        assertTrue(dao.isGrupo(gp));
        assertEquals(1, chat.getIntExtra("ehConversa", 0));
        // when the service doesn't answer, nothing opens and nothing breaks
        service.stop();
        tickAndGoOn((Activity) lv.getContext(), lv);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newGroupWithItsNameAndAudience() {
        Usuario ana = login("ana", "senha1");
        // Run first with one third-step value, giving one user, then with two values, giving
        // three. This shows that several ticks in one step widen the list.
        ListView lv = users(homeMenu(ana, 2), new String[] {"Vendedor", "Gerente"}, new String[] {"Sul", "Norte"},
                new String[] {"AE Capital"}, new String[] {"Varejo", "Atacado"});
        assertEquals("Bruno Lima;", names(lv));
        lv = users(homeMenu(ana, 2), new String[] {"Vendedor", "Gerente"}, new String[] {"Sul", "Norte"},
                new String[] {"AE Capital", "AE Interior"}, new String[] {"Varejo", "Atacado"});
        assertEquals("Bruno Lima;Carla Dias;Davi Rocha;", names(lv));
        tickAndGoOn((Activity) lv.getContext(), lv, "Bruno Lima", "Davi Rocha");
        // Ticking users for a group opens a dialog for its name, and its positive button creates
        // the group.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Projeto Sul");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = nextStarted(ComentarioActivity.class);
        Grupo gp = (Grupo) chat.getSerializableExtra("gp");
        MessagingService.Grupo novo = service.grupos.get(gp.getIdGrupo().intValue());
        assertEquals("Projeto Sul", novo.nome);
        // The creator, user 1, is administrator and a member alongside the two ticked users. The
        // visibility string stored by the service is compared whole.
        assertEquals(1, novo.administrador);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4)), novo.membros);
        assertEquals("[\"1|2\",\"1|2\",\"1|2\",\"1|2\",\"0\"]", novo.visibilidade);
        assertEquals("Projeto Sul", gp.getDescricao());
        assertTrue(dao.isGrupo(gp));
    }

    @Test
    public void usersAddedToAGroupFromItsChat() {
        Usuario ana = login("ana", "senha1");
        Grupo equipe = dao.getGrupo(20);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComentarioActivity.class)
                .putExtra("gp", equipe).putExtra("us", ana).putExtra("tipo", 1).putExtra("ehConversa", 0);
        ComentarioActivity c = open(ComentarioActivity.class, i);
        // Menu item id 2 of a group chat starts the filter steps in add mode. The result returns
        // to the chat of group 20, and the service now lists the added member.
        c.onOptionsItemSelected(new RoboMenuItem(2));
        ListView lv = users(shadowOf(c).getNextStartedActivity(), new String[] {"Gerente"}, new String[] {"Norte"},
                new String[] {"AE Interior"}, new String[] {"Varejo"});
        tickAndGoOn((Activity) lv.getContext(), lv, "Davi Rocha");
        Intent chat = nextStarted(ComentarioActivity.class);
        assertEquals(20, ((Grupo) chat.getSerializableExtra("gp")).getIdGrupo().intValue());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), service.grupos.get(20).membros);
    }

    @Test
    public void aStepsOwnMenuPassesItsListOn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FiltroDetalhaActivity.class).putExtra("us", login("ana", "senha1"))
                .putExtra("ehConversa", 0).putExtra("addUsuario", 0).putExtra("tipo", 1).putExtra("tipoListView", 0);
        FiltroDetalhaActivity d = open(FiltroDetalhaActivity.class, i);
        // With nothing ticked, the step's own Próximo menu item still passes a listaPerfil of two
        // entries.
        d.onOptionsItemSelected(new RoboMenuItem(R.id.proximo));
        assertEquals(2, ((java.util.List<?>) shadowOf(d).getNextStartedActivity().getSerializableExtra("listaPerfil")).size());
    }

    @Test
    public void skippingTheFilterStepsOffersEveryUser() {
        Usuario ana = login("ana", "senha1");
        // "Adicionar Usuário" in the filter screen's own menu, from a group's chat
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FiltroActivity.class).putExtra("us", ana)
                .putExtra("gp", dao.getGrupo(20)).putExtra("tipo", 1).putExtra("ehConversa", 0).putExtra("addUsuario", 1);
        FiltroActivity f = open(FiltroActivity.class, i);
        // The first step, started on creation, is discarded. Menu item 0 then skips the steps with
        // visibilidadeAe "0", and the list offers all three users.
        shadowOf(f).getNextStartedActivity();
        f.onOptionsItemSelected(new RoboMenuItem(0));
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals("0", next.getStringExtra("visibilidadeAe"));
        ListView lv = ((GrupoListaUsuarioAddActivity) open(GrupoListaUsuarioAddActivity.class, next)).findViewById(R.id.lvGrupoUsuarioAdd);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("Bruno Lima;Carla Dias;Davi Rocha;", names(lv));
        // "Próximo" from the menu of the last filter step
        i.putExtra("addUsuario", 0).putExtra("tipoListView", 5);
        next = shadowOf(open(FiltroActivity.class, i)).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("addUsuario", -1));
        open(GrupoListaUsuarioAddActivity.class, next);
        assertTrue(service.requests.get(service.requests.size() - 1).contains("&idae=0&"));
    }

    @Test
    public void aGroupNamedFromTheFilterScreensMenu() {
        Usuario ana = login("ana", "senha1");
        FiltroActivity f = open(FiltroActivity.class, homeMenu(ana, 2));
        // Menu item 0 in group-creation mode opens the naming screen. A group made there has user
        // 1 as its only member, and its name with & and # must reach the service unchanged.
        f.onOptionsItemSelected(new RoboMenuItem(0));
        GrupoAdicionaActivity g = open(GrupoAdicionaActivity.class, shadowOf(f).getNextStartedActivity());
        ((EditText) g.findViewById(R.id.edGrupo)).setText("Todos & Sul #1");
        g.onOptionsItemSelected(new RoboMenuItem(0));
        Grupo gp = (Grupo) nextStarted(ComentarioActivity.class).getSerializableExtra("gp");
        assertEquals("Todos & Sul #1", service.grupos.get(gp.getIdGrupo().intValue()).nome);
        assertEquals(new HashSet<>(Arrays.asList(1)), service.grupos.get(gp.getIdGrupo().intValue()).membros);
    }

    @Test
    public void groupMembersAndAnAdministratorsRemoval() {
        Usuario ana = login("ana", "senha1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GrupoListaUsuarioActivity.class)
                .putExtra("us", ana).putExtra("gp", dao.getGrupo(20)).putExtra("tipo", 1).putExtra("ehConversa", 0);
        GrupoListaUsuarioActivity a = open(GrupoListaUsuarioActivity.class, i);
        ListView lv = a.findViewById(R.id.lvUsuarioDoGrupo);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
        View bruno = lv.getAdapter().getView(1, null, lv);
        assertEquals("Bruno Lima", ((TextView) bruno.findViewById(R.id.tvXDesc)).getText().toString());
        // The remove icon on row 1 asks for confirmation. After the positive button, both the list
        // and the service's members of group 20 lose that user.
        bruno.findViewById(R.id.excluirImageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), service.grupos.get(20).membros);

        // Ana does not administer her conversation with Bruno: no remove icon there
        i.putExtra("gp", dao.getGrupo(21));
        ListView lv2 = open(GrupoListaUsuarioActivity.class, i).findViewById(R.id.lvUsuarioDoGrupo);
        waitFor(() -> lv2.getAdapter() != null);
        assertEquals(View.GONE, lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.excluirImageView).getVisibility());
    }
}
