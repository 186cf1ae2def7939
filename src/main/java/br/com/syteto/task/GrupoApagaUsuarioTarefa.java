/*
 * Calls a URL that removes a user from a group. It reports 1 to the listener when a response line
 * came back and 0 when the request failed.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.syteto.entidade.OnTaskCompleted;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class GrupoApagaUsuarioTarefa extends AsyncTask<Object, Object, String> {

	Context context;
	String wsURL;
	private OnTaskCompleted listener;

	public GrupoApagaUsuarioTarefa(Context context, String wsUrl,
			OnTaskCompleted listener) {
		super();
		this.context = context;
		this.wsURL = wsUrl;
		this.listener = listener;
	}

	/**
	 * A null return, caused by any exception or an empty body, is what onPostExecute treats as
	 * failure.
	 */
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

		if (listener != null) {
			listener.onTaskCompleted(result != null ? 1 : 0);
		}
		super.onPostExecute(result);
	}
}
