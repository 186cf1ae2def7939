/*
 * Collects a new group's name and five visibility filters and submits them to the group-insert web
 * service. onCreate reads the user, the conversation flag and five serialized selection lists from
 * the intent. It then reduces each list to a visibility string with Util.trataVisibilidade, once.
 * onOptionsItemSelected later builds a request query from those strings plus the typed name and
 * hands it, with the same values, to GrupoAddTarefa. The item that onCreateOptionsMenu adds first
 * gets id 0, which is the only case the selection handler acts on itself.
 */
package br.com.syteto;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.GrupoAddTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.util.List;

public class GrupoAdicionaActivity extends Activity {
	private int ehConversa;
	private Usuario us;
	private Grupo gp;
	private int tipo;
	private EditText edGrupo;

	private String wsURL;

	private List<Perfil> listaPerfil;
	private String visibilidadePerfil;

	private List<Regiao> listaRegiao;
	private String visibilidadeRegiao;

	private List<AEs> listaAEs;
	private String visibilidadeAEs;

	private List<Segmento> listaSegmento;
	private String visibilidadeSegmento;

	private List<Programa> listaPrograma;
	private String visibilidadePrograma;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grupo_adiciona);
		// Fecha a notificação
		Util.clearNotifications(getApplicationContext());

		edGrupo = (EditText) findViewById(R.id.edGrupo);

		// Unboxing means the starting intent must carry "ehConversa"; if that extra is missing,
		// this line throws before anything else is read.
		ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
		us = (Usuario) getIntent().getSerializableExtra("us");

		// Each list is read in its own try, so one missing or mistyped extra leaves only that list
		// null while the others still load; failures are logged at info level with the message as
		// both tag and text.
		try {
			listaPerfil = (List<Perfil>) getIntent().getExtras().getSerializable("listaPerfil");
		} catch (Exception ex) {
			Log.i("listaPerfil " + ex.getMessage(), "listaPerfil " + ex.getMessage());
		}

		try {
			listaRegiao = (List<Regiao>) getIntent().getExtras().getSerializable("listaRegiao");
		} catch (Exception ex) {
			Log.i("listaRegiao " + ex.getMessage(), "listaRegiao " + ex.getMessage());
		}

		try {
			listaAEs = (List<AEs>) getIntent().getExtras().getSerializable("listaAEs");
		} catch (Exception ex) {
			Log.i("listaAEs " + ex.getMessage(), "listaAEs " + ex.getMessage());
		}

		try {
			listaSegmento = (List<Segmento>) getIntent().getExtras().getSerializable("listaSegmento");
		} catch (Exception ex) {
			Log.i("listaSegmento " + ex.getMessage(), "listaSegmento " + ex.getMessage());
		}

		try {
			listaPrograma = (List<Programa>) getIntent().getExtras().getSerializable("listaPrograma");
		} catch (Exception ex) {
			Log.i("listaPrograma " + ex.getMessage(), "listaPrograma " + ex.getMessage());
		}

		// The visibility strings are computed once here, so the request sent later reflects the
		// lists as they arrived in the intent.
		visibilidadePerfil = Util.trataVisibilidade(listaPerfil, MultiChoiceAdapter.TIPO_PERFIL);
		visibilidadeRegiao = Util.trataVisibilidade(listaRegiao, MultiChoiceAdapter.TIPO_REGIAO);
		visibilidadeAEs = Util.trataVisibilidade(listaAEs, MultiChoiceAdapter.TIPO_AE);
		visibilidadeSegmento = Util.trataVisibilidade(listaSegmento, MultiChoiceAdapter.TIPO_SEGMENTO);
		visibilidadePrograma = Util.trataVisibilidade(listaPrograma, MultiChoiceAdapter.TIPO_PROGRAMA);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;
		switch (item.getItemId()) {
		case 0:
			// Only the group name is URL-encoded. The five visibility strings go in raw as a
			// bracketed list of quoted values, for example visibilidade=["P","R","A","S","G"]. The
			// creator's login id is the only entry in the usuarios list.
			wsURL = "https://www.servico.example/recado/service.svc/grupo/insert?idusuario=" + us.getIdLogin() + "&grupo=" + Uri.encode(edGrupo.getText().toString().trim())
					+ "&visibilidade=[" + '"' + visibilidadePerfil + '"' + "," + '"' + visibilidadeRegiao + '"' + "," + '"' + visibilidadeAEs + '"' + "," + '"'
					+ visibilidadeSegmento + '"' + "," + '"' + visibilidadePrograma + '"' + "]&usuarios=[" + '"' + us.getIdLogin() + '"' + "]";

			// The name is trimmed again here so the task receives the same text that was encoded
			// into the query.
			new GrupoAddTarefa(this, wsURL, us.getIdLogin(), edGrupo.getText().toString().trim(), ehConversa, us, gp, tipo, visibilidadePerfil, visibilidadeRegiao,
					visibilidadeAEs, visibilidadeSegmento, visibilidadePrograma, "").execute();
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// An item added with only a title gets item id 0, matched by case 0 above; because it is
		// added before the XML menu is inflated, it is also index 0 for the getItem calls.
		menu.add("Criar grupo");
		menu.getItem(0).setIcon(R.drawable.ic_action_send_now);
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.grupo_adiciona, menu);
		return true;
	}
}
