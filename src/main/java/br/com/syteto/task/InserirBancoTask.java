/*
 * Seeds the local database with five fixed filter categories, ids 0 to 4, and inserts only those
 * the DAO does not already report. All of this runs synchronously in the constructor on the
 * caller's thread. The background step returns null, and onPostExecute only calls
 * Util.verificarInternet with the saved context.
 */
package br.com.syteto.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.util.Util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class InserirBancoTask extends AsyncTask<Object, Object, String> {

	private final Context context;
	private List<Filtro> fl;
	
	public InserirBancoTask(Context context){
		this.context   = context;

        Filtro fl1 = new Filtro();
        fl1.setIdFiltro(new BigDecimal(0));
        fl1.setDescricao("Perfis");

        Filtro fl2 = new Filtro();
        fl2.setIdFiltro(new BigDecimal(1));
        fl2.setDescricao("Regiões");

        Filtro fl3 = new Filtro();
        fl3.setIdFiltro(new BigDecimal(2));
        fl3.setDescricao("AEs");

        Filtro fl4 = new Filtro();
        fl4.setIdFiltro(new BigDecimal(3));
        fl4.setDescricao("Segmentos");

        Filtro fl5 = new Filtro();
        fl5.setIdFiltro(new BigDecimal(4));
        fl5.setDescricao("Programas");

        // Arrays.asList gives a fixed-size list, in the same order as the ids 0 to 4.
        this.fl = Arrays.asList(fl1,fl2,fl3,fl4,fl5);

        UnileverDAO dao = new UnileverDAO(context);
        for (int i = 0; i < fl.size(); i++) {
            // Because of the isFiltro check, building this task again inserts nothing new.
            if (!dao.isFiltro(fl.get(i))) {
                dao.insereFiltro(fl.get(i));
            }
        }
        dao.close();
	}

	@Override
	protected String doInBackground(Object... params) {

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The boolean result of the connectivity check is ignored.
		Util.verificarInternet(this.context);
	}
}
