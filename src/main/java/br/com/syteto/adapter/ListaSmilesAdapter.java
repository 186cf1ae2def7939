/*
 * Shows a grid or list of images, one per UsuarioLista, whose description is used as the image
 * location. Rows reuse the smile layout through a ViewHolder tag, and Picasso loads each image
 * asynchronously into the row's ImageView. getItemId always returns 0.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.syteto.entidade.UsuarioLista;
import br.com.evdefen.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaSmilesAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<UsuarioLista> ltUsuario;

    public ListaSmilesAdapter(Activity activity, List<UsuarioLista> ltUsuario) {
        this.ltUsuario = ltUsuario;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ltUsuario.size();
    }

    @Override
    public Object getItem(int pos) {
        return ltUsuario.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.smile, null);

            holder = new ViewHolder();

            holder.smileImageView = (ImageView) view.findViewById(R.id.smilesImageView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Picasso loads the description as the image location and shows the placeholder drawable
        // until it arrives; loading into the same ImageView again replaces the earlier request, so
        // a recycled row does not end up with a stale image.
        UsuarioLista us = ltUsuario.get(position);

        //show the image using picasso image library
        Picasso.with(activity)
                .load(us.getDescricao())
                .placeholder(R.drawable.placeholder)
                .into(holder.smileImageView);

        return view;
    }

    static class ViewHolder {
        public ImageView smileImageView;
    }
}
