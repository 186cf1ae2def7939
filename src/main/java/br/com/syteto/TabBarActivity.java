/*
 * Shows the user's main screen as three tabs, Recados, conversations and Portal, each embedding
 * another activity that gets the same Usuario from the "us" extra. The "tipo" extra picks the
 * starting tab. Every tab change rebuilds the options menu and title through createMenu. Choosing
 * the third tab starts a Token login task for the portal. Back moves the task to the background,
 * and Sair unsubscribes push, logs out and opens the login screen.
 */
package br.com.syteto;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.Token;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.parse.ParsePush;
import com.parse.ParseUser;

import java.net.URLEncoder;

public class TabBarActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	TabHost tabHost;
	// O menu do options menu (veja onCreateOptionsMenu)
	private Menu mOptionsMenu;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		createMenu(menu);
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		// Moves the whole task to the background instead of finishing, so the tabs and their
		// embedded activities stay alive.
		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			moveTaskToBack(true);

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private Usuario us;
	private int tipo;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Util.setActionBar("RECADOS", TabBarActivity.this);
		
		
		Util.clearNotifications(getApplicationContext());

		setContentView(R.layout.activity_tab_bar);
		
		
		
		ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage("Carregando...");
		mDialog.setCancelable(false);
		
		
		
		


		us = (Usuario) getIntent().getSerializableExtra("us");
		try {
			// A missing extra gives null, whose unboxing throws; the catch then picks 0, so no
			// "tipo" opens the Recados tab.
			tipo = (Integer) getIntent().getSerializableExtra("tipo");

		} catch (Exception ex) {
			tipo = 0;

		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		Intent intent = new Intent().setClass(this, ComentarioActivity.class);
		intent.putExtra("tipo", 3);
		intent.putExtra("ehConversa", 0);
		intent.putExtra("us", us);

		TabHost.TabSpec recadosspec = tabHost.newTabSpec("Recados");
		recadosspec.setIndicator("",
				getResources().getDrawable(R.drawable.recados_normal));
		recadosspec.setContent(intent);
		tabHost.addTab(recadosspec);

		intent = new Intent().setClass(this, GrupoActivity.class);
		intent.putExtra("us", us);

		TabHost.TabSpec spec2 = tabHost
				.newTabSpec("Second")
				.setIndicator("",
						getResources().getDrawable(R.drawable.conversas_normal))
				.setContent(intent);
		tabHost.addTab(spec2);

		intent = new Intent().setClass(this, PortalActivity.class);
		intent.putExtra("us", us);

		spec2 = tabHost
				.newTabSpec("Third")
				.setIndicator("",
						getResources().getDrawable(R.drawable.portal_normal))
				.setContent(intent);
		tabHost.addTab(spec2);

		// A tipo of 1 or 2 opens the conversations tab (index 1); any other value, 0 included,
		// opens Recados (index 0). The indexes follow the addTab order above.
		if (tipo == 1 || tipo == 2) {
			tabHost.setCurrentTab(1);
			tabHost.getTabWidget().focusCurrentTab(1);
		} else {
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().focusCurrentTab(0);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (android.os.Build.VERSION.SDK_INT >= 11) {
					// On API 11 and later the menu has to be invalidated to be rebuilt, so
					// createMenu runs again and sets the items and title for the new tab.
					invalidateOptionsMenu();
				}

				abrirPortal(tabId);

			}

		});

	}

	/**
	 * Acts only for the tab id "Third". The login and the password are each URL-encoded, then
	 * Base64-encoded with NO_WRAP, and placed as path segments of the login URL. If the first step
	 * throws, for example because us is null, that value stays empty.
	 */
	private void abrirPortal(String tabId) {
		if (tabId.toLowerCase().equals("third")) {
			String user = "";
			try {
				user = URLEncoder.encode(us.getLogin(), "utf-8");
				user = Base64.encodeToString(user.getBytes("UTF-8"),
						Base64.NO_WRAP);
			} catch (Exception ex) {

			}
			String pass = "";
			try {
				pass = URLEncoder.encode(us.getSenha(), "utf-8");
				pass = Base64.encodeToString(pass.getBytes("UTF-8"),
						Base64.NO_WRAP);
			} catch (Exception ex) {

			}

			String wsURLLogin = "https://www.portal.example/viurecado/service.svc/login/"
					+ user + "/" + pass + "/1";

			Token t = new Token(TabBarActivity.this, wsURLLogin,
					us, new OnTaskCompleted() {
						@Override
						public void onTaskCompleted(int result) {
							// When the Token task reports completion, whatever its result, the
							// host switches back to the Recados tab.
							tabHost.setCurrentTab(0);

						}

					});
			t.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.clearNotifications(getApplicationContext());
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {

		// The ids come from createMenu: 2 is Adicionar Grupo and 1 is Adicionar Conversa. Both
		// open FiltroActivity with addUsuario 0 and tipo 1 and differ only in ehConversa.
		case 2: {

			Intent iMCm = new Intent(TabBarActivity.this, FiltroActivity.class);
			iMCm.putExtra("addUsuario", 0);
			iMCm.putExtra("ehConversa", 0);
			iMCm.putExtra("tipo", 1);
			iMCm.putExtra("us", us);
			startActivity(iMCm);
			break;
		}
		case 1: {
			Intent imGp = new Intent(TabBarActivity.this, FiltroActivity.class);
			imGp.putExtra("addUsuario", 0);
			imGp.putExtra("ehConversa", 1);
			imGp.putExtra("tipo", 1);
			imGp.putExtra("us", us);
			startActivity(imGp);
			break;
		}
		case 3: {

			Intent itSair = new Intent(TabBarActivity.this, LoginActivity.class);
			// Push unsubscription and the Parse logout run before the login screen starts, which
			// gets a "logout" extra of 1.
			unsubscribeParseChannels();
			ParseUser.logOut();
			new UnileverDAO(TabBarActivity.this);
			itSair.putExtra("logout", 1);
			startActivity(itSair);
			break;

		}
		case 4: {
			Intent itAbout = new Intent(TabBarActivity.this, AboutActivity.class);
			itAbout.putExtra("viewVersion", 1);
			startActivity(itAbout);
			break;
		}
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// N usar o Inflate para adicionar o menu
		mOptionsMenu = menu;
		createMenu(menu);
		return true;
	}

	/**
	 * Rebuilds the menu from scratch on each call: it clears it, adds the items for the current
	 * tab, then adds Sobre (4) and Sair (3) for every tab. Only the conversations tab (index 1)
	 * gets the two add actions, always shown in the action bar; the title follows the tab index.
	 */
	private void createMenu(Menu menu) {
		if (menu != null) {
			int idx = tabHost.getCurrentTab();
			menu.clear();
			if (idx == 1) {
				menu.add(0, 1, 0, "Adicionar Conversa");
				menu.add(0, 2, 0, "Adicionar Grupo");

				menu.getItem(0).setIcon(R.drawable.ic_action_add_person);
				menu.getItem(1).setIcon(R.drawable.ic_action_add_group);
				menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				Util.setActionBar("CONVERSAS", TabBarActivity.this);
			} else if (idx == 0){
				Util.setActionBar("RECADOS", TabBarActivity.this);
			}
			else if (idx == 2)
			{
				Util.setActionBar("PORTAL", TabBarActivity.this);
			}
			
			menu.add(0, 4, 0, "Sobre");
			menu.add(0, 3, 0, "Sair");
			
			

			// N usar o Inflate para adicionar o menu

			if (android.os.Build.VERSION.SDK_INT >= 11) {
				invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onTabChanged(String id) {

	}
	
	/**
	 * Reads the authenticated user from the local DAO and closes the DAO before unsubscribing from
	 * the channel "C_" plus the user's login id. If no user is found, the exception is logged
	 * under "DATABASE" and logout carries on.
	 */
	private void unsubscribeParseChannels() {
		UnileverDAO dao = new UnileverDAO(this.getApplicationContext());
		Usuario us = dao.getUsuarioAutenticado();
		dao.close();
		try {
			ParsePush.unsubscribeInBackground("C_" + us.getIdLogin());
		} catch (Exception e) {
			Log.e("DATABASE", String.valueOf(e.getMessage()));
		}

	}



}
