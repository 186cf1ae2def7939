/*
 * Shows a blocking progress dialog, downloads the segment list on a background thread, and then,
 * on the UI thread, stores each Key/Value entry as a Segmento the database does not yet hold. The
 * dialog is dismissed at the end of onPostExecute, after a successful or a failed parse.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentoTarefa extends AsyncTask<Object, Object, String> {
	
	private final String wsUrl;
	private final Context context;
	ProgressDialog mDialog;
	
	public SegmentoTarefa(Context context, String wsUrl){
		this.wsUrl   = wsUrl;
		this.context = context;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Non-cancelable and created on the UI thread; only onPostExecute dismisses it.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Carregando...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// This stays null if the post throws, which makes onPostExecute show the no-connection
		// toast.
		String jsonSegmento = null;

		try {

			WebClient client = new WebClient(wsUrl);
			jsonSegmento = client.post();

		} catch (Exception e) {
			
		}

		return jsonSegmento;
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
						Segmento sg = new Segmento();
						
						// Key becomes the numeric segment id and Value its description; a missing
						// key throws JSONException and ends the loop.
						sg.setIdSegmento(new BigDecimal(dados.getString("Key")));
						sg.setDescricao(dados.getString("Value"));
						
						// Segments already stored are skipped, so repeated runs insert only new
						// ones.
						if(!dao.isSegmento(sg)){
							dao.insereSegmento(sg);
						}

					}
					
				}else{
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This runs after the try, so the dialog closes also when offline or after a
		// JSONException.
		mDialog.dismiss();
	}
}
