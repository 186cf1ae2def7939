/*
 * Fetches a user list from the caller's URL on a background thread. On the UI thread it turns each
 * JSON entry with IDUsuario and Nome into a UsuarioLista and hands the whole list to the listener.
 * Nothing is written to the database. The listener is called whenever it is non-null, with an
 * empty list when offline or when the request failed, and with the entries parsed so far if
 * parsing fails partway.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.entidade.OnUsuarioTaskCompleted;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaUsuarioTarefa extends AsyncTask<Object, Object, String> {
	
	private final Context context;
	private final String wsUrl;
	ProgressDialog mDialog;
	private String jsonConversaAdd;	
	/**
	 * Reassigned on every loop pass, so afterwards it holds the last parsed entry.
	 */
	private UsuarioLista uslt;
	
	private OnUsuarioTaskCompleted listener;
	
	public ListaUsuarioTarefa(Context ctx, String wsUrl, OnUsuarioTaskCompleted listener){
		this.wsUrl   = wsUrl;
		this.context = ctx;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// This stays null if the post throws, which makes onPostExecute show the toast and deliver
		// an empty list.
		String jsonUsuario = null;

		try {

			WebClient client = new WebClient(wsUrl);
			jsonUsuario = client.post();				

		} catch (Exception e) {
			
		}

		return jsonUsuario;
	}

	@Override
	protected void onPostExecute(String result) {
		
		// The list is created before the try, so the listener still receives it after a
		// JSONException.
		List<UsuarioLista> lt = new ArrayList<>();
		
		try {
			if (Util.verificarInternet(this.context)) {
				if(result != null){
					JSONArray jUsuario = new JSONArray(result);
					
					for(int i = 0; i < jUsuario.length(); i++){
					
						JSONObject dados = jUsuario.getJSONObject(i);

						uslt = new UsuarioLista();
						uslt.setIdUsuario(new BigDecimal(dados.getString("IDUsuario")));
						uslt.setDescricao(dados.getString("Nome"));

						lt.add(uslt);
					}
					
				}else{
					// This toast appears only when the connectivity check passes but no response
					// arrived.
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
		
		}
		
		// The listener is called on every path, including offline and after a parse failure.
		if(this.listener != null) {
        	this.listener.onUsuarioTaskCompleted(lt);
        }
	}
    
}
