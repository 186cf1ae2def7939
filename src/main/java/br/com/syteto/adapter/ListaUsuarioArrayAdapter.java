/*
 * Binds UsuarioLista items to selectable text rows for adding users to a group. Each row comes
 * from grupo_lista_usuario_add, inflated only when convertView is null, and its TextView is cached
 * in a ViewHolder tag. The list given to the constructor is shared with the superclass, and remove
 * edits it in place. Selected positions are held in a SparseBooleanArray, and each change calls
 * notifyDataSetChanged.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.syteto.entidade.UsuarioLista;
import br.com.evdefen.R;

import java.util.List;

public class ListaUsuarioArrayAdapter extends ArrayAdapter<UsuarioLista> {

    private final Activity activity;
    private final List<UsuarioLista> ltFiltroDetalha;
    /**
     * Only true entries are kept, one per selected position; getSelectedCount and getSelectedIds
     * read this map directly.
     */
    private SparseBooleanArray itemSelecionado;

    public ListaUsuarioArrayAdapter(Activity activity, List<UsuarioLista> ltFiltroDetalha) {
        super(activity, R.layout.activity_grupo_lista_usuario_add, ltFiltroDetalha);
        this.itemSelecionado = new SparseBooleanArray();
        this.ltFiltroDetalha = ltFiltroDetalha;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.grupo_lista_usuario_add, null);

            holder = new ViewHolder();
            holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads the shared list, so items removed through remove disappear here on the next
        // redraw.
        UsuarioLista fl = ltFiltroDetalha.get(position);

        holder.btXDesc.setText(fl.getDescricao());

        return view;
    }

    static class ViewHolder {
        public TextView btXDesc;
    }

    /**
     * Uses the list's own remove, which drops the first equal element; the selection map keeps its
     * position keys.
     */
    public void remove(UsuarioLista object) {
        ltFiltroDetalha.remove(object);
        notifyDataSetChanged();
    }

    public List<UsuarioLista> getLtFiltroDetalha() {
        return ltFiltroDetalha;
    }

    public void toggleSelection(int position) {
        selectView(position, !itemSelecionado.get(position));
    }

    public void removeSelection() {
        itemSelecionado = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * A false value deletes the key instead of storing false, which keeps size() equal to the
     * selected count; for example, after selecting 1 and 4 and deselecting 1, the count is 1.
     */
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
