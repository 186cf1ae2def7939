/*
 * Synchronizes message groups and their comments into the local database. doInBackground posts to
 * the caller's URL. onPostExecute, on the UI thread, parses the groups and inserts the new ones.
 * For each group it builds a second URL from the user id, the group id and the id of the
 * Comentario returned by getUltimoAux. It posts that request right there and inserts the comments
 * not yet stored. A non-cancelable dialog covers the whole sync and is closed at the end.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Recado;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecadoTarefa extends AsyncTask<Object, Object, String> {
	
	private final String wsUrl;
	private final Context context;
	ProgressDialog mDialog;
	/**
	 * Set by the caller; it is stored on every Recado and sent as idusuario in every comment
	 * request.
	 */
	private final BigDecimal idUsuario;
	private String jsonGrupo;
	private String jsonComentarioGrupo;
	
	public RecadoTarefa(Context context, String wsUrl, BigDecimal idUsuario){
		this.wsUrl   = wsUrl;
		this.context = context;
		this.idUsuario = idUsuario;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Carregando...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		String jsonGrupo = null;

		try {

			WebClient client = new WebClient(wsUrl);
			jsonGrupo = client.post();  
			
			// The field keeps the same response that is returned to onPostExecute.
			this.jsonGrupo = jsonGrupo;

		} catch (Exception e) {

		}

		return jsonGrupo;
	}

	@Override
	protected void onPostExecute(String result) {
		
		try {
			
			if (Util.verificarInternet(this.context)) {
				
				if(result != null){
					UnileverDAO dao = new UnileverDAO(this.context);
					
			//Recuperando a lista de recados
					JSONArray recados = new JSONArray(result);
					
			//Percorrer a lista de recados
					for(int i = 0; i < recados.length(); i++){
						JSONObject dados = recados.getJSONObject(i);
						Recado rc = new Recado();
						
						// The IDGrupoRecado value becomes the Recado id and is later reused as the
						// group id of each comment.
						rc.setIdRecado(new BigDecimal(dados.getString("IDGrupoRecado")));
						rc.setIdUsuario(idUsuario);
						rc.setDescricao(dados.getString("Nome"));
						rc.setQtdAviso(Integer.valueOf(dados.getString("QtdeAvisos")));
						rc.setAdministrador(Integer.valueOf(dados.getString("Administrador")));
						rc.setLido(0);		
						
						// New groups are inserted; groups already stored still get their comments
						// fetched below.
						if(!dao.isRecado(rc)){
							dao.insereRecado(rc);
						}
					
					try {				
						
						// Permite a chamada de rede na thread principal
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						// The comment request runs inside onPostExecute, which is on the main
						// thread, where the default thread policy can reject network calls.
						StrictMode.setThreadPolicy(policy);
						
						Log.i("getIdGrupo: " + rc.getIdRecado(), "getIdGrupo: " + rc.getIdRecado());
						Comentario ultimoRecado = dao.getUltimoAux(rc.getIdRecado());
				
        			
						 // For example, user 7, group 15 and a stored comment id of 120 give
						 // idusuario=7&idgrupo=15&lastid=120.
						 String urlComentario = "https://www.recados-app.example/viurecado/service.svc/viurecado/comentario/select?idusuario=" + idUsuario + "&idgrupo=" + rc.getIdRecado() + "&lastid=" + ultimoRecado.getIdComentario();  
					 
						 WebClient client  = new WebClient(urlComentario);
						 jsonComentarioGrupo = client.post();
						 
						 Log.i("urlComentario: " + urlComentario, "urlComentario: " + urlComentario);
						 
						 // A JSONException here is not among the inner catches, so it jumps to the
						 // outer catch and skips the remaining groups.
						 JSONArray comentarios = new JSONArray(jsonComentarioGrupo);
						 
						 for(int c = 0; c < comentarios.length(); c++){
							 JSONObject dadosCm = comentarios.getJSONObject(c);
							 Comentario cm = new Comentario();
							 
							 cm.setIdComentario(new BigDecimal(dadosCm.getString("IDRecado")));
							 cm.setIdGrupo(rc.getIdRecado());  
							 cm.setComentario(dadosCm.getString("Descricao"));
							 cm.setAutor(dadosCm.getString("Autor"));
							 // The boolean PodeAlterar is stored as 1 or 0.
							 cm.setPodePostar(dadosCm.getBoolean("PodeAlterar") ? 1 : 0);
							 
							 String path = "https://www.recados-app.example/images/perfil/";
							 // The photo URL is the fixed path, plus the name processed by
							 // Util.trataImagem, plus a fixed height query.
							 String urlFoto = path + Util.trataImagem(dadosCm.getString("Foto"))+ "?h=60";
							 cm.setNomeFoto(urlFoto);
							
							 cm.setDtComentario(Util.TransformaData(dadosCm.getString("PrettyDate")));
							 
							 // Every comment saved by this sync gets type 1.
							 cm.setTipo(1);
							 
							 // Comments already stored are skipped, so a repeated sync inserts
							 // only new ones.
							 if(!dao.isComentario(cm)){
								 dao.insereComentario(cm);
							 }
											 
						 }
						 				
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				}
					
				}else{
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This runs after the outer try, so the dialog also closes on the offline and JSON-failure
		// paths.
		mDialog.dismiss();		
	}
}
