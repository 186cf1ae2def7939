/*
 * Posts to a URL supplied by the caller on a background thread. On the UI thread it then parses
 * the response as Key/Value pairs and stores each pair not already present as a Perfil row. The
 * six id values passed to the constructor are only stored; the request depends on wsUrl alone.
 */
package br.com.syteto.task;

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

public class ListaUsuarioGrupoTarefa extends AsyncTask<Object, Object, String> {
	
	private final Context context;
	private final String wsUrl;
    private final int idUsuario;
    private final int idPerfil;
    private final int idRegiao;
    private final int idAEs;
    private final int idSegmento;
    private final int idPrograma;
	
	public ListaUsuarioGrupoTarefa(Context ctx, String wsUrl, int idUs, int idPfl, int idReg, int idAe, int idSeg, int idPrg){
		this.context   = ctx;
		this.wsUrl 	   = wsUrl;
		
		this.idUsuario  = idUs;
	    this.idPerfil   = idPfl;
	    this.idRegiao   = idReg;
	    this.idAEs 		= idAe;
	    this.idSegmento = idSeg;
	    this.idPrograma = idPrg;
	    
		
		Log.i("wsUrl: " + wsUrl, "wsUrl: " + wsUrl);
		
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// This stays null if the post throws, and onPostExecute then shows the no-connection
		// toast.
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
		try {
			
			// When verificarInternet returns false, nothing is stored and no toast appears.
			if (Util.verificarInternet(this.context)) {
				
				if(result != null){
					UnileverDAO dao = new UnileverDAO(this.context);
					JSONArray jUsuario = new JSONArray(result);
					
					for(int i = 0; i < jUsuario.length(); i++){
						JSONObject dados = jUsuario.getJSONObject(i);
						Perfil pf = new Perfil();
						
						// Key becomes the numeric profile id and Value its text; a missing key
						// throws JSONException, which is caught below and stops the loop.
						pf.setIdPerfil(new BigDecimal(dados.getString("Key")));
						pf.setDescricao(dados.getString("Value"));
						// Profiles already in the database are skipped, so repeated runs add only
						// new keys.
						if(!dao.isPerfil(pf)){
							dao.inserePerfil(pf);
						}
					}
					dao.close();
					
				}else{
					// A null result means the post threw or returned nothing while the
					// connectivity check passed.
					Toast.makeText(this.context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
}
