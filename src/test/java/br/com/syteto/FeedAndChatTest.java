/*
 * Exercises the home tabs and the chat screen against the seeded data: the notice feed, the group
 * and conversation list with unread counts, sending and deleting messages, a chat opened from push
 * data, and menus that differ between a group and a conversation. Tabs are opened by starting the
 * content intent of a TabHost spec. Context menus are driven by calling the long-click listener
 * and the activity's own onCreateContextMenu by hand. Results are checked on the list views, in
 * the service's maps and in the local store.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.math.BigDecimal;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;

public class FeedAndChatTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());

    /** The activity of one tab of the home, opened from the tab's own intent. */
    private <T extends android.app.Activity> T tab(Usuario us, String tag, Class<T> type) {
        // TabBarActivity is opened only to build its TabHost. The tab's activity is then started
        // separately from the spec's content intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("us", us);
        TabHost tabs = open(TabBarActivity.class, i).findViewById(android.R.id.tabhost);
        return open(type, shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent());
    }

    private static View row(ListView lv, int position) {
        // A fresh row view each time (no convertView), so it always reflects the adapter's current
        // data.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Long-presses a row and picks an item of the context menu that it brings up. */
    private static void contextMenu(android.app.Activity a, ListView lv, int position, String title) {
        // The long click runs first so the activity knows which row the menu is for.
        // onCreateContextMenu then fills a real ContextMenuBuilder with null menu info. Every item
        // whose title is equal gets performed, and with no match nothing happens.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, 0);
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, lv, null);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(title))
                menu.performItemAction(menu.getItem(i), 0);
    }

    @Test
    public void recadosFeedListsNewestFirstAndOpensTheDetail() {
        ComentarioActivity feed = tab(login("ana", "senha1"), "Recados", ComentarioActivity.class);
        ListView lv = feed.findViewById(R.id.lvComentario);
        // Three notices, newest on top, and the send bar stays hidden in the feed.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Reunião geral na sexta.", ((TextView) row(lv, 0).findViewById(R.id.tvXDesc)).getText().toString());
        assertEquals("Bem-vindos ao mural.", ((TextView) row(lv, 2).findViewById(R.id.tvXDesc)).getText().toString());
        assertEquals(View.GONE, feed.findViewById(R.id.llSend).getVisibility());
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent detail = shadowOf(feed).getNextStartedActivity();
        ComentarioDetalhaActivity d = open(ComentarioDetalhaActivity.class, detail);
        assertEquals("Reunião geral na sexta.", ((TextView) d.findViewById(R.id.tvDescricao)).getText().toString());
    }

    @Test
    public void conversationsShowUnreadOpenMarkReadAndDelete() {
        GrupoActivity a = tab(login("ana", "senha1"), "Second", GrupoActivity.class);
        ListView lv = a.findViewById(R.id.lvGrupo);
        assertEquals(2, lv.getAdapter().getCount());
        View equipe = row(lv, 0);
        TextView nome = equipe.findViewById(R.id.tvXDesc);
        assertEquals("Equipe Sul", nome.getText().toString());
        // Group 20 is listed first, in bold, with "2" unread and its last message. Row 1 is the
        // conversation.
        assertEquals(Typeface.BOLD, nome.getTypeface().getStyle());
        assertEquals("2", ((TextView) equipe.findViewById(R.id.tvXContador1)).getText().toString());
        assertEquals("Bom dia!", ((TextView) equipe.findViewById(R.id.tvXMessage)).getText().toString());
        assertEquals("Bruno Lima", ((TextView) row(lv, 1).findViewById(R.id.tvXDesc)).getText().toString());

        lv.performItemClick(equipe, 0, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ComentarioActivity.class.getName(), chat.getComponent().getClassName());
        // ehConversa 0 marks a group, and opening it resets its local qtdAviso to 0.
        assertEquals(0, chat.getIntExtra("ehConversa", -1));
        for (Grupo g : dao.getGrupo())
            if (g.getIdGrupo().intValue() == 20)
                assertEquals(0, g.getQtdAviso());

        // "Excluir" on the conversation removes it from the local list, and removes user 1 from
        // the service's members of group 21.
        contextMenu(a, lv, 1, "Excluir");
        waitFor(() -> dao.getGrupo().size() == 1);
        assertFalse(service.grupos.get(21).membros.contains(1));
        waitFor(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void chatSendsAndDeletesAMessage() {
        ComentarioActivity a = chat(login("ana", "senha1"), 20);
        ListView lv = a.findViewById(R.id.lvComentario);
        assertEquals(2, lv.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.et_message)).setText("Olá & bem-vindos #1 = 100%");
        a.findViewById(R.id.iv_send_message).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        Comentario novo = (Comentario) lv.getAdapter().getItem(2);
        assertEquals("Olá & bem-vindos #1 = 100%", novo.getComentario());
        assertEquals("Olá & bem-vindos #1 = 100%", service.comentarios.get(novo.getIdComentario().intValue()).texto);
        // The scroll to the newest row is posted, so the looper is idled before the selection is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, lv.getSelectedItemPosition()); // scrolled to the newest
        assertEquals(1, service.comentarios.get(novo.getIdComentario().intValue()).autor);
        // own messages on the right, others' on the left
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.imgFotoRight).getVisibility());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.imgFotoRight).getVisibility());

        // "Apagar" on the user's own message drops the local count back to 2 and removes the
        // comment from the service.
        contextMenu(a, lv, 2, "Apagar");
        waitFor(() -> dao.getComentario(new BigDecimal(20)).size() == 2);
        assertFalse(service.comentarios.containsKey(novo.getIdComentario().intValue()));
    }

    @Test
    public void aChatOpenedFromAPushSendsToItsGroup() throws Exception {
        login("ana", "senha1");
        // The push payload travels in the com.parse.Data extra with no gp or us extras, so the
        // group can come only from cm_idGrupo 20.
        String data = new org.json.JSONObject().put("from", "2").put("cm_tipo", "1").put("cm_idGrupo", "20")
                .put("header", "").toString();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComentarioActivity.class).putExtra("com.parse.Data", data);
        ComentarioActivity a = open(ComentarioActivity.class, i);
        waitFor(() -> ((ListView) a.findViewById(R.id.lvComentario)).getAdapter() != null);
        ((EditText) a.findViewById(R.id.et_message)).setText("Recebido");
        a.findViewById(R.id.iv_send_message).performClick();
        waitFor(() -> dao.getComentario(new BigDecimal(20)).size() == 3);
        // The comment with the largest key in the service is taken as the one just sent.
        assertEquals("Recebido", service.comentarios.get(java.util.Collections.max(service.comentarios.keySet())).texto);
    }

    @Test
    public void chatMenusDependOnGroupOrConversation() {
        Usuario us = login("ana", "senha1");
        RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // Group 20 gets two menu items. Conversation 21 gets only the list item, which goes back
        // to TabBarActivity.
        chat(us, 20).onCreateOptionsMenu(menu);
        assertEquals("Adicionar Usuário", menu.getItem(0).getTitle());
        assertEquals("Listar Usuário(s)", menu.getItem(1).getTitle());
        menu = new RoboMenu(RuntimeEnvironment.getApplication());
        ComentarioActivity c = chat(us, 21);
        c.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        MenuItem listar = menu.getItem(0);
        assertEquals("Listar Conversa(s)", listar.getTitle());
        c.onOptionsItemSelected(listar);
        assertEquals(TabBarActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
