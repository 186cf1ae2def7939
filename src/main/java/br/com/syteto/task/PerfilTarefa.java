/*
 * Shows a blocking "Carregando..." dialog, fetches the profile list on a background thread, and
 * then, on the UI thread, stores each Key/Value entry as a Perfil the database does not yet hold.
 * The dialog is dismissed at the end of onPostExecute on every path that reaches that line.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilTarefa extends AsyncTask<Object, Object, String> {
	
	private final Context context;
	private final String wsUrl;
	ProgressDialog mDialog;
	
	public PerfilTarefa(Context ctx, String wsUrl){
		this.context   = ctx;
		this.wsUrl 	   = wsUrl;
		
		Log.i("wsUrl: " + wsUrl, "wsUrl: " + wsUrl);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Created on the UI thread in onPreExecute and made non-cancelable, so the user waits
		// until onPostExecute dismisses it.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Carregando...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// This stays null when the post throws, which leads to the no-connection toast.
		String jsonPerfil = null;

		try {

			WebClient client = new WebClient(wsUrl);
			jsonPerfil = client.post();

		} catch (Exception e) {
			
		}

		return jsonPerfil;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			
			if (Util.verificarInternet(this.context)) {
				
				if(result != null){
					UnileverDAO dao = new UnileverDAO(this.context);
					JSONArray perfis = new JSONArray(result);  
					
					for(int i = 0; i < perfis.length(); i++){
						JSONObject dados = perfis.getJSONObject(i);
						Perfil pf = new Perfil();
						
						// Key is parsed as the numeric id and Value is stored as the description.
						pf.setIdPerfil(new BigDecimal(dados.getString("Key")));
						pf.setDescricao(dados.getString("Value"));
						// Existing profiles are skipped, so repeating the task adds only new keys.
						if(!dao.isPerfil(pf)){
							dao.inserePerfil(pf);
						}
					}
					dao.close();
					
				}else{
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This sits after the try, so the dialog closes also when offline or after a
		// JSONException.
		mDialog.dismiss();
	}
}
