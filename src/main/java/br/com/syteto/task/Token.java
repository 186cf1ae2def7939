/*
 * Calls the login web service off the UI thread and, when the JSON reply says the user is
 * authenticated, opens the integrated web login in a browser and reports 1 to the callback. The
 * constructor keeps the password and date from the passed Usuario because onPostExecute builds a
 * new Usuario from the reply and restores only those two fields from the saved copies. The
 * progress dialog opened in onPreExecute is dismissed at the end of onPostExecute on every path.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Urls;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class Token extends AsyncTask<String, Object, String> {
	
	OnTaskCompleted callback;
	private final Context context; 
	private final String wsURL;	
	private String senha;
	private Timestamp dt;
	private Usuario us;
	ProgressDialog mDialog;
	
	public Token(Context context, String wsURL, Usuario us, OnTaskCompleted p)  {  
    	this.context = context;
    	this.wsURL = wsURL;
    	this.senha = us.getSenha();
    	this.dt = us.getDtAtual();
    	this.us = us;
    	this.callback = p;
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
    protected String doInBackground(String... params) {  
    	String s;
    	try{        		 	             
           	s = new WebClient(wsURL).post();
    	} catch (Exception e){    		
    		Log.i("erro  " + e.getMessage(), "erro " + e.getMessage());
    		// On failure the exception message becomes the result, so onPostExecute tries to parse
    		// it as JSON and a non-JSON message ends in the JSONException branch; a null message
    		// skips parsing entirely.
    		s = e.getMessage();
    	}
       return s;  
    }  
   
    @Override  
    protected void onPostExecute(String result) {
    	
    	if(result != null){
    		
    		Log.i("Entrou", "Entrou");
    		
    		try {
    			
				JSONObject jo = new JSONObject(result);				
				
				// Boolean.valueOf is true only for "true" in any letter case, so a reply of "1" or
				// "S" counts as not authenticated and nothing else happens.
				Boolean estaAutenticado = Boolean.valueOf(jo.getString("Autenticado").toString());
				Usuario us = new Usuario();
				
				if(estaAutenticado) {
					
					us.setIdLogin(new BigDecimal(jo.getString("IDUsuario")));
					
					// Base 64 Decode
					 byte[] data = Base64.decode(jo.getString("Login"), Base64.NO_WRAP);
					 String login = "";
					 try {
						 login = new String(data, "UTF-8");
			         } 
			         catch (Exception e) {
			             
			         }
			        					
					us.setLogin(login);
					us.setSenha(senha);
					us.setToken(jo.getString("Token"));
					us.setIsAutenticado(estaAutenticado == true ? "S" : "N");
					us.setDtAtual(dt);  
					
					String URL = Urls.LOGIN_INTEGRATED_URL+Uri.encode(us.getLogin())+"&token="+Uri.encode(us.getToken());
					Uri uri = Uri.parse(URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);					
					context.startActivity(intent);

					if (callback != null)
						callback.onTaskCompleted(1);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		super.onPostExecute(result);
    	}
    	mDialog.dismiss();
    }  
}
