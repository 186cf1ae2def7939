/*
 * Builds the same three-tab screen, Recados, conversations and Portal, on a FragmentActivity, with
 * the "tipo" extra choosing the start tab. Because it is not a TabActivity, it owns a
 * LocalActivityManager that hosts the embedded tab activities. It must forward its own lifecycle
 * calls to that manager.
 */
package br.com.syteto;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.TabHost;

import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

public class TabBarFragment extends FragmentActivity {
	private TabHost tabHost;
	// as abas mostram telas (Activity), que um LocalActivityManager hospeda
	private LocalActivityManager telas;
	// O menu do options menu
	private Menu mOptionsMenu;

	

	private Usuario us;
	private int tipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.clearNotifications(getApplicationContext());
		setContentView(R.layout.activity_tab_bar);

		us = (Usuario) getIntent().getSerializableExtra("us");
		try {
			tipo = (Integer) getIntent().getSerializableExtra("tipo");

		} catch (Exception ex) {
			tipo = 0;
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The manager is created and dispatchCreate is called before tabHost.setup, because tabs
		// whose content is an Intent need the manager to launch their activities. The false flag
		// lets several embedded activities stay alive at once.
		telas = new LocalActivityManager(this, false);
		telas.dispatchCreate(savedInstanceState);
		tabHost.setup(telas);

		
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

		// As in TabBarActivity, a tipo of 1 or 2 starts on the conversations tab; anything else
		// starts on Recados.
		if (tipo == 1 || tipo == 2) {
			tabHost.setCurrentTab(1);
			tabHost.getTabWidget().focusCurrentTab(1);
		} else {
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().focusCurrentTab(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the embedded activities; isFinishing tells them whether the
		// host is going away for good.
		telas.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		telas.dispatchPause(isFinishing());
	}
}
