/*
 * Shows the members of a group in a list, passing the adapter a flag for whether the current user
 * may add contacts. onCreate reads the user and group from the intent and runs two requests in
 * sequence. First, GetDadosUsuarioGrupo fetches group data; its callback turns the
 * btnIncluirContato value into isAdmin and only then starts ListaUsuarioTarefa with the
 * member-list address. That task posts in the background, parses the JSON array into UsuarioLista
 * entries held in the activity's ltUsuario, and binds a ListaUsuarioAdapter. The adapter's
 * callback removes a deleted user from that same list and refreshes the view.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import br.com.syteto.adapter.ListaUsuarioAdapter;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.OnUploadCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.task.GetDadosUsuarioGrupo;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;
import br.com.evdefen.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoListaUsuarioActivity extends Activity {

	/**
	 * adp and ltUsuario are activity fields so the adapter's delete callback can reach the list
	 * and adapter built later in onPostExecute.
	 */
	ListaUsuarioAdapter adp;
	List<UsuarioLista> ltUsuario;
	private ListView lvUsuarioDoGrupo;

	private int ehConversa;
	private Usuario us;
	private Grupo gp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setActionBar("USUÁRIOS DO GRUPO", this);
		setContentView(R.layout.activity_grupo_lista_usuario);
		// Fecha a notificação
		Util.clearNotifications(getApplicationContext());

		// The intent must carry ehConversa, us and gp: a missing ehConversa fails on unboxing, and
		// us and gp are dereferenced right away to build both addresses.
		ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
		us = (Usuario) getIntent().getSerializableExtra("us");
		gp = (Grupo) getIntent().getSerializableExtra("gp");

		final String wsURL = "https://www.servico.example/recado/service.svc/grupo/contatos/select?idusuario=" + us.getIdLogin() + "&idgrupo=" + gp.getIdGrupo();
		final String wsUrlDados = "https://www.servico.example/recado/service.svc/recado/data?idusuario=" + us.getIdLogin() + "&idgrupo=" + gp.getIdGrupo();
		

		// The member list is requested only from inside this callback, so isAdmin is settled
		// before the adapter is created.
		GetDadosUsuarioGrupo dados = new GetDadosUsuarioGrupo(this, wsUrlDados, new OnUploadCompleted() {

			@Override
			public void onTaskCompleted(String result) {
				int isAdmin=0;
				
				// If the result does not parse or lacks btnIncluirContato, the exception is
				// printed, isAdmin stays 0 and the member list still loads.
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.getBoolean("btnIncluirContato"))
						isAdmin=1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				new ListaUsuarioTarefa(GrupoListaUsuarioActivity.this, wsURL, us.getIdLogin(), gp, isAdmin).execute();
			}
		});
		dados.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grupo_lista_usuario, menu);
		return true;
	}

	/**
	 * Task de lista de usuários.
	 * 
	 */
	private class ListaUsuarioTarefa extends AsyncTask<Object, Object, String> {
		private final String wsURL;
		private final Context context;
		private BigDecimal idLogin;
		private Grupo gp;
		private UsuarioLista uslt;
		private int isAdmin;

		public ListaUsuarioTarefa(Context context, String wsURL, BigDecimal idLogin, Grupo gp, int isAdmin) {
			this.wsURL = wsURL;
			this.context = context;
			this.idLogin = idLogin;
			this.gp = gp;
			this.isAdmin = isAdmin;
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// json stays null when the request throws, and onPostExecute treats that the same as
			// an empty response.
			String json = null;
			// Preparando
			try {
				WebClient client = new WebClient(wsURL);
				json = client.post();
			} catch (Exception e) {
			}

			return json;
		}

		/**
		 * Seta num ArrayList
		 */
		protected void onPostExecute(String json) {
			// ltUsuario is replaced with a fresh list on every run, so the adapter and its delete
			// callback always work on the list from the latest response.
			lvUsuarioDoGrupo = (ListView) findViewById(R.id.lvUsuarioDoGrupo);
			ltUsuario = new ArrayList<UsuarioLista>();
			try {
				// When verificarInternet reports no connection, nothing is bound and no message
				// shows; the toast appears only when connected but json is null.
				if (Util.verificarInternet(context)) {
					if (json != null) {
						JSONArray jUsuario = new JSONArray(json);
						for (int i = 0; i < jUsuario.length(); i++) {
							JSONObject dados = jUsuario.getJSONObject(i);
							uslt = new UsuarioLista();
							// Every element must have IDUsuario and Nome; a missing key throws
							// JSONException, caught below, and the list is left unbound.
							uslt.setIdUsuario(new BigDecimal(dados.getString("IDUsuario")));
							uslt.setDescricao(dados.getString("Nome"));
							ltUsuario.add(uslt);
						}

						// idGrupo falls back to 0 when gp is null; otherwise the id's string form
						// is parsed, so for example 42 becomes 42, and the id must fit an int.
						int idGrupo = 0;
						if (gp != null)
							idGrupo = Integer.parseInt(String.valueOf(gp.getIdGrupo()));
						
							// The login id is likewise parsed from its string form, so it must be
							// a whole number within int range.
							adp = new ListaUsuarioAdapter(GrupoListaUsuarioActivity.this, ltUsuario, idGrupo, Integer.parseInt(us.getIdLogin().toString()), isAdmin, 
									new OnTaskCompleted() {
								
								@Override
								public void onTaskCompleted(int idDeleteUsuario) {
									// Ids of 0 or less are ignored. Otherwise the first user whose
									// id matches is removed, and the loop stops right away so the
									// shifted indexes are never walked.
									if (idDeleteUsuario > 0) {
										UsuarioLista u;
										for (int i = 0; i < ltUsuario.size(); i++) {
											u = ltUsuario.get(i);
											int idUsuario = Integer.parseInt(u.getIdUsuario().toString());
											if (idUsuario == idDeleteUsuario) {
												ltUsuario.remove(u);
												break;
											}
										}
										adp.notifyDataSetChanged();
									}
								}
							});
							lvUsuarioDoGrupo.setAdapter(adp);
					} else {
						Toast.makeText(context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
