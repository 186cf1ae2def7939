/*
 * Shows one of six kinds of filter entries, chosen by tipoListView, as a multi-choice list in a
 * step-by-step filter flow. Tapping the proximo action collects the ticked rows and turns them
 * into a visibility string through Util.trataVisibilidade. Depending on the step, it then opens
 * the next screen, carrying the strings of this step and the earlier ones. On the user step it
 * instead starts a conversation, adds users to a group, or asks for a group name and creates the
 * group through the web service. The visibilidades list passed in carries the strings of earlier
 * steps, indexed by the TIPO constants.
 */
package br.com.syteto.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.brariza.multichoiceadapter.MultiChoiceBaseAdapter;
import br.com.syteto.FiltroDetalhaActivity;
import br.com.syteto.GrupoListaUsuarioAddActivity;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.task.ConversaAddTarefa;
import br.com.syteto.task.GrupoAddTarefa;
import br.com.syteto.task.GrupoAddUsuarioTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class MultiChoiceAdapter extends MultiChoiceBaseAdapter {

	/**
	 * Only the list for the current tipoListView is created, by createObjectList; the others stay
	 * null.
	 */
	private List<Perfil> perfisSelected;
	private List<Regiao> regioesSelected;
	private List<AEs> aesSelected;
	private List<Segmento> segmentosSelected;
	private List<Programa> programasSelected;
	private List<UsuarioLista> usuariosSelected;
	
	
	/**
	 * Visibility strings for each step. setVisibilidades copies them from the visibilidades list
	 * by index, and saveSelected replaces the current step's value when proximo is tapped.
	 */
	String visibilidadePerfil;
	String visibilidadeRegiao;
	String visibilidadeAE;
	String visibilidadeSegmento;
	String visibilidadePrograma;
	String visibilidadeUsuario;


	/**
	 * saveSelected checks whether this equals 1 to choose a new conversation over the group
	 * actions.
	 */
	private int ehConversa;

	private List<Perfil> perfis;
	private List<Regiao> regioes;
	private List<AEs> aes;
	private List<Segmento> segmentos;
	private List<Programa> programas;
	private List<UsuarioLista> usuarios;

	/**
	 * Picks which of the six lists backs the adapter. A value outside 0 to 5 leaves every list
	 * null, so getCount returns 0 and getItem returns null.
	 */
	private int tipoListView;

	private Usuario us;
	private Grupo gp;
	private int tipo;
	/**
	 * When this equals 1 and ehConversa is not 1, the ticked users are added to the existing group
	 * gp.
	 */
	private int addUsuario;
	private Filtro f;

	/**
	 * These values are both the list kinds and the indexes into visibilidades. Each step hands the
	 * next screen its own value plus one, so the steps run in this order.
	 */
	public static int TIPO_PERFIL = 0;
	public static int TIPO_REGIAO = 1;
	public static int TIPO_AE = 2;
	public static int TIPO_SEGMENTO = 3;
	public static int TIPO_PROGRAMA = 4;
	public static int TIPO_USUARIO = 5;
	
	List<String> visibilidades;


	/**
	 * Every element of items must be of the class that matches tipoListView, or the casts below
	 * throw ClassCastException. visibilidades must not be null, because setVisibilidades walks it.
	 */
	public MultiChoiceAdapter(final Bundle savedInstanceState, List<Object> items,
			int tipoListView, int ehConversa, Usuario us, Grupo gp,
			int addUsuario, int tipo,List<String> visibilidades) {
		super(savedInstanceState);

		this.ehConversa = ehConversa;
		this.us = us;
		this.gp = gp;
		this.addUsuario = addUsuario;
		this.tipoListView = tipoListView;
		this.tipo = tipo;
		this.visibilidades = visibilidades;
		setVisibilidades();
		
		if (tipoListView == TIPO_PERFIL) {
			perfis = new LinkedList<Perfil>();
			for (int i = 0; i < items.size(); i++) {
				perfis.add((Perfil) items.get(i));
			}
		} else if (tipoListView == TIPO_REGIAO) {
			regioes = new LinkedList<Regiao>();
			for (int i = 0; i < items.size(); i++) {
				regioes.add((Regiao) items.get(i));
			}
		} else if (tipoListView == TIPO_AE) {
			aes = new LinkedList<AEs>();
			for (int i = 0; i < items.size(); i++) {
				aes.add((AEs) items.get(i));
			}
		} else if (tipoListView == TIPO_SEGMENTO) {
			segmentos = new LinkedList<Segmento>();
			for (int i = 0; i < items.size(); i++) {
				segmentos.add((Segmento) items.get(i));
			}
		} else if (tipoListView == TIPO_PROGRAMA) {
			programas = new LinkedList<Programa>();
			for (int i = 0; i < items.size(); i++) {
				programas.add((Programa) items.get(i));
			}
		} else if(tipoListView == TIPO_USUARIO){
			usuarios = new LinkedList<UsuarioLista>();
			for (int i = 0; i < items.size(); i++) {
				usuarios.add((UsuarioLista) items.get(i));
			}
			
		}

	}

	/**
	 * Maps each index to a field. A list of three strings sets the profile, region and AE fields
	 * and leaves the later fields null. Entries past index 5 are ignored.
	 */
	private void setVisibilidades(){
		for(int i = 0; i < visibilidades.size(); i++){
			if(i == TIPO_PERFIL){
				visibilidadePerfil = visibilidades.get(i);
			}else if(i == TIPO_REGIAO){
				visibilidadeRegiao = visibilidades.get(i);
			}else if(i == TIPO_AE){
				visibilidadeAE = visibilidades.get(i);
			}else if(i == TIPO_SEGMENTO){
				visibilidadeSegmento = visibilidades.get(i);
			}else if(i == TIPO_PROGRAMA){
				visibilidadePrograma = visibilidades.get(i);
			}else if(i == TIPO_USUARIO){
				visibilidadeUsuario = visibilidades.get(i);
			}
		}
	}
	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		// Inflates the menu that holds the proximo item handled in onActionItemClicked.
		final MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.multichoiceadapter, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode,
			final MenuItem item) {
		// Only proximo is handled; any other id returns false, so the action mode treats it as not
		// consumed.
		final int id = item.getItemId();

		if (id == R.id.proximo) {
			// collect the checked items of the current list
			createObjectList();
			// The loop walks rows by position because the base class stores ticks as positions.
			// getItem returns the items in list order, so the selected list keeps the on-screen
			// order.
			for (int i = 0; i < getCount(); i++) {
				if(tipoListView == TIPO_PERFIL){
					Perfil p = (Perfil) getItem(i);
					if (isChecked(i)) {
						perfisSelected.add(p);
					}
				} else if(tipoListView == TIPO_REGIAO){
					Regiao p = (Regiao) getItem(i);
					if (isChecked(i)) {
						regioesSelected.add(p);
					}
				} else if(tipoListView == TIPO_AE){
					AEs p = (AEs) getItem(i);
					if (isChecked(i)) {
						aesSelected.add(p);
					}
				} else if(tipoListView == TIPO_SEGMENTO){
					Segmento p = (Segmento) getItem(i);
					if (isChecked(i)) {
						segmentosSelected.add(p);
					}
				} else if(tipoListView == TIPO_PROGRAMA){
					Programa p = (Programa) getItem(i);
					if (isChecked(i)) {
						programasSelected.add(p);
					}
				} else if(tipoListView == TIPO_USUARIO) {
					UsuarioLista p = (UsuarioLista) getItem(i);
					if (isChecked(i)) {
						usuariosSelected.add(p);
					}
				}
				

			}
			
			saveSelected();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A fresh list is made on every tap, so tapping proximo twice does not add the same entries
	 * twice.
	 */
	private void createObjectList() {
		if (tipoListView == TIPO_PERFIL) {
			perfisSelected = new LinkedList<Perfil>();
		} else if (tipoListView == TIPO_REGIAO) {
			regioesSelected = new LinkedList<Regiao>();
		} else if (tipoListView == TIPO_AE) {
			aesSelected = new LinkedList<AEs>();
		} else if (tipoListView == TIPO_SEGMENTO) {
			segmentosSelected = new LinkedList<Segmento>();
		} else if (tipoListView == TIPO_PROGRAMA) {
			programasSelected = new LinkedList<Programa>();
		}else if(tipoListView == TIPO_USUARIO ){
			usuariosSelected = new LinkedList<UsuarioLista>();
		}
	}

	/**
	 * The intent first targets FiltroDetalhaActivity with tipoListView plus 1, so the next screen
	 * shows the next kind; profile step 0 leads to region list 1. Every branch adds the visibility
	 * strings of its own step and all earlier ones. The segment step, 3, and the program step, 4,
	 * rebuild the intent for GrupoListaUsuarioAddActivity with kind 5, the user list; segment gets
	 * there by adding 2. Nothing is started when count is 0.
	 */
	private void saveSelected() {
		int count = 0;
		Intent i = new Intent(getContext(), FiltroDetalhaActivity.class);
		i.putExtra("ehConversa", ehConversa);
		i.putExtra("us", us);
		i.putExtra("gp", gp);
		i.putExtra("tipo", tipo);
		i.putExtra("addUsuario", addUsuario);
		i.putExtra("fl", f);
		i.putExtra("tipoListView", tipoListView + 1);
		// Together these flags clear the activities above the target if it is already in the task,
		// and they let the start come from a non-activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		if (tipoListView == TIPO_PERFIL) {
			count = perfisSelected.size();
			visibilidadePerfil = Util.trataVisibilidade(perfisSelected, TIPO_PERFIL);
			i.putExtra("visibilidadePerfil", visibilidadePerfil);
			if(count > 0){
				getContext().startActivity(i);
			}
		} else if (tipoListView == TIPO_REGIAO) {
			count = regioesSelected.size();
			visibilidadeRegiao = Util.trataVisibilidade(regioesSelected, TIPO_REGIAO);
			i.putExtra("visibilidadePerfil", visibilidadePerfil);
			i.putExtra("visibilidadeRegiao", visibilidadeRegiao);
			if(count > 0){
				getContext().startActivity(i);
			}
		} else if (tipoListView == TIPO_AE) {
			count = aesSelected.size();
			visibilidadeAE = Util.trataVisibilidade(aesSelected, TIPO_AE);
			i.putExtra("visibilidadePerfil", visibilidadePerfil);
			i.putExtra("visibilidadeRegiao", visibilidadeRegiao);
			i.putExtra("visibilidadeAe", visibilidadeAE);
			if(count > 0){
				getContext().startActivity(i);
			}
		} else if (tipoListView == TIPO_SEGMENTO) {
			count = segmentosSelected.size();
			
			visibilidadeSegmento = Util.trataVisibilidade(segmentosSelected, TIPO_SEGMENTO);
			visibilidadePrograma = Util.trataVisibilidade(programasSelected, TIPO_PROGRAMA);
			
			i = new Intent(getContext(), GrupoListaUsuarioAddActivity.class);
			i.putExtra("ehConversa", ehConversa);
			i.putExtra("us", us);
			i.putExtra("gp", gp);
			i.putExtra("tipo", tipo);
			i.putExtra("addUsuario", addUsuario);
			i.putExtra("fl", f);
			i.putExtra("tipoListView", tipoListView + 2);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("visibilidadePrograma", visibilidadePrograma);
			i.putExtra("visibilidadePerfil", visibilidadePerfil);
			i.putExtra("visibilidadeRegiao", visibilidadeRegiao);
			i.putExtra("visibilidadeAe", visibilidadeAE);
			i.putExtra("visibilidadeSegmento", visibilidadeSegmento);
			if(count > 0){
				getContext().startActivity(i);
			}
			
		} else if (tipoListView == TIPO_PROGRAMA) {
			count = programasSelected.size();
			visibilidadePrograma = Util.trataVisibilidade(programasSelected, TIPO_PROGRAMA);
			i = new Intent(getContext(), GrupoListaUsuarioAddActivity.class);
			i.putExtra("ehConversa", ehConversa);
			i.putExtra("us", us);
			i.putExtra("gp", gp);
			i.putExtra("tipo", tipo);
			i.putExtra("addUsuario", addUsuario);
			i.putExtra("fl", f);
			i.putExtra("tipoListView", tipoListView + 1);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("visibilidadePrograma", visibilidadePrograma);
			i.putExtra("visibilidadePerfil", visibilidadePerfil);
			i.putExtra("visibilidadeRegiao", visibilidadeRegiao);
			i.putExtra("visibilidadeAe", visibilidadeAE);
			i.putExtra("visibilidadeSegmento", visibilidadeSegmento);
			if(count > 0){
				getContext().startActivity(i);
			}
			
		}else if (tipoListView == TIPO_USUARIO){
			// The user step opens no screen. It starts a conversation when ehConversa is 1;
			// otherwise it adds users to the group when addUsuario is 1; otherwise it prompts for
			// a new group's name.
			count = usuariosSelected.size();
			visibilidadeUsuario = Util.trataVisibilidade(usuariosSelected, TIPO_USUARIO);
			if(count > 0 ){
				if(ehConversa == 1){
					insertConversa();
				}else if(addUsuario == 1){
					insertUsuarioGrupo();
				}else{
					showInputDialog();
				}
			}
		}
		// count also stays 0 for an unknown tipoListView, so the "select an item" message shows
		// then too.
		if(count == 0){
			Util.showMessage("Selecione um item", getContext());
		}
	}
	
	
	private void insertUsuarioGrupo(){
		
		// us and gp must not be null here. The user visibility string goes into the query inside a
		// one-element bracketed list, and the same values are handed to GrupoAddUsuarioTarefa.
		String idLogin = String.valueOf(us.getIdLogin());
		String trataUsuario = visibilidadeUsuario;
		String wsURLAddUsuarioGrupo = "https://api.mensageria.example/service.svc" + "/grupo/contatos/insert"
				+ "?idusuario=" + idLogin
				+ "&idgrupo=" + gp.getIdGrupo()
				+ "&idusuarioincluir=[\"" + trataUsuario + "\"]";

		new GrupoAddUsuarioTarefa(getContext(),wsURLAddUsuarioGrupo,us.getIdLogin(),trataUsuario,ehConversa,us,gp,tipo).execute();
	}
	
	private void insertConversa() {

		// Only the first ticked user is used. With rows 1 and 4 ticked, row 1's user gets the
		// conversation, because the selected list follows row order.
		UsuarioLista uslt = usuariosSelected.get(0);

		String idLogin = String.valueOf(us.getIdLogin());
		String idUsuario = String.valueOf(uslt.getIdUsuario());
		String WSUrl = "https://api.mensageria.example/service.svc" + "/conversa/insert"
				+ "?idusuario=" + idLogin + "&idusuarioconversa=" + idUsuario;

		
		new ConversaAddTarefa(getContext(), WSUrl, ehConversa, us, gp, tipo).execute();
	}
	
	private void insertGrupo(String grupo){
		// Appends the logged-in user's id to the user visibility string, so a string X and login 3
		// give "X|3". The five step strings follow in a fixed order: profile, region, AE, segment,
		// program. A null field becomes the text "null" through string concatenation.
		String visibilidade = visibilidadeUsuario + "|" + us.getIdLogin();
		String wsURL = "https://api.mensageria.example/service.svc" + "/grupo/insert"
				+ "?idusuario=" + us.getIdLogin()
				+ "&grupo=" + codificaParametro(grupo.trim())
				+ "&visibilidade=[\"" + visibilidadePerfil + "\",\"" + visibilidadeRegiao + "\",\""
				+ visibilidadeAE +"\",\"" + visibilidadeSegmento + "\",\"" + visibilidadePrograma + "\"]"
				+ "&usuarios=[\"" + visibilidade + "\"]";

		
		new GrupoAddTarefa(getContext(),wsURL,us.getIdLogin(),grupo.trim(),ehConversa,us,gp,tipo,
				visibilidadePerfil,visibilidadeRegiao,visibilidadeAE,visibilidadeSegmento,visibilidadePrograma,visibilidade).execute();
		
	}

	private static String codificaParametro(String valor) {
		try {
			// URLEncoder form-encodes a space as "+". A literal plus in the input is encoded first
			// as %2B, so the replace only turns spaces into %20; "Equipe Sul" becomes
			// "Equipe%20Sul". UTF-8 is always supported, so the catch is not expected to run.
			return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so only OK or Cancel closes it. OK
	 * passes the text, even when it is empty, to insertGrupo.
	 */
	protected void showInputDialog() {
		// inflate the group name prompt
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View promptView = layoutInflater.inflate(R.layout.input_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getContext());
		alertDialogBuilder.setView(promptView);

		final EditText editText = (EditText) promptView
				.findViewById(R.id.editText);
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								String grupo = editText.getText().toString();
								insertGrupo(grupo);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	public int getCount() {
		// The size of the list for the current kind, or 0 for an unknown kind.
		int tamanho = 0;
		if (tipoListView == TIPO_PERFIL) {
			tamanho = perfis.size();
		} else if (tipoListView == TIPO_REGIAO) {
			tamanho = regioes.size();
		} else if (tipoListView == TIPO_AE) {
			tamanho = aes.size();
		} else if (tipoListView == TIPO_SEGMENTO) {
			tamanho = segmentos.size();
		} else if (tipoListView == TIPO_PROGRAMA) {
			tamanho = programas.size();
		} else if(tipoListView == TIPO_USUARIO){
			tamanho = usuarios.size();
		}

		return tamanho;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an unknown kind. A position out of range throws from LinkedList.get.
		Object objeto = null;
		if (tipoListView == TIPO_PERFIL) {
			objeto = perfis.get(position);
		} else if (tipoListView == TIPO_REGIAO) {
			objeto = regioes.get(position);
		} else if (tipoListView == TIPO_AE) {
			objeto = aes.get(position);
		} else if (tipoListView == TIPO_SEGMENTO) {
			objeto = segmentos.get(position);
		} else if (tipoListView == TIPO_PROGRAMA) {
			objeto = programas.get(position);
		} else if(tipoListView == TIPO_USUARIO){
			objeto = usuarios.get(position);
		}

		return objeto;
	}

	@Override
	public long getItemId(int position) {
		// The BigDecimal id goes through its decimal text into Integer.parseInt. A null id, a
		// fractional value such as "12.5", or a value beyond int range throws
		// NumberFormatException. An unknown kind gives 0.
		long id = 0;
		if (tipoListView == TIPO_PERFIL) {
			Perfil p = perfis.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdPerfil()));
		} else if (tipoListView == TIPO_REGIAO) {
			Regiao p = regioes.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdRegiao()));
		} else if (tipoListView == TIPO_AE) {
			AEs p = aes.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdAEs()));
		} else if (tipoListView == TIPO_SEGMENTO) {
			Segmento p = segmentos.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdSegmento()));
		} else if (tipoListView == TIPO_PROGRAMA) {
			Programa p = programas.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdPrograma()));
		} else if(tipoListView == TIPO_USUARIO){
			UsuarioLista p = usuarios.get(position);
			id = Integer.parseInt(String.valueOf(p.getIdUsuario()));
		}

		return id;
	}

	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent) {
		// Caches the row's two text views in its tag, so recycled rows skip findViewById.
		class ViewHolder {

			TextView descricaoTexView;
			TextView idTexView;
		}
		ViewHolder holder;

		View view = convertView;
		if (view == null) {
			final int layout = R.layout.multichoice_list_item;
			// attachToRoot is false because the ListView adds the row itself; passing parent still
			// applies its layout params.
			view = LayoutInflater.from(getContext()).inflate(layout, parent,
					false);
			holder = new ViewHolder();
			final ViewGroup group = (ViewGroup) view;
			// text1 holds the id and text2 holds the description.
			holder.idTexView = (TextView) group.findViewById(android.R.id.text1);
			holder.descricaoTexView = (TextView) group
					.findViewById(android.R.id.text2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (tipoListView == TIPO_PERFIL) {
			Perfil p = (Perfil) getItem(position);
			holder.idTexView.setText(String.valueOf(p.getIdPerfil()));
			holder.descricaoTexView.setText(p.getDescricao());
		} else if (tipoListView == TIPO_REGIAO) {
			Regiao p = (Regiao) getItem(position);
			holder.idTexView.setText(String.valueOf(p.getIdRegiao()));
			holder.descricaoTexView.setText(p.getDescricao());
		} else if (tipoListView == TIPO_AE) {
			AEs p = (AEs) getItem(position);
			holder.idTexView.setText(String.valueOf(p.getIdAEs()));
			holder.descricaoTexView.setText(p.getDescricao());
		} else if (tipoListView == TIPO_SEGMENTO) {
			Segmento p = (Segmento) getItem(position);
			holder.idTexView.setText(String.valueOf(p.getIdSegmento()));
			holder.descricaoTexView.setText(p.getDescricao());
		} else if (tipoListView == TIPO_PROGRAMA) {
			Programa p = (Programa) getItem(position);
			// Unlike the other branches, toString throws NullPointerException when the program id
			// is null, where String.valueOf would show "null".
			holder.idTexView.setText(p.getIdPrograma().toString());
			holder.descricaoTexView.setText(p.getDescricao());
		} else if (tipoListView == TIPO_USUARIO){
			UsuarioLista p = usuarios.get(position);
			holder.idTexView.setText(String.valueOf(p.getIdUsuario()));
			holder.descricaoTexView.setText(p.getDescricao());
		}
		// The id view is hidden on every bind, recycled or new, so only the description shows.
		holder.idTexView.setVisibility(View.GONE);

		return view;
	}
}
