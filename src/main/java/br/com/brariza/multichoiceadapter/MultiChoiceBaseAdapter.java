/*
 * Keeps the ticked row positions in a sorted set and ties that set to the list's action mode. The
 * list is wired up through setAdapterView, which must run before getContext or any action mode can
 * start. Ticking a row through setItemChecked or a tap starts the mode, and unticking the last row
 * finishes it. The mode's destroy callback then empties the set, so every way of leaving the mode
 * drops all ticks. getView is final, so every row a subclass builds is coloured and marked from
 * the same set.
 */
package br.com.brariza.multichoiceadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Set;
import java.util.TreeSet;

/**
 * A list adapter whose rows are ticked by a tap. The first tick starts the action mode with the
 * subclass's callbacks, unticking the last ends it, and ending it clears the ticks. The ticks
 * survive in the state saved with save(Bundle) and handed back to the constructor.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback,
		AdapterView.OnItemClickListener {

	/**
	 * The key is built from the class name, so the entry does not collide with other values the
	 * activity puts into the same Bundle.
	 */
	private static final String BUNDLE_KEY = MultiChoiceBaseAdapter.class.getName() + ".checked";

	/**
	 * These are row positions, not item ids. The TreeSet keeps them in ascending order, so the
	 * ticks point at rows by index only while the data keeps its order.
	 */
	private final Set<Integer> checked = new TreeSet<Integer>();
	private ListView adapterView;
	/**
	 * Null whenever no action mode is running. startActionMode sets it, and onDestroyActionMode
	 * clears it.
	 */
	private ActionMode actionMode;

	public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int[] salvos = savedInstanceState.getIntArray(BUNDLE_KEY);
			if (salvos != null)
				for (int position : salvos)
					checked.add(position);
		}
	}

	/**
	 * The constructor has no view to start a mode on, so ticks restored from saved state restart
	 * the action mode here once the list exists.
	 */
	public void setAdapterView(ListView adapterView) {
		this.adapterView = adapterView;
		adapterView.setAdapter(this);
		adapterView.setOnItemClickListener(this);
		if (!checked.isEmpty())
			startActionMode();
	}

	public Context getContext() {
		return adapterView.getContext();
	}

	public boolean isChecked(int position) {
		return checked.contains(position);
	}

	/**
	 * Ticking a row that is already ticked leaves the set unchanged, and startActionMode does
	 * nothing while a mode runs. Unticking the last row finishes the mode, and that in turn calls
	 * onDestroyActionMode. The final notify redraws the rows so getView recolours them.
	 */
	public void setItemChecked(int position, boolean marcado) {
		if (marcado) {
			checked.add(position);
			startActionMode();
		} else {
			checked.remove(position);
			if (checked.isEmpty() && actionMode != null)
				actionMode.finish();
		}
		notifyDataSetChanged();
	}

	/**
	 * Writes the positions in the set's ascending order; ticks {5, 2} are stored as [2, 5].
	 */
	public void save(Bundle outState) {
		int[] salvos = new int[checked.size()];
		int i = 0;
		for (int position : checked)
			salvos[i++] = position;
		outState.putIntArray(BUNDLE_KEY, salvos);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setItemChecked(position, !isChecked(position));
	}

	/**
	 * Clearing here means that closing the mode by any path, including the back button, unticks
	 * every row.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
		checked.clear();
		notifyDataSetChanged();
	}

	/**
	 * The subclass's view is always marked activated and coloured after it is built, so a recycled
	 * row never keeps an old tick colour.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewImpl(position, convertView, parent);
		view.setActivated(isChecked(position));
		view.setBackgroundResource(isChecked(position) ? android.R.color.holo_blue_light
				: android.R.color.transparent);
		return view;
	}

	protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

	/**
	 * The guard stops a second mode from starting, and it lets setItemChecked run before
	 * setAdapterView without failing; in that case the mode starts later in setAdapterView.
	 */
	private void startActionMode() {
		if (actionMode == null && adapterView != null)
			actionMode = adapterView.startActionMode(this);
	}
}
