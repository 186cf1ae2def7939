/*
 * Opens a delete endpoint and, if the server answered, removes the comment from the local
 * database. Only the first line of the response is read and its content is not inspected, so any
 * non-null line counts as success.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

/**
 * Tarefa utilizada para obter dados do Web Service e sincronizar
 * 
 */
public class ComentarioApagaTarefa extends AsyncTask<Object, Object, String> {
	private final String wsURL;
	private final Context context;
	private final BigDecimal idUsuario;
	private Comentario cm;

	public ComentarioApagaTarefa(Context context, String wsURL,
			BigDecimal idUsuario, Comentario cm) {
		this.wsURL = wsURL;
		this.context = context;
		this.idUsuario = idUsuario;
		this.cm = cm;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String data = null;
		try {
			// Faz conexão com o servidor
			URL url = new URL(wsURL);
			URLConnection con = url.openConnection();
			// Converte o conteúdo recebido em String e retorna para o método

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			// An empty body makes readLine return null; the exception from toString lands in the
			// catch and also yields null.
			data = reader.readLine().toString();
			reader.close();

		} catch (Exception e) {
			// A null result leaves the local comment in place.
			data = null;
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// The internet check comes after the request; with no connection only a toast is shown and
		// nothing is deleted.
		if (Util.verificarInternet(context)) {
			if (result != null) {

				UnileverDAO dao = new UnileverDAO(context);
				dao.apagaComentario(cm);
				dao.close();

			}
		} else {
			Toast.makeText(context, "Sem conexão a INTERNET",
					Toast.LENGTH_SHORT).show();
		}
	}
}
