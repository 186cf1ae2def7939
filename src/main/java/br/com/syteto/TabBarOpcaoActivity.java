/*
 * Shows Recados, Grupos and Portal as action bar tabs, but each selection starts a separate
 * activity instead of embedding it, passing the "us" user along. The selected tab index is saved
 * and restored across recreation. The Back and Menu keys are swallowed.
 */
package br.com.syteto;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

public class TabBarOpcaoActivity extends Activity {
	private static final String TAB_KEY_INDEX = "tab_key";
	private Usuario us;

	@Override
	public void onBackPressed() {
		// Nao permite voltar
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// The menu key is consumed, so it never opens an options menu; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_bar_opcao);

		Util.clearNotifications(getApplicationContext());

		us = (Usuario) getIntent().getSerializableExtra("us");

		Intent itRecado = new Intent().setClass(this, RecadoActivity.class);
		itRecado.putExtra("us", us);
		Intent itGrupo = new Intent().setClass(this, GrupoActivity.class);
		itGrupo.putExtra("us", us);
		Intent itPortal = new Intent().setClass(this, PortalActivity.class);
		itPortal.putExtra("us", us);
		// // instantiate tab bar
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// // finish instantiate tab bar
		// cada aba abre a sua tela
		final Intent[] abas = { itRecado, itGrupo, itPortal };
		ActionBar.TabListener ouvinte = new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				startActivity(abas[tab.getPosition()]);
			}
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		ActionBar.Tab tRecado = bar.newTab().setText("Recados").setTag(us).setTabListener(ouvinte);
		ActionBar.Tab tGrupo = bar.newTab().setText("Grupos").setTag(us).setTabListener(ouvinte);
		ActionBar.Tab tPortal = bar.newTab().setText("Portal").setTag(us).setTabListener(ouvinte);

		new RecadoActivity();
		new GrupoActivity();
		new PortalActivity();
		// Adding the first tab to an empty bar selects it, which fires onTabSelected and starts
		// RecadoActivity right away.
		bar.addTab(tRecado);
		bar.addTab(tGrupo);
		bar.addTab(tPortal);

		// restaura a aba selecionada anteriormente
		if (savedInstanceState != null) {
			bar.setSelectedNavigationItem(savedInstanceState.getInt(
					TAB_KEY_INDEX, 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAB_KEY_INDEX, getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;

		switch (item.getItemId()) {
		case R.id.iSair: {
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}

		// Both add actions open FiltroActivity with the user; ehConversa is 0 for a group and 1
		// for a conversation.
		case R.id.iGrupoAdd: {
			Intent imGp = new Intent(this, FiltroActivity.class);
			imGp.putExtra("ehConversa", 0);
			imGp.putExtra("us", us);
			startActivity(imGp);
			break;
		}

		case R.id.iConversaAdd: {

			Intent iMCm = new Intent(this, FiltroActivity.class);
			iMCm.putExtra("ehConversa", 1);
			iMCm.putExtra("us", us);
			startActivity(iMCm);
			break;
		}

		default:
			b = super.onOptionsItemSelected(item);
			break;
		}

		return b;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// N usar o Inflate para adicionar o menu
		return true;
	}

}
