/*
 * Calls a group-deletion URL and, on any non-null reply, deletes the group from the local
 * database. It then reports the outcome to the listener as 1 for success or 0 for failure.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

public class GrupoApagaTarefa extends AsyncTask<Object, Object, String> {

	private final Context context;
	private final String wsURL;
	private OnTaskCompleted listener;
	private Grupo gp;

	public GrupoApagaTarefa(Context context, String wsUrl,
			BigDecimal idUsuario, Grupo gp, OnTaskCompleted listener) {
		super();
		this.wsURL = wsUrl;
		this.context = context;
		this.listener = listener;
		this.gp = gp;
	}

	protected String doInBackground(Object... params) {
		String data = null;
		try {

			URL url = new URL(wsURL);
			URLConnection con = url.openConnection();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(con.getInputStream()));

			data = reader.readLine().toString();
			reader.close();
		} catch (Exception e) {
		}

		return data;
	}

	protected void onPostExecute(String result) {

		// The local row is removed only after the server call returned a line, so a failed request
		// leaves local data intact.
		if (result != null) {
			UnileverDAO dao = new UnileverDAO(context);
			dao.apagaGrupo(gp);
			dao.close();
		}

		if (listener != null) {
			listener.onTaskCompleted(result != null ? 1 : 0);
		}

	}

}
