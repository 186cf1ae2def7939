/*
 * Fetches a URL on a background thread and passes the first line of the response to an
 * upload-completion listener.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.syteto.entidade.OnUploadCompleted;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class GetDadosUsuarioGrupo extends AsyncTask<Object, Object, String> {

	private Context context;
	private String wsUrl;
	private OnUploadCompleted listener;

	public GetDadosUsuarioGrupo(Context context, String wsUrl,
			OnUploadCompleted listener) {
		this.context = context;
		this.wsUrl = wsUrl;
		this.listener = listener;
	}

	/**
	 * Only the first line is read. Any failure, including an empty body where readLine returns
	 * null, is swallowed and yields null.
	 */
	protected String doInBackground(Object... params) {
		String data = null;
		try {
			URL url = new URL(wsUrl);
			URLConnection con = url.openConnection();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(con.getInputStream()));

			data = reader.readLine().toString();
			reader.close();
		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * The listener is called with null on failure, so it must handle that value.
	 */
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onTaskCompleted(result);
		}
	}

}
