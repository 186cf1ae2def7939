/*
 * Posts to a web service under a blocking progress dialog, then stores each returned key/value
 * pair as a new AEs record in the local database. AsyncTask runs onPreExecute and onPostExecute on
 * the UI thread around doInBackground, so the dialog shown first is the one dismissed at the end.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.AEs;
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
public class AEsTarefa extends AsyncTask<Object, Object, String> {
	private final String wsUrl;
	private final Context context;
	ProgressDialog mDialog;

	/**
	 * Construtor da tarefa de sincronismo
	 * 
	 * @param context
	 *            contexto usado para o diálogo e o banco de dados
	 * @param wsUrl
	 *            URL do Web Service para leitura de dados
	 */
	public AEsTarefa(Context context, String wsUrl) {
		this.wsUrl = wsUrl;
		this.context = context;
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
	protected String doInBackground(Object... arg0) {
		String arquivo = null;
		// Any failure in the request is swallowed and leaves the result null, which onPostExecute
		// reports as no connection.
		try {
			WebClient web = new WebClient(wsUrl);
			arquivo = web.post();
		} catch (Exception e) {

		}
		return arquivo;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
				if(Util.verificarInternet(context)){					
					if (result != null) {
						UnileverDAO dao=new UnileverDAO(context);
						JSONArray ja = new JSONArray(result);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject dados = ja.getJSONObject(i);
							AEs aes = new AEs();
							// Key becomes the numeric ID and Value the description; the isAEs
							// check skips rows already stored, so repeating the sync adds only new
							// ones.
							aes.setIdAEs(new BigDecimal(dados.getString("Key")));
							aes.setDescricao(dados.getString("Value"));
							if (!dao.isAEs(aes)) dao.insereAEs(aes);
						}
					}else{
						Toast.makeText(context, "Sem conexão a INTERNET",0).show();
					}
				}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed after the JSON catch so the dialog also closes when the reply cannot be parsed.
		mDialog.dismiss();
	}
}
