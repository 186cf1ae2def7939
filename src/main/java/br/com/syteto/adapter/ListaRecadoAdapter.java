/*
 * Shows messages (Recado) as rows with a description and a counter badge, marking unread ones.
 * getCount and getItem read straight from the given list. getView reuses rows through a ViewHolder
 * tag and then sets the text style and counter from the item's lido value on every call.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.syteto.entidade.Recado;
import br.com.evdefen.R;

import java.util.List;

public class ListaRecadoAdapter extends BaseAdapter {

	private final Activity activity;
    private final List<Recado> ltRecado;
    
    public ListaRecadoAdapter(Activity activity, List<Recado> ltRecado) {
        this.ltRecado = ltRecado;
        this.activity = activity;
    }

	@Override
	public int getCount() {
		return ltRecado.size();
	}
 
	@Override
	public Object getItem(int pos) {
		return ltRecado.get(pos);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell items apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view  = convertView;
	    ViewHolder holder;
	    
	    if (view == null) {
	    	LayoutInflater inflater = activity.getLayoutInflater();
	        view = inflater.inflate(R.layout.recado, null);
	        
	        holder = new ViewHolder();
	        holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
	        holder.tvXContador = (TextView) view.findViewById(R.id.tvXContador);
	        	        
	        view.setTag(holder);
	    } else {
	        holder = (ViewHolder) view.getTag();
	    }
		
		Recado rc = ltRecado.get(position);
        holder.btXDesc.setText(rc.getDescricao());

        // Style is set in both branches because rows are recycled; a reused bold row would
        // otherwise keep bold when it shows a message whose lido is not 0.
        if (rc.getLido() == 0)
            holder.btXDesc.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        else
            holder.btXDesc.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        // With lido 0 and getQtdAviso 5, the counter shows "5" on a blue background; any other
        // lido value clears the text and makes the background transparent.
        if (rc.getLido() == 0) {
            holder.tvXContador.setText(String.valueOf(rc.getQtdAviso()));
            holder.tvXContador.setBackgroundResource(R.color.blue);
        } else {
            holder.tvXContador.setText("");
            holder.tvXContador.setBackgroundResource(android.R.color.transparent);
        }

		return view;
	}
	
	static class ViewHolder {
	      public TextView btXDesc;
          public TextView tvXContador;
	}
}
