/*
 * Creates a conversation group through the web service, saves the returned group locally and opens
 * the comment screen for it. The first response line is parsed as a JSON object, and each group
 * field is read in its own try, so a missing or malformed field leaves only that field unset. The
 * new activity receives the freshly built group rather than the gp passed to the constructor.
 */
package br.com.syteto.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.ComentarioActivity;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa utilizada para obter dados do Web Service e sincronizar
 * 
 */
public class ConversaAddTarefa extends AsyncTask<Object, Object, String> {
	private final String wsURL;
	private Context context;
	private int ehConversa;
	private Usuario us;
	private Grupo gp;
	private int tipo;

	public ConversaAddTarefa(Context context, String wsURL, int ehConversa, Usuario us, Grupo gp, int tipo) {
		this.context = context;
		this.wsURL = wsURL;
		this.ehConversa=ehConversa;
		this.us=us;
		this.gp=gp;
		this.tipo=tipo;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		// Failure yields an empty string rather than null, so the null check in onPostExecute
		// passes and the JSON parse then fails and returns.
		String data = "";
		try {
			// Faz conexão com o servidor
			URL url = new URL(wsURL);
			URLConnection con = url.openConnection();
			// Converte o conteúdo recebido em String e retorna para o método
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			data = reader.readLine().toString();
			reader.close();

		} catch (Exception e) {
			data = "";
		}

		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		if (Util.verificarInternet(context)) {
			if (result != null) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					// Returning here skips both saving the group and opening the screen.
					return;
				}

				UnileverDAO dao = new UnileverDAO(context);
				// This local gp shadows the field, so the group given to the constructor is not
				// used below.
				Grupo gp = new Grupo();

				try {
					gp.setIdGrupo(new BigDecimal(jo.getString("IDGrupoRecado")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The owner comes from the logged-in user, not from the reply.
				gp.setIdUsuario(us.getIdLogin());
				try {
					gp.setDescricao(jo.getString("Nome"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// QtdeAvisos and Administrador arrive as strings and are parsed to integers,
					// e.g. "3" gives 3; a non-numeric value leaves the field unset.
					gp.setQtdAviso(Integer.valueOf(jo.getString("QtdeAvisos")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					gp.setTipoGrupo(jo.getString("TipoGrupo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					gp.setAdministrador(Integer.valueOf(jo
							.getString("Administrador")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A newly created group starts as unread.
				gp.setLido(0);

				// The isGrupo check keeps a second insert of the same group from adding a
				// duplicate row.
				if (!dao.isGrupo(gp))
					dao.insereGrupo(gp);
				dao.close();

				Intent iFlDetalha = new Intent(context,
						ComentarioActivity.class);

				iFlDetalha.putExtra("gp", gp);
				iFlDetalha.putExtra("tipo", 1);
				iFlDetalha.putExtra("ehConversa", ehConversa);
				iFlDetalha.putExtra("us", us);
				// CLEAR_TOP removes activities above an existing comment screen, and NEW_TASK
				// allows starting it from a context that is not an Activity.
				iFlDetalha.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				iFlDetalha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(iFlDetalha);
			}
		} else {
			Toast.makeText(context, "Sem conexão a INTERNET",
					Toast.LENGTH_SHORT).show();
		}
	}

}
