/*
 * Shows a blocking progress dialog, downloads the program list on a background thread, and then,
 * on the UI thread, stores each Key/Value entry as a Programa the database does not yet hold. The
 * dialog is dismissed after parsing, whether parsing succeeded or not.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Programa;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramaTarefa extends AsyncTask<Object, Object, String> {
	
	private final String wsUrl;
	private final Context context;
	ProgressDialog mDialog;
	
	public ProgramaTarefa(Context context, String wsUrl){
		this.wsUrl   = wsUrl; 
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Non-cancelable, so the user cannot dismiss it; only onPostExecute does.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Carregando...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// This stays null if the post throws; onPostExecute then shows the no-connection toast.
		String jsonPrograma = null;

		try {

			WebClient client = new WebClient(wsUrl);
			jsonPrograma = client.post();

		} catch (Exception e) {
			
		}

		return jsonPrograma;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			
			if (Util.verificarInternet(this.context)) {
				
				if(result != null){
					UnileverDAO dao = new UnileverDAO(this.context);
					JSONArray programas = new JSONArray(result);
					
					for(int i = 0; i < programas.length(); i++){
						JSONObject dados = programas.getJSONObject(i);
						Programa pg = new Programa();
						
						// Key must be numeric for the BigDecimal id, and Value becomes the
						// description.
						pg.setIdPrograma(new BigDecimal(dados.getString("Key")));
						pg.setDescricao(dados.getString("Value"));
						
						// Programs already stored are skipped, which keeps repeated runs from
						// adding duplicates.
						if(!dao.isPrograma(pg)){
							dao.inserePrograma(pg);
						}

					}
					
				}else{
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This is reached after the try, so the dialog also closes when the connectivity check
		// fails or parsing throws JSONException.
		mDialog.dismiss();
	}
}
