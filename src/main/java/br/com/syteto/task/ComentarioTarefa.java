/*
 * Fetches the comment list for a group from the web service and stores any comments not yet in the
 * local database. The reply is a JSON array; each item fills a Comentario linked to the idGrupo
 * given to the constructor, not to a group read from the reply.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefa utilizada para obter dados do Web Service e sincronizar
 * 
 */
public class ComentarioTarefa extends AsyncTask<Object, Object, String> {
	private final String wsUrl;
	private final Context context;
	private final BigDecimal idUsuario;
	private final BigDecimal idGrupo;
	private final String comentario;

	private String jsonGrupo;

	public ComentarioTarefa(Context context, String wsUrl,
			BigDecimal idUsuario, BigDecimal idGrupo, String comentario) {
		this.wsUrl = wsUrl;
		this.context = context;
		this.idUsuario = idUsuario;
		this.idGrupo = idGrupo;
		this.comentario = comentario;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String arquivo = null;
		try {
			// Errors leave the result null; jsonGrupo keeps the raw reply.
			WebClient web = new WebClient(wsUrl);
			arquivo = web.post();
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
					JSONArray ja = new JSONArray(result);
					// If a JSONException occurs partway through the list, the comments inserted
					// before it stay stored.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject dadosCm = ja.getJSONObject(i);
						Comentario cm = new Comentario();
						cm.setIdComentario(new BigDecimal(dadosCm
								.getString("ID")));
						// This list uses the keys IdUsuario and Descricao, unlike the
						// single-comment reply read in ComentarioAddTarefa.
						cm.setUserId(dadosCm.getString("IdUsuario"));
						cm.setIdGrupo(idGrupo);
						cm.setComentario(dadosCm.getString("Descricao"));
						cm.setAutor(dadosCm.getString("Autor"));								
						cm.setPodePostar(dadosCm.getBoolean("PodeAlterar") ? 1:0);
						cm.setDtComentario(Util.TransformaData(dadosCm
								.getString("PrettyDate")));
						cm.setTipo(1);
						// Same photo URL pattern as ComentarioAddTarefa: the processed image name
						// plus a height of 60.
						String urlFoto="https://www.servico-recados.example/images/perfil/"+Util.trataImagem(dadosCm.getString("Foto"))+"?h=60";
						cm.setNomeFoto(urlFoto);
						// Existing comments are skipped, so reloading the list only adds new ones.
						if (!dao.isComentario(cm))
							dao.insereComentario(cm);
					}
					dao.close();
				}
			
			} else {
				Toast.makeText(context, "Sem conexão a INTERNET",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
