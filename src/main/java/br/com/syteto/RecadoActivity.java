/*
 * Lists stored messages and opens a tapped one in ComentarioActivity. listRecado reloads the list
 * from the local DAO on every onResume, so a message marked read here shows its new state on
 * return. A tap marks the message read, saves it, and passes the user, the message, tipo 3 and
 * ehConversa 0 to ComentarioActivity.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.syteto.adapter.ListaRecadoAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.util.List;

public class RecadoActivity extends Activity {

	private Recado rc;
	private Usuario us;
	private ListView lvRecado;

	/**
	 * The empty override means the back key never leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recado);
		Util.clearNotifications(getApplicationContext());
		us = (Usuario) this.getIntent().getSerializableExtra("us");
		lvRecado = (ListView) findViewById(R.id.lvRecado);

		lvRecado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pai, View v, int pos, long id) {

				Intent iCm = new Intent(RecadoActivity.this,
						ComentarioActivity.class);
				// The clicked Recado comes from the adapter, so it is the same object shown in
				// that row.
				rc = (Recado) pai.getItemAtPosition(pos);

				UnileverDAO dao = new UnileverDAO(RecadoActivity.this);
				rc.setLido(1);
				dao.atualizaRecado(rc);
				// Each DAO is closed right after its single use, here and in listRecado.
				dao.close();

				iCm.putExtra("us", us);
				iCm.putExtra("rc", rc);
				iCm.putExtra("tipo", 3);
				iCm.putExtra("ehConversa", 0);
				startActivity(iCm);
			}
		});
		registerForContextMenu(lvRecado);
	}

	@Override
	public void onResume() {
		super.onResume();
		listRecado();
	}

	private void listRecado() {
		UnileverDAO dao = new UnileverDAO(this);
		List<Recado> lista = dao.getRecado();
		dao.close();

		ListaRecadoAdapter adp = new ListaRecadoAdapter(this, lista);

		lvRecado.setAdapter(adp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
