/*
 * Calls a group-creation URL and, when the call answers with the new group's id, stores that group
 * locally as administered by the current user. It then opens the comment screen for the group.
 * doInBackground returns the first response line, or an empty string on any failure. onPostExecute
 * checks connectivity, builds and stores the Grupo, and starts ComentarioActivity with the
 * conversation flag, user, group and type given to the constructor.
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

public class GrupoAddTarefa extends AsyncTask<Object, Object, String> {

	private final Context context;
	private final String wsURL;
	private final BigDecimal idUsuario;
	/**
	 * Becomes the description of the newly created group.
	 */
	private final String comentario;
	private int ehConversa;
	private Usuario us;
	private Grupo gp;
	private int tipo;
	private String visibilidadePerfil;
	private String visibilidadeRegiao;
	private String visibilidadeAEs;
	private String visibilidadeSegmento;
	private String visibilidadePrograma;
	private String visibilidadeUsuario;
	private String jsonGrupo;

	public GrupoAddTarefa(Context context, String wsUrl,
			BigDecimal idUsuario, String comentario, int ehConversa, Usuario us,
			Grupo gp, int tipo, String visibilidadePerfil,
			String visibilidadeRegiao, String visibilidadeAEs,
			String visibilidadeSegmento, String visibilidadePrograma,
			String visibilidadeUsuario) {
		super();
		this.wsURL = wsUrl;
		this.context = context;
		this.idUsuario = idUsuario;
		this.comentario = comentario;
		this.ehConversa = ehConversa;
		this.us = us;
		this.gp = gp;
		this.tipo = tipo;
		this.visibilidadePerfil = visibilidadePerfil;
		this.visibilidadeRegiao = visibilidadeRegiao;
		this.visibilidadeAEs = visibilidadeAEs;
		this.visibilidadeSegmento = visibilidadeSegmento;
		this.visibilidadePrograma = visibilidadePrograma;
		this.visibilidadeUsuario = visibilidadeUsuario;
	}

	/**
	 * Only the first line of the body is returned, unchanged; for example, "57".
	 */
	protected String doInBackground(Object... params) {
		String data = "";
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

		// Connectivity is checked after the request has already run; when offline, a toast is
		// shown and nothing is stored or opened, even if the call returned an id.
		if (Util.verificarInternet(context)) {
			// resposta vazia indica falha na chamada ao serviço
			if (result != null && result.length() > 0) {
				UnileverDAO dao = new UnileverDAO(context);
				Grupo gp = new Grupo();
				// The response must be a plain number: a body of "57" becomes group 57, while
				// other text throws NumberFormatException on the UI thread.
				gp.setIdGrupo(new BigDecimal(result));
				gp.setIdUsuario(idUsuario);
				gp.setDescricao(comentario);
				gp.setQtdAviso(0);
				// The creator is stored as administrator (1) of a group of type G with zero
				// notices, marked unread.
				gp.setTipoGrupo("G");
				gp.setAdministrador(1);
				gp.setLido(0);
				if (!dao.isGrupo(gp))
					dao.insereGrupo(gp);
				// Passing the Usuario and Grupo objects as extras requires both to be Serializable
				// or Parcelable.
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
