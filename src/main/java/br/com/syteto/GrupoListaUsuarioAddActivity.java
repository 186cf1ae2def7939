/*
 * Lists the users that match a set of visibility filters so they can be picked for a group or a
 * conversation. onCreate reads the user, group, tipo, addUsuario and five visibility strings from
 * the intent, normalizes each with Util.trataIdVisibilidade, builds the filter query and starts
 * ListaUsuarioGrupoTarefa. The task shows a blocking spinner and posts in the background. It then
 * turns the Key/Value pairs into UsuarioLista items and hands them, with the activity's state, to
 * a MultiChoiceAdapter bound to the ListView. Back press clears the choices and returns to
 * TabBarActivity with the same user, group, tipo and flag.
 */
package br.com.syteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;
import br.com.evdefen.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoListaUsuarioAddActivity extends Activity {
	private int ehConversa;
	private Usuario us;
	private Grupo gp;
	private int tipo;
	private String wsUrl;
	private ListView lvGrupoUsuarioAdd;
	/**
	 * Kept so the adapter created later in the task's onPostExecute receives the same saved state.
	 */
	private Bundle savedInstanceState;
	
	private String visibilidadePerfil;
	private String visibilidadeRegiao;
	private String visibilidadeAEs;
	private String visibilidadeSegmento;
	private String visibilidadePrograma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.savedInstanceState = savedInstanceState;
		
		
		Util.setActionBar("USUÁRIOS", this);
		setContentView(R.layout.activity_grupo_lista_usuario_add);
		// Fecha a notificação
		Util.clearNotifications(getApplicationContext());

		// ehConversa, tipo and addUsuario are unboxed, so the intent must carry all three.
		ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
		us = (Usuario) getIntent().getSerializableExtra("us");
		gp = (Grupo) getIntent().getSerializableExtra("gp");
		tipo = (Integer) getIntent().getSerializableExtra("tipo");

		int addUsuario = (Integer) getIntent().getSerializableExtra("addUsuario");

		visibilidadePerfil = (String) getIntent().getSerializableExtra("visibilidadePerfil");
		visibilidadeRegiao = (String) getIntent().getSerializableExtra("visibilidadeRegiao");
		// The AEs value comes from the key "visibilidadeAe", not "visibilidadeAEs".
		visibilidadeAEs = (String) getIntent().getSerializableExtra("visibilidadeAe");
		visibilidadeSegmento = (String) getIntent().getSerializableExtra("visibilidadeSegmento");
		visibilidadePrograma = (String) getIntent().getSerializableExtra("visibilidadePrograma");

		// The normalized values are stored back into the fields, so the query below and the
		// adapter's visibility list in onPostExecute both see the same strings.
		visibilidadePerfil = Util.trataIdVisibilidade(visibilidadePerfil);
		visibilidadeRegiao = Util.trataIdVisibilidade(visibilidadeRegiao);
		visibilidadeAEs = Util.trataIdVisibilidade(visibilidadeAEs);
		visibilidadeSegmento = Util.trataIdVisibilidade(visibilidadeSegmento);
		visibilidadePrograma = Util.trataIdVisibilidade(visibilidadePrograma);		

		// The filter values are inserted without URL encoding, so the output of
		// trataIdVisibilidade goes into the query exactly as it is.
		wsUrl = "https://www.servico.example/recado/service.svc/filtro/usuarios/select?idusuario=" + us.getIdLogin() 
				+ "&idperfil=" + visibilidadePerfil 
				+ "&idregiao=" + visibilidadeRegiao 
				+ "&idae=" + visibilidadeAEs 
				+ "&idsegmento=" + visibilidadeSegmento 
				+ "&idprograma=" + visibilidadePrograma;

		new ListaUsuarioGrupoTarefa(this, wsUrl, us.getIdLogin(), 
									visibilidadePerfil, visibilidadeRegiao, visibilidadeAEs, visibilidadeSegmento, visibilidadePrograma, addUsuario).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Limpa a lista de seleções.
		lvGrupoUsuarioAdd.clearChoices();
		
		// A new TabBarActivity is started instead of calling super; FLAG_ACTIVITY_CLEAR_TOP
		// finishes any activities above an existing TabBarActivity in the task.
		Intent i = new Intent(this, TabBarActivity.class);
		i.putExtra("us", us);
		i.putExtra("gp", gp);
		i.putExtra("tipo", tipo);
		i.putExtra("ehConversa", ehConversa);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}
	
	/**
	 * Task de lista de usuários para adicionar ao grupo.
	 * 
	 */
	private class ListaUsuarioGrupoTarefa extends AsyncTask<Object, Object, String> {
		private final Context context;
		private String wsUrl;
		private final BigDecimal idLogin;
		/**
		 * Created in onPreExecute on the UI thread and dismissed at the end of onPostExecute.
		 */
		ProgressDialog mDialog;
		private UsuarioLista uslt;
		private int addUsuario;

		public ListaUsuarioGrupoTarefa(Context context, String wsUrl, BigDecimal idLogin,
				String visibilidadePerfil, String visibilidadeRegiao, String visibilidadeAEs, 
				String visibilidadeSegmento, String visibilidadePrograma, 
				int addUsuario) {
			this.context = context;
			this.wsUrl = wsUrl;
			this.idLogin = idLogin;
			this.addUsuario = addUsuario;
			
			Log.i("wsUrl: " + wsUrl, "wsUrl: " + wsUrl);
		}

		@Override
		protected String doInBackground(Object... arg0) {
			String json = null;

			// Preparando
			try {
				WebClient client = new WebClient(wsUrl);
				json = client.post();
			} catch (Exception e) {
				// The error is only logged; json stays null and onPostExecute shows the
				// no-connection toast.
				Log.e("DATABASE", String.valueOf(e.getMessage()));
			}

			return json;
		}

		protected void onPreExecute() {
			this.mDialog = new ProgressDialog(GrupoListaUsuarioAddActivity.this);
			this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mDialog.setTitle("Aguarde.");
			this.mDialog.setMessage("Carregando...");
			// A non-cancelable dialog keeps the user from leaving the spinner until the response
			// has been handled.
			this.mDialog.setCancelable(false);
			this.mDialog.setIndeterminate(false);
			this.mDialog.setMax(100);
			this.mDialog.setProgress(0);
			this.mDialog.show();
		}

		/**
		 * Seta num ArrayList
		 */
		protected void onPostExecute(String json) {
			
			// The list field is assigned only here, so it stays null until the first result
			// arrives.
			lvGrupoUsuarioAdd = (ListView) findViewById(R.id.lvGrupoUsuarioAdd);
			List<UsuarioLista> ltUsuario = new ArrayList<UsuarioLista>();
			
			try {
				if (Util.verificarInternet(context)) {
					if (json != null) {
						JSONArray jUsuario = new JSONArray(json);
						for (int i = 0; i < jUsuario.length(); i++) {
							JSONObject dados = jUsuario.getJSONObject(i);
							uslt = new UsuarioLista();
							
							// Each element is a Key/Value pair: Key is the user id as a numeric
							// string, and Value is the display name.
							uslt.setIdUsuario(new BigDecimal(dados.getString("Key")));
							uslt.setDescricao(dados.getString("Value"));
							
							ltUsuario.add(uslt);
						}

						// The users are copied into a List<Object>, which is the form passed to
						// MultiChoiceAdapter.
						List<Object> usuarios = new LinkedList<Object>();
						for (int i = 0; i < ltUsuario.size(); i++)
							usuarios.add(ltUsuario.get(i));
						
						// Same order as the query parameters: perfil, regiao, AEs, segmento,
						// programa.
						List<String> visibilidade = new LinkedList<String>();
						visibilidade.add(visibilidadePerfil);
						visibilidade.add(visibilidadeRegiao);
						visibilidade.add(visibilidadeAEs);
						visibilidade.add(visibilidadeSegmento);
						visibilidade.add(visibilidadePrograma);

						// The adapter attaches itself to the list through setAdapterView instead
						// of ListView.setAdapter.
						MultiChoiceAdapter usuarioAdapter = new MultiChoiceAdapter(savedInstanceState, usuarios, MultiChoiceAdapter.TIPO_USUARIO, ehConversa, us, gp, addUsuario, tipo, visibilidade);
						usuarioAdapter.setAdapterView(lvGrupoUsuarioAdd);

						// A value of 1 allows a single pick for a conversation; any other value,
						// for example 0, allows picking several users for a group.
						if (ehConversa == 1)
							lvGrupoUsuarioAdd.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						else
							lvGrupoUsuarioAdd.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

					} else {
						Toast.makeText(context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
			}
			// This sits after the try, so the spinner closes on the success, null-response and
			// JSON-error paths alike.
			this.mDialog.dismiss();
		}
	}
}
