/*
 * Shows one of five kinds of filter entries with a checkbox on each row, remembering which
 * positions were checked. The tipo passed to the constructor decides which entity class each list
 * item is cast to before its description is read. Checked state lives in marcados, keyed by
 * position. The checkbox click listener writes it and each row bind reads it back, so recycled
 * rows show the state of the position they now display.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.evdefen.R;

import java.util.List;

public class ListaFiltroDetalhaAdapter extends BaseAdapter {
	private final List<?> ltFiltroDetalha;
	private final Activity activity;
	private int tipo;
	// posições marcadas, que a linha reciclada volta a mostrar
	private final SparseBooleanArray marcados = new SparseBooleanArray();
	
	public ListaFiltroDetalhaAdapter(Activity activity, List<?> ltFiltroDetalha, int tipo) {
		this.tipo = tipo;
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
		if (convertView == null) {

			LayoutInflater inflator = activity.getLayoutInflater();
		    view = inflator.inflate(R.layout.filtro_detalha, null);
		    // configure view holder
		    holder = new ViewHolder();
		    holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
		    holder.cbSeleciona = (CheckBox) view.findViewById(R.id.cbSeleciona);
			
				// The listener is attached once per new row, but it reads the position from the
				// checkbox tag, which getView updates on every bind. A recycled checkbox therefore
				// records clicks against the position it currently shows.
				holder.cbSeleciona.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						CheckBox cb = (CheckBox)v;
						marcados.put((Integer) cb.getTag(), cb.isChecked());
					}
				  });  
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The tag must be set before setChecked and before any click, or the listener would read a
		// stale or null position; unmarked positions read as false.
		holder.cbSeleciona.setTag(position);
		holder.cbSeleciona.setChecked(marcados.get(position));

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
