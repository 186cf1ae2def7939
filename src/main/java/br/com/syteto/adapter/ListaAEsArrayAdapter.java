/*
 * Backs a list of AEs rows on top of ArrayAdapter, showing each item's description in a recycled
 * row and keeping a separate set of selected positions. The list passed in is shared with the
 * superclass and with callers of getLtFiltroDetalha, so changes made through remove or by callers
 * show up in getView on the next redraw. Selection is kept by position only: toggleSelection,
 * selectView and removeSelection change it and each calls notifyDataSetChanged, while
 * getSelectedCount and getSelectedIds read it.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.syteto.entidade.AEs;
import br.com.evdefen.R;

import java.util.List;

public class ListaAEsArrayAdapter extends ArrayAdapter<AEs> {
	private final List<AEs> ltFiltroDetalha;
	private final Activity activity;
	/**
	 * Holds only true entries, because selectView deletes a position instead of storing false, so
	 * size() equals the number of selected rows.
	 */
	private SparseBooleanArray itemSelecionado = new SparseBooleanArray();

	
	public ListaAEsArrayAdapter(Activity activity, List<AEs> ltFiltroDetalha) {
		super(activity, R.layout.activity_filtro_detalha, ltFiltroDetalha);
		this.ltFiltroDetalha = ltFiltroDetalha;
		this.activity = activity;
	}

	
	class ViewHolder {
	  TextView btXDesc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=null;
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// holder is stored as the tag; otherwise the holder stored on the reused row is read back.
		if (convertView == null) {
			LayoutInflater inflator = activity.getLayoutInflater();
		    view = inflator.inflate(R.layout.filtro_detalha, null);
		    // configure view holder
		    holder = new ViewHolder();
		    holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
	
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
	
		AEs fl = ltFiltroDetalha.get(position);
		holder.btXDesc.setText(fl.getDescricao());
	    return view;
	}
	
	@Override
	public void remove(AEs object) {
		// Removes the item from the shared list and redraws. Selected positions are not shifted,
		// so after row 2 is removed a selection at position 3 refers to what was row 4.
		ltFiltroDetalha.remove(object);
		notifyDataSetChanged();
		
	}

	public List<AEs> getLtFiltroDetalha(){
		return this.ltFiltroDetalha;
	}
	
	
	 public void toggleSelection(int position) {
	        // Flips the stored state: an unselected position (get returns false by default)
	        // becomes selected, and a selected one is cleared.
	        selectView(position, !itemSelecionado.get(position));
	 }
	    
	 public void removeSelection() {
	        itemSelecionado = new SparseBooleanArray();
	        notifyDataSetChanged();
	}
	 
	 public void selectView(int position, boolean value) {
	        if (value)
	        	itemSelecionado.put(position, value);
	        else
	        	itemSelecionado.delete(position);
	        notifyDataSetChanged();
	}
	    
	 public int getSelectedCount() {
	        return itemSelecionado.size();
	 }
	    
	 public SparseBooleanArray getSelectedIds() {
	        return itemSelecionado;
	 }
	
}
