/*
 * Dialog that shows a grid built from a fixed list of image addresses and closes when any cell is
 * tapped. onCreateView drops the dialog's title bar, inflates the grid layout, fills a list of
 * seventeen UsuarioLista entries whose descricao holds one address each, and hands that list to
 * ListaSmilesAdapter. The fragment registers itself as the grid's click listener, so every tap
 * arrives in onItemClick, which dismisses the dialog.
 */
package br.com.syteto.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.syteto.adapter.ListaSmilesAdapter;
import br.com.syteto.entidade.UsuarioLista;
import br.com.evdefen.R;

import java.util.LinkedList;
import java.util.List;

public class GridDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Both fields are set only in onCreateView, so they stay null until the view has been created.
     */
    GridView mGridView;
	List<UsuarioLista> list;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      // requestFeature must run before the window's content is set, so it comes first; this
      // assumes the fragment is shown as a dialog, since getDialog() is null otherwise.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // With a null container the two-argument inflate returns the layout root itself; with a
      // non-null container it attaches the layout and returns the container instead.
      View view = inflater.inflate(R.layout.fragment_griddialog, container);
      mGridView = (GridView) view.findViewById(R.id.grid);
      UsuarioLista usuarioLista = new UsuarioLista();
      // A LinkedList keeps insertion order, so the entries below sit at indexes 0 to 16 in the
      // order they are added, each a new UsuarioLista with only descricao set.
      list = new LinkedList<UsuarioLista>();
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_angel.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_cool.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_crying.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_embarrassed.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_foot_in_mouth.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_happy.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_kissing.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_laughing.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_lips_are_sealed.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_money_mouth.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_sad.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_surprised.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_tongue_sticking_out.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_undecided.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_winking.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_wtf.png");
      list.add(usuarioLista);
      usuarioLista = new UsuarioLista();
      usuarioLista.setDescricao("https://cdn.example/smiles/emo_im_yelling.png");
      list.add(usuarioLista);
      // The adapter is built only after the list is complete and takes the hosting activity as its
      // context.
      ListaSmilesAdapter adapter = new ListaSmilesAdapter(getActivity(), list);
      mGridView.setAdapter(adapter);
      mGridView.setOnItemClickListener(this);
	 
      return view;
   }
    
    /**
     * Runs for a tap on a grid cell; position is the tapped cell's index, and parent is the grid
     * the adapter was set on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
    	
    	UsuarioLista usuarioLista = (UsuarioLista) parent.getItemAtPosition(position);
     	// The dialog closes whichever cell was tapped.
     	dismiss();
    }
 
}
