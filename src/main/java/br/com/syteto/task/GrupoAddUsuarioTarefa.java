/*
 * Calls a URL that adds users to an existing group, then reopens the comment screen for that group
 * when the call returned anything. The conversation flag, user, group and type given to the
 * constructor are passed on unchanged to ComentarioActivity.
 */
package br.com.syteto.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.ComentarioActivity;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

public class GrupoAddUsuarioTarefa extends AsyncTask<Object, Object, String> {

	private final Context context;
	private final String wsURL;
	private final BigDecimal idUsuario;
	private final String idsUsuarios;
	private final int ehConversa;
	private final Usuario us;
	private final Grupo gp;
	private final int tipo;

	public GrupoAddUsuarioTarefa(Context context, String wsUrl,
			BigDecimal idUsuario, String idsUsuarios, int ehConversa,
			Usuario us, Grupo gp, int tipo) {
		super();
		this.context = context;
		this.wsURL = wsUrl;
		this.idUsuario = idUsuario;
		this.idsUsuarios = idsUsuarios;
		this.ehConversa = ehConversa;
		this.us = us;
		this.gp = gp;
		this.tipo = tipo;
	}

	/**
	 * Returns the first response line, or null on any failure; here null marks failure, whereas
	 * group creation uses an empty string.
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
		// Any non-null reply counts as success, even an empty line. The reply is not read
		// otherwise, and the group passed in is shown as it was.
		if (Util.verificarInternet(context)) {
			if (result != null) {
				Intent iFlDetalha = new Intent(context,
						ComentarioActivity.class);
				iFlDetalha.putExtra("ehConversa", ehConversa);
				iFlDetalha.putExtra("us", us);
				iFlDetalha.putExtra("gp", gp);
				iFlDetalha.putExtra("tipo", tipo);
				context.startActivity(iFlDetalha);
			}
		} else {
			Toast.makeText(context, "Sem conexão a INTERNET",
					Toast.LENGTH_SHORT).show();
		}

	}

}
