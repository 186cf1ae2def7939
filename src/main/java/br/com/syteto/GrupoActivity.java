/*
 * Lists the locally stored groups and lets the user open or delete one. The list is reloaded from
 * the local DAO on every onResume, so read flags and deletions show up on return. A tap marks the
 * group as read, saves it and opens ComentarioActivity. A long press records the group in gp
 * before the context menu registered on the list opens, and that menu's Excluir item deletes gp
 * through GrupoApagaTarefa, reloading the list when the task completes.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.syteto.adapter.ListaGrupoAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.GrupoApagaTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.util.List;

public class GrupoActivity extends Activity
{
	// Usuário logado
	private Usuario us;

	/**
	 * Holds the group last tapped or long-pressed; the delete action reads it, so the long-click
	 * listener must set it before the menu appears.
	 */
	private Grupo gp;

	// ListView dos GRUPOS.
	private ListView lvGrupo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grupo);

		Util.clearNotifications(this.getApplicationContext());
		
		// Usuario.
		us = (Usuario) getIntent().getSerializableExtra("us");

		lvGrupo = (ListView) findViewById(R.id.lvGrupo);
		lvGrupo.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
	        {
	        	Intent iCm = new Intent(GrupoActivity.this, ComentarioActivity.class);
	        	gp = (Grupo) adapter.getItemAtPosition(pos);
	        	iCm.putExtra("gp", gp);
	        	iCm.putExtra("us", us);
	        	iCm.putExtra("tipo", 1);
	        	
	        	// Groups of type "C" open as conversations with ehConversa 1 and all others with
	        	// 0; tipo is always 1 from this screen.
	        	if(gp.getTipoGrupo().equals("C"))
	        		iCm.putExtra("ehConversa", 1);
	        	else
	        		iCm.putExtra("ehConversa", 0);
	        	
	        	// The read flag is saved before ComentarioActivity starts, so the list reloaded in
	        	// onResume shows the group as read.
	        	gp.setLido(1);
	        	
	        	UnileverDAO dao = new UnileverDAO(GrupoActivity.this);
	        	dao.atualizaGrupo(gp);
	        	dao.close();
	        	
	        	startActivity(iCm);
	        }	       
	   });
		
		lvGrupo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				gp = (Grupo) parent.getItemAtPosition(position);
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens for the same item.
				return false;
			}
		});
		
		registerForContextMenu(lvGrupo);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		listaGrupo();
	}

	// =====================================================
	// Carrega a LISTA DE GRUPOS salva no banco local.
	// =====================================================
	private void listaGrupo() 
	{
		UnileverDAO dao = new UnileverDAO(GrupoActivity.this);
		List<Grupo> lista = dao.getGrupo();
		
		dao.close();

		// Setta os dados na ListView.
		ListaGrupoAdapter adp = new ListaGrupoAdapter(GrupoActivity.this, lista);
		lvGrupo.setAdapter(adp);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, v, menuInfo);
        
        MenuItem apagar = menu.add("Excluir");
        apagar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				 String wsURL = "https://www.recados.example/servico/service.svc/conversa/delete?idusuario=" + us.getIdLogin() + "&idgrupo=" + gp.getIdGrupo();
				 new GrupoApagaTarefa(GrupoActivity.this, wsURL, us.getIdLogin(), gp, new OnTaskCompleted()
				 {
					@Override
					public void onTaskCompleted(int result) 
					{
						// Reloads from the local database once the delete task reports back; the
						// result code is not checked.
						listaGrupo();
					}
				}).execute();
				
				return false;
			}
        });
    }
}
