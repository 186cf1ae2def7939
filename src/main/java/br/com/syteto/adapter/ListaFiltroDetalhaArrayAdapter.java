/*
 * Binds rows of filter entries to the filtro_detalha layout, choosing the entity class by tipo as
 * the checkbox adapter does but without any checked state. It extends ArrayList of Perfil rather
 * than an Android adapter, so getView runs only when called directly. getView reads items from
 * ltFiltroDetalha, not from the list's own elements.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.evdefen.R;

import java.util.ArrayList;
import java.util.List;

public class ListaFiltroDetalhaArrayAdapter extends ArrayList<Perfil>{
	private final List<?> ltFiltroDetalha;
	private final Activity activity;
	private int tipo;
	/**
	 * Declared because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public ListaFiltroDetalhaArrayAdapter(Activity activity, List<?> ltFiltroDetalha, int tipo) {
		this.tipo = tipo;
		this.ltFiltroDetalha = ltFiltroDetalha;
		this.activity = activity;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view;
	    ViewHolder holder;
	    // A new row gets a holder with only the text view filled in; a reused row must have been
	    // created by this method so that its tag is a ViewHolder.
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

		// tipo: 0 perfil, 1 regiao, 2 AEs, 3 segmento, other programa
		if (tipo == 0){
		Perfil fl = (Perfil) ltFiltroDetalha.get(position);
		holder.btXDesc.setText(fl.getDescricao());
		} else if (tipo == 1){
			Regiao fl = (Regiao) ltFiltroDetalha.get(position);
			holder.btXDesc.setText(fl.getDescricao());
		} else if (tipo == 2){
			AEs fl = (AEs) ltFiltroDetalha.get(position);
			holder.btXDesc.setText(fl.getDescricao());
		} else if (tipo == 3){
			Segmento fl = (Segmento) ltFiltroDetalha.get(position);
			holder.btXDesc.setText(fl.getDescricao());
		} else {
			Programa fl = (Programa) ltFiltroDetalha.get(position);
			holder.btXDesc.setText(fl.getDescricao());
		}
	    return view;
	}
	
	
	class ViewHolder {
		  TextView btXDesc;
		  CheckBox cbSeleciona;
		}
	
}
