/*
 * Posts a new comment to the web service in the background, then stores the comment the server
 * echoes back in the local database. The reply is one JSON object whose fields fill a Comentario
 * tied to the constructor's idGrupo, with a profile photo URL built from its Foto field. The
 * listener, when set, receives 1 and the raw reply text unless the reply fails to parse.
 */
package br.com.syteto.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.syteto.ComentarioActivity;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.onTaskCompletedDouble;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa utilizada para obter dados do Web Service e sincronizar
 * 
 */
public class ComentarioAddTarefa extends AsyncTask<Object, Object, String> {
	private final String wsUrl;
	private final Context context;
	private final BigDecimal idUsuario;
	private final BigDecimal idGrupo;
	private final String comentario;
	private onTaskCompletedDouble listener;
	private int ehConversa;
	private Usuario us;
	private Grupo gp;
	private int tipo;

	private String jsonGrupo;

	public ComentarioAddTarefa(Context context, String wsUrl,
			BigDecimal idUsuario, BigDecimal idGrupo, String comentario,
			int ehConversa, Usuario us, Grupo gp, int tipo,
			onTaskCompletedDouble listener) {
		this.wsUrl = wsUrl;
		this.context = context;
		this.idUsuario = idUsuario;
		this.idGrupo = idGrupo;
		this.comentario = comentario;
		this.ehConversa = ehConversa;
		this.us = us;
		this.gp = gp;
		this.tipo = tipo;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String arquivo = null;
		
		try {
			WebClient web = new WebClient(wsUrl);
			arquivo = web.post();
			// jsonGrupo keeps a copy of the reply; on failure the result stays null and nothing is
			// stored.
			jsonGrupo = arquivo;
		} catch (Exception e) {
		}
		return arquivo;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (Util.verificarInternet(context)) {
				if (result != null) {
					UnileverDAO dao = new UnileverDAO(context);
					JSONObject jo = new JSONObject(result);
					Comentario cm = new Comentario();

					cm.setIdComentario(new BigDecimal(jo.getString("ID")));
					cm.setIdGrupo(idGrupo);
					cm.setComentario(jo.getString("Comentario"));
					cm.setAutor(jo.getString("Autor"));
					// PodeAlterar maps to 1 or 0, and the type is fixed at 1 for every comment
					// saved here.
					cm.setPodePostar(jo.getBoolean("PodeAlterar") ? 1 : 0);
					cm.setDtComentario(Util.TransformaData(jo
							.getString("PrettyDate")));
					cm.setTipo(1);
					// The image name goes through Util.trataImagem and gets a fixed height
					// parameter of 60.
					String urlFoto = "https://www.servico-recados.example/images/perfil/"
							+ Util.trataImagem(jo.getString("Foto"))
							+ "?h=60";
					Log.i("urlFoto " + urlFoto, "urlFoto " + urlFoto);
					cm.setNomeFoto(urlFoto);
					cm.setUserId(jo.getString("IDUsuario"));
					// Saved only when isComentario finds no match, so a repeated reply adds no
					// duplicate row.
					if (!dao.isComentario(cm))
						dao.insereComentario(cm);
					dao.close();

					Intent iFlDetalha = new Intent(context,
							ComentarioActivity.class);

					iFlDetalha.putExtra("ehConversa", ehConversa);
					iFlDetalha.putExtra("us", us);
					iFlDetalha.putExtra("gp", gp);
					iFlDetalha.putExtra("tipo", tipo);

				}
				

			} else {
				Toast.makeText(context, "Sem conexão a INTERNET",
						Toast.LENGTH_SHORT).show();
			}
			
			// Also reached without internet or with a null result, so the listener can receive
			// null as its second argument.
			if(listener!=null)
				listener.onTaskCompleted(1, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
