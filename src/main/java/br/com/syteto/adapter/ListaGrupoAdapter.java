/*
 * Lists chat groups, with each row showing the group name, a preview of its last message and a
 * badge with the number of pending notices. Rows are recycled through a ViewHolder kept as the
 * view's tag. Every call sets the typeface, the preview text and the badge visibility, so nothing
 * from a row's earlier position stays visible.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syteto.entidade.Grupo;
import br.com.evdefen.R;

import java.util.List;

public class ListaGrupoAdapter extends BaseAdapter {
	private final List<Grupo> ltGrupo;
	private final Activity activity;
	
	public ListaGrupoAdapter(Activity activity, List<Grupo> ltGrupo) {
		this.ltGrupo = ltGrupo;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return this.ltGrupo.size();
	}

	@Override
	public Object getItem(int pos) {
		return ltGrupo.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		if (convertView == null) {
	        LayoutInflater inflater = activity.getLayoutInflater();
	        view = inflater.inflate(R.layout.grupo, null);
	        holder = new ViewHolder();
	        holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
	        holder.btXMessage = (TextView) view.findViewById(R.id.tvXMessage);
	        holder.tvXContador = (TextView) view.findViewById(R.id.tvXContador1);
	        holder.llContador = (LinearLayout) view.findViewById(R.id.llContador);
	        view.setTag(holder);
		} else {
	        view = convertView;
	        holder = (ViewHolder) convertView.getTag();
		}
		
		Grupo gp = ltGrupo.get(position);
		holder.btXDesc.setText(gp.getDescricao());
		// A lido value of 0 marks the group as unread and shows its name in bold; any other value
		// gives normal weight.
		if (gp.getLido() == 0)
			holder.btXDesc.setTypeface(Typeface.DEFAULT, Typeface.BOLD); 
		else
			holder.btXDesc.setTypeface(Typeface.DEFAULT, Typeface.NORMAL); 
		holder.btXMessage.setText(gp.getUltimaMensagem());
		// The preview is blanked when there is no last message or when it starts with the fixed
		// storage prefix used for media, so links to pictures or audio never appear as text.
		if (gp.getUltimaMensagem() != null && !gp.getUltimaMensagem().startsWith("https://s3.amazonaws.com/viurecado/"))
			holder.btXMessage.setText(gp.getUltimaMensagem());
		else
		    holder.btXMessage.setText("");
		
		int qtdAviso = gp.getQtdAviso();
		// The badge shows only for a positive count, for example 3 shows "3"; zero or a negative
		// count hides the badge and clears the number.
		if (qtdAviso > 0) {
			holder.llContador.setVisibility(View.VISIBLE);
			holder.tvXContador.setText(String.valueOf(qtdAviso));
		}
		else{
			holder.llContador.setVisibility(View.GONE);
			holder.tvXContador.setText("");
		}
	    return view;
	}
	
	class ViewHolder {
	  TextView btXDesc,btXMessage,tvXContador;
	  LinearLayout llContador;
	}
}
