/*
 * Logs a user in against the web service and, on success, rebuilds the local user table and starts
 * a filter sync before opening the tab screen. The login post runs in the background under a
 * non-cancelable dialog. onPostExecute parses the JSON reply and builds a Usuario from the stored
 * login, password and date plus the returned ID and token, then hands it to UpdateFiltros. The
 * listener gets 0 for each failure it is told of and, once filters finish, the numeric user ID.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.com.syteto.TabBarActivity;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa utilizada para obter dados do Web Service e sincronizar
 * 
 */
public class Autentica extends AsyncTask<Object, Object, String> {
	private final String wsURL;
	private final Context context;
	ProgressDialog mDialog;
	private String senha;
	private String usuario;
	private Timestamp dt;
	private OnTaskCompleted listener;
	private Usuario us;
	/**
	 * Passed unchanged to FiltrosTarefa.
	 */
	private boolean primeiroLogin;

	public Autentica(Context context, String wsURL, Usuario us, boolean primeiroLogin,
			OnTaskCompleted listener) {
		this.listener = listener;
		this.context = context;
		this.wsURL = wsURL;
		this.senha = us.getSenha();
		this.usuario = us.getLogin();
		this.dt = us.getDtAtual();
		this.us = us;
		this.primeiroLogin = primeiroLogin;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Autenticando...");
		mDialog.setCancelable(false);
		mDialog.show();

	}

	@Override
	protected String doInBackground(Object... arg0) {
		String arquivo = null;

		try {
			WebClient web = new WebClient(wsURL);
			arquivo = web.post();
		} catch (Exception e) {
			Log.i("erro  " + e.getMessage(), "erro " + e.getMessage());
		}

		return arquivo;
	}

	// atualiza todos os filtros e lista de usuários
	void UpdateFiltros(Usuario us, final OnTaskCompleted callback) {
		// Every stored user is deleted before this one is inserted, so the local table holds only
		// the logged-in user.
		UnileverDAO dao = new UnileverDAO(context);
		dao.apagaUsuarios();
		dao.insereUsuario(us);
		BigDecimal idUsuario = us.getIdLogin();
		// Each endpoint carries the user's ID as a query parameter; the array built below passes
		// them to FiltrosTarefa in this order.
		final String urlListaGrupo = "https://www.servico-recados.example/viurecado/service.svc/conversa/select?idusuario="
				+ idUsuario + "&idgrupo=";
		final String urlListaRecado = "https://www.servico-recados.example/viurecado/service.svc/recado/select?idusuario="
				+ idUsuario + "&idrecado=";
		final String urlListaPerfil = "https://www.servico-recados.example/viurecado/service.svc/filtro/perfis/select?idusuario="
				+ idUsuario;
		final String urlListaRegiao = "https://www.servico-recados.example/viurecado/service.svc/filtro/regioes/select?idusuario="
				+ idUsuario;
		final String urlListaAE = "https://www.servico-recados.example/viurecado/service.svc/filtro/aes/select?idusuario="
				+ idUsuario;
		final String urlListaSegmento = "https://www.servico-recados.example/viurecado/service.svc/filtro/segmentos/select?idusuario="
				+ idUsuario;
		final String urlListaComunidade = "https://www.servico-recados.example/viurecado/service.svc/filtro/programas/select?idusuario="
				+ idUsuario;
		
		// chama a TabBar no callback
		final Intent iLogin = new Intent(context, TabBarActivity.class);
		iLogin.putExtra("us", us);
		iLogin.putExtra("autenticado", 1);
		iLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK with CLEAR_TASK clears the existing task, so the tab screen becomes the new
		// root and the login screen is not left behind.
		iLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		final String[] urlFiltros = { urlListaGrupo, urlListaRecado,
				urlListaPerfil, urlListaRegiao, urlListaAE, urlListaSegmento,
				urlListaComunidade };
		// chama a solicitação de Filtros e abre a Tab Bar

		FiltrosTarefa ft = new FiltrosTarefa(urlFiltros, idUsuario,
				primeiroLogin, context, new OnTaskCompleted() {

					@Override
					public void onTaskCompleted(int result) {
						// The tab screen opens only after FiltrosTarefa reports completion; its
						// result value is ignored and callback receives 1 here.
						context.startActivity(iLogin);
						callback.onTaskCompleted(1);
					}

				});
		ft.execute();

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// entra aqui antes de atualizar os filtros
			if (Util.verificarInternet(context)) {
				if (result != null) {

					JSONObject jo = null;

					Log.i("Entrou", "Entrou");
					try {
						jo = new JSONObject(result);

					} catch (Exception e) {

					}
					// A reply that is not a JSON object reports 0 and closes the dialog here,
					// because returning early skips the dismiss at the end.
					if (jo == null) {
						listener.onTaskCompleted(0);
						mDialog.dismiss();
						return;
					}
					jo.getString("Autenticado");
					// Boolean.valueOf yields true only for the text true, ignoring case; any other
					// value is treated as not authenticated.
					Boolean estaAutenticado = Boolean.valueOf(jo.getString(
							"Autenticado").toString());
					Usuario us = new Usuario();
					if (estaAutenticado) {
						int idUsuario = jo.getInt("IDUsuario");
						us.setIdLogin(new BigDecimal(idUsuario));
						us.setLogin(usuario);
						us.setSenha(senha);
						us.setToken(jo.getString("Token"));
						us.setIsAutenticado(estaAutenticado ? "S" : "N");
						us.setDtAtual(dt);
						// The dialog is only hidden here; the dismiss at the end of this method
						// still runs, since UpdateFiltros merely starts its own async task and
						// returns.
						mDialog.hide();

						final OnTaskCompleted callback = listener;

						// The ID goes through its string form, e.g. 42 becomes "42" and then 42,
						// which the outer listener receives once filters finish.
						final int idLogin = Integer.parseInt(String.valueOf(us
								.getIdLogin()));
						UpdateFiltros(us, new OnTaskCompleted() {

							@Override
							public void onTaskCompleted(int result) {
								if (callback != null)
									callback.onTaskCompleted(idLogin);
							}
						});

					} else {
						listener.onTaskCompleted(0);
					}
				} else {
					listener.onTaskCompleted(0);
				}

			}

		} catch (JSONException e) {
			Log.i("trata " + e.getMessage(), "trata " + e.getMessage());
			e.getMessage();
			// A missing key or a non-numeric IDUsuario reaches here and reports 0.
			listener.onTaskCompleted(0);
		}
		mDialog.dismiss();
	}

}
