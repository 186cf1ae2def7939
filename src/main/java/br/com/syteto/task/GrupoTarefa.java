/*
 * Downloads the user's message groups from the web service and stores each group not yet in the
 * local database, then notifies a listener. The constructor reads the authenticated user and the
 * highest stored group id through the DAO and builds the request URL from them. doInBackground
 * posts to that URL, parses the JSON array and inserts the new groups. onPostExecute closes the
 * DAO that both phases share and reports completion.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.ws.WebClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrupoTarefa extends AsyncTask<Object, Object, Void> {
    
	private String urlGrupo;
    private OnTaskCompleted listener;
    private int idUsuario;
    /**
     * Opened in the constructor, used on the background thread and closed only in onPostExecute,
     * so it stays open for the task's whole run.
     */
    private UnileverDAO dao;

    public GrupoTarefa(Context context, OnTaskCompleted listener) {
        this.listener = listener;
        this.urlGrupo = "";
        
        dao = new UnileverDAO(context);

        Usuario us = dao.getUsuarioAutenticado();
        // The login id is converted through its string form, so a value that is not a plain
        // integer makes parseInt throw out of the constructor.
        idUsuario = Integer.parseInt(String.valueOf(us.getIdLogin()));

        //Recupera o último id do grupo para recuperar todos os grupos novos
        int idGrupo = 0;
        try {
            // If the lookup throws, idGrupo stays 0.
            idGrupo = dao.getUltimoIdGrupo();
        } catch (Exception e) {
        }

        // With idGrupo 0 the idgrupo parameter is left empty; for example, user 7 with last group
        // 15 gives idusuario=7&idgrupo=15.
        urlGrupo = "https://www.recados-app.example/viurecado/service.svc/conversa/select?idusuario=" + String.valueOf(idUsuario) + "&idgrupo="+ (idGrupo != 0 ? String.valueOf(idGrupo) : "");
    }

    @Override
    protected Void doInBackground(Object... arg0) {
 
        try {
            WebClient client = new WebClient(urlGrupo);
            String jsonRespota = client.post();

            JSONArray grupos = new JSONArray(jsonRespota);

            //Insere os grupos ainda não cadastrados
            for (int w = 0; w < grupos.length(); w++) {

                JSONObject dados = grupos.getJSONObject(w);
                Grupo gp = new Grupo();
                // Every field arrives as a string and is converted here; one bad value throws and
                // ends the loop, because the catch encloses the whole loop.
                gp.setIdGrupo(new BigDecimal(dados.getString("IDGrupoRecado")));
                gp.setIdUsuario(new BigDecimal(idUsuario));
                gp.setDescricao(dados.getString("Nome"));
                gp.setQtdAviso(Integer.valueOf(dados.getString("QtdeAvisos")));
                gp.setTipoGrupo(dados.getString("TipoGrupo"));
                gp.setAdministrador(Integer.valueOf(dados.getString("Administrador")));
                gp.setLido(0);
                
                // The isGrupo check keeps repeated runs from inserting the same group twice.
                if (!dao.isGrupo(gp)) { dao.insereGrupo(gp); }
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        dao.close();
        if (this.listener != null){
            // The listener always receives 1, because failures in doInBackground are swallowed
            // there.
            this.listener.onTaskCompleted(1);
        }
        super.onPostExecute(result);
    }
}
