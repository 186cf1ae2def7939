/*
 * Shows a list of Filtro items as rows containing only each item's description. getView inflates
 * the filtro layout once for each new row and keeps its text view in a ViewHolder stored as the
 * view's tag. On every call it rebinds the text for the current position.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.syteto.entidade.Filtro;
import br.com.evdefen.R;

import java.util.List;

public class ListaFiltroAdapter extends BaseAdapter {
	private final List<Filtro> ltFiltro;
	private final Activity activity;
	
	public ListaFiltroAdapter(Activity activity, List<Filtro> ltFiltro) {
		this.ltFiltro = ltFiltro;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return this.ltFiltro.size();
	}

	@Override
	public Object getItem(int pos) {
		return ltFiltro.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		// Recycled rows already carry a holder in their tag, so only new rows pay for inflation
		// and findViewById.
		if (convertView == null) {
	        LayoutInflater inflater = activity.getLayoutInflater();
	        view = inflater.inflate(R.layout.filtro, null);
	        holder = new ViewHolder();
	        holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
	        view.setTag(holder);
		} else {
	        view = convertView;
	        holder = (ViewHolder) view.getTag();
		}
		
		Filtro fl = ltFiltro.get(position);
		holder.btXDesc.setText(fl.getDescricao());
	    return view;
	}
	
	class ViewHolder {
	  TextView btXDesc;
	}
}
