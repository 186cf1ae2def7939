/*
 * Checks the multiple-choice list on the Perfis step of FiltroDetalhaActivity through isChecked
 * and MultiChoiceBaseAdapter's private actionMode field. It also checks the tick of a recycled
 * ListaFiltroDetalhaAdapter row. A first tick must open the action mode, removing the last tick
 * must close it, and finishing the mode must clear the ticks. Ticks and mode must come back after
 * the activity state is saved and rebuilt.
 */
package br.com.syteto;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import br.com.brariza.multichoiceadapter.MultiChoiceBaseAdapter;
import br.com.evdefen.R;
import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.adapter.ListaFiltroDetalhaAdapter;
import br.com.syteto.entidade.Perfil;

/** MultiChoiceBaseAdapter's ticks and action mode, through MultiChoiceAdapter on the Perfis step. */
public class MultiChoiceTest extends AppTest {

    /**
     * Reads the private actionMode field by reflection; null means no action mode is open, and a
     * rename of that field breaks every test here.
     */
    private static Object actionMode(MultiChoiceBaseAdapter adapter) throws Exception {
        Field f = MultiChoiceBaseAdapter.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return f.get(adapter);
    }

    private static void tap(ListView lv, int position) {
        // Builds a fresh view for the row and clicks it, as a tap on that row would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
    }

    @Test
    public void ticksStartAndEndTheActionModeAndSurviveARestart() throws Exception {
        // These extras open the profile list for the logged-in user; it must hold two entries.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FiltroDetalhaActivity.class)
                .putExtra("us", login("ana", "senha1")).putExtra("ehConversa", 0).putExtra("addUsuario", 0)
                .putExtra("tipo", 1).putExtra("tipoListView", 0);
        ActivityController<FiltroDetalhaActivity> c = Robolectric.buildActivity(FiltroDetalhaActivity.class, i).setup();
        ListView lv = c.get().findViewById(R.id.lvFiltroDetalha);
        MultiChoiceAdapter adapter = (MultiChoiceAdapter) lv.getAdapter();
        assertEquals(2, adapter.getCount());
        assertNull(actionMode(adapter));

        tap(lv, 0);
        tap(lv, 1);
        assertTrue(adapter.isChecked(0) && adapter.isChecked(1));
        assertNotNull(actionMode(adapter));
        // A ticked row is drawn activated, so the adapter marks the view itself and not only its
        // own state.
        assertTrue(adapter.getView(1, null, lv).isActivated());
        // Unticking one of two ticked rows must keep the mode open.
        tap(lv, 0);
        assertFalse(adapter.isChecked(0));
        assertNotNull(actionMode(adapter));

        Bundle state = new Bundle();
        // Saves the state and builds a new activity from it; the restored adapter must bring back
        // the tick on row 1 and reopen the mode.
        c.saveInstanceState(state);
        MultiChoiceAdapter restored = (MultiChoiceAdapter) ((ListView) Robolectric.buildActivity(FiltroDetalhaActivity.class, i)
                .setup(state).get().findViewById(R.id.lvFiltroDetalha)).getAdapter();
        assertTrue(restored.isChecked(1));
        assertFalse(restored.isChecked(0));
        assertNotNull(actionMode(restored));

        // Back on the first adapter, unticking its last ticked row closes the mode.
        tap(lv, 1);
        assertNull(actionMode(adapter));
        assertFalse(adapter.isChecked(1));

        tap(lv, 0);
        ((android.view.ActionMode) actionMode(adapter)).finish();
        assertFalse(adapter.isChecked(0));
    }

    @Test
    public void aRecycledFilterRowShowsItsOwnTick() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Perfil gerente = new Perfil(), vendedor = new Perfil();
        ListaFiltroDetalhaAdapter adp = new ListaFiltroDetalhaAdapter(a, java.util.Arrays.asList(gerente, vendedor), 0);
        View row = adp.getView(0, null, null);
        CheckBox cb = row.findViewById(R.id.cbSeleciona);
        cb.performClick();
        // The view of row 0, ticked above, is reused for row 1; its checkbox must show row 1's own
        // state, not the tick left behind.
        assertFalse(((CheckBox) adp.getView(1, row, null).findViewById(R.id.cbSeleciona)).isChecked());
        assertTrue(((CheckBox) adp.getView(0, row, null).findViewById(R.id.cbSeleciona)).isChecked());
    }
}
