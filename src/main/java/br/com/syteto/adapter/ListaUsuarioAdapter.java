/*
 * Lists a group's users by description and, when the viewer is an admin, lets them remove a user
 * from the group after a confirmation dialog. The delete icon's tag carries the user id and
 * description; the click handler parses it, asks for confirmation, and on "Sim" runs
 * GrupoApagaUsuarioTarefa against a URL built from the logged user, the group and that id. When
 * the task reports 1, the outer listener receives the removed user's id, so the caller can update
 * its list. For non-admins the icon is hidden.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.task.GrupoApagaUsuarioTarefa;
import br.com.evdefen.R;

import java.util.List;

public class ListaUsuarioAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<UsuarioLista> ltUsuario;
    /**
     * Optional: a null listener means a successful delete goes unreported.
     */
    OnTaskCompleted listener;
    private int idLoggedUser;
    private int idGrupo;
    /**
     * Only the value 1 enables deletion; any other value hides the delete icon.
     */
    private int isAdmin;

    public ListaUsuarioAdapter(Activity activity, List<UsuarioLista> ltUsuario, int idGrupo, int idUsuario, int isAdmin, OnTaskCompleted listener) {
        this.ltUsuario = ltUsuario;
        this.activity = activity;
        this.idGrupo = idGrupo;
        this.idLoggedUser = idUsuario;
        this.listener = listener;
        this.isAdmin = isAdmin;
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
            view = inflater.inflate(R.layout.grupo_lista_usuario, null);

            holder = new ViewHolder();
            holder.btXDesc = (TextView) view.findViewById(R.id.tvXDesc);
            holder.excluirImageView = (ImageView) view.findViewById(R.id.excluirImageView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UsuarioLista us = ltUsuario.get(position);

        holder.btXDesc.setText(us.getDescricao());

        // isAdmin is fixed for the adapter's lifetime, so every row takes the same branch and a
        // recycled row never has to switch between them.
        if (isAdmin == 1) {
            // Encodes the row's user as "id;description", for example "7;abc", so the click
            // handler reads it from the clicked view instead of from the position.
            holder.excluirImageView.setTag(String.valueOf(us.getIdUsuario()) + ";" + us.getDescricao());
            holder.excluirImageView.setOnClickListener(new View.OnClickListener() {
                // Set in onClick before the dialog is shown and read later by the dialog and task
                // callbacks, so they act on the user who was clicked.
                int idUsuario;

                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    String wsURL = "https://www.app.example/viurecado/service.svc/grupo/contatos/delete?idusuario=" +
                                            ListaUsuarioAdapter.this.idLoggedUser + "&idgrupo=" + ListaUsuarioAdapter.this.idGrupo + "&idusuarioexcluir=" + idUsuario;

                                    // The callback runs after the task finishes; only result 1
                                    // forwards idUsuario to the listener, and any other result is
                                    // ignored.
                                    new GrupoApagaUsuarioTarefa(activity, wsURL, new OnTaskCompleted() {
                                        @Override
                                        public void onTaskCompleted(int result) {
                                            if (result == 1 && listener != null)
                                                listener.onTaskCompleted(idUsuario);
                                        }
                                    }).execute();
                                    break;
                                // Cancel just closes the dialog and sends no request.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    String tag = (String) v.getTag();
                    // Takes the text after the first semicolon and up to the next one, so a
                    // description that itself contains ';' is cut short in the dialog message; the
                    // id part must be a valid int or parseInt throws.
                    String usuario = tag.split(";")[1];
                    idUsuario = Integer.parseInt(tag.split(";")[0]);


                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Deseja excluir o usuário " + usuario + " do grupo?")
                            .setPositiveButton("Sim", dialogClickListener)
                            .setNegativeButton("Cancelar", dialogClickListener).show();
                }
            });
        } else {
            // Non-admins only ever get rows with the icon hidden, so the view takes no clicks.
            holder.excluirImageView.setVisibility(View.GONE);
        }

        return view;
    }

    static class ViewHolder {
        public TextView btXDesc;
        public ImageView excluirImageView;
    }
}
