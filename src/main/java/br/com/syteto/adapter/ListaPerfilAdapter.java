/*
 * Shows a list of Perfil entries as single-text rows using the filtro_detalha layout, recycling
 * rows through a ViewHolder stored as the view's tag. Each call rebinds the description for the
 * given position, and every row reports item id 0.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.syteto.entidade.Perfil;
import br.com.evdefen.R;

import java.util.List;

public class ListaPerfilAdapter extends BaseAdapter {
	private final List<Perfil> ltFiltroDetalha;
	private final Activity activity;
	
	public ListaPerfilAdapter(Activity activity, List<Perfil> ltFiltroDetalha) {
		
		this.ltFiltroDetalha = ltFiltroDetalha;
		this.activity = activity;
		
	}
	
	@Override
	public int getCount() {
		return this.ltFiltroDetalha.size();
	}

	@Override
	public Object getItem(int pos) {
		return ltFiltroDetalha.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ViewHolder holder;
		// Only a row with no view to reuse is inflated; a reused row must come from this adapter
		// so that its tag is a ViewHolder.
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
		
		Perfil fl = ltFiltroDetalha.get(position);
		holder.btXDesc.setText(fl.getDescricao());
		
	    return view;
	}
	
	
	class ViewHolder {
	  TextView btXDesc;
	}
 	
}
