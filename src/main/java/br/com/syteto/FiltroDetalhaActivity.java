/*
 * Shows one step of a chained multi-choice filter over perfis, regiões, AEs, segmentos or
 * programas, with the step chosen by the tipoListView extra. onCreate reads the context extras,
 * sets the title and collects the visibility codes of the earlier steps. listaFiltroDetalha then
 * loads this step's rows from the local DAO into a MultiChoiceAdapter bound to the ListView. The
 * "proximo" menu item sends the loaded list and the same context to FiltroActivity with
 * tipoListView advanced by one. Past the programa step, it sends every loaded list to
 * GrupoAdicionaActivity instead.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FiltroDetalhaActivity extends Activity
{
	/**
	 * Only the list for the current tipoListView is ever filled; the others stay null, and the
	 * final step's intent building skips them through its catch blocks.
	 */
	private List<Perfil> listaPerfil;
	private List<Regiao> listaRegiao;
	private List<AEs> listaAEs;
	private List<Segmento> listaSegmento;
	private List<Programa> listaPrograma;
	/**
	 * Holds the visibility codes from earlier steps in step order (perfil, região, AE, segmento)
	 * and is handed to this step's adapter; a missing extra adds a null entry.
	 */
	private List<String> visibilidades;
	
	// Contatos
	private int addUsuario;
	/**
	 * Context carried through every step: passed to each adapter and forwarded on the next intent
	 * or back to TabBarActivity, never otherwise read here.
	 */
	private Usuario us;
	private Grupo gp;
	private int ehConversa;
	private int tipo;

	private ListView lvFiltroDetalha;

	// Tipo de List.
	private int tipoListView;
	
	/**
	 * Only the adapter matching tipoListView is created, and onSaveInstanceState saves that same
	 * one.
	 */
	MultiChoiceAdapter adpPerfil;
	MultiChoiceAdapter adpRegiao;
	MultiChoiceAdapter adpAEs;
	MultiChoiceAdapter adpSegmento;
	MultiChoiceAdapter adpPrograma;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtro_detalha);

		Util.clearNotifications(this.getApplicationContext());

		// GRUPOS
		ehConversa = (Integer)getIntent().getSerializableExtra("ehConversa");
		// Like ehConversa above, addUsuario and tipo below are unboxed from Integer extras without
		// a guard, so the caller must always supply all three or onCreate throws.
		us = (Usuario)getIntent().getSerializableExtra("us");
		addUsuario = (Integer)getIntent().getSerializableExtra("addUsuario");

		// COMENTARIOS
		gp = (Grupo)getIntent().getSerializableExtra("gp");
		tipo = (Integer)getIntent().getSerializableExtra("tipo");
		
		// A missing tipoListView extra makes the unboxing throw a NullPointerException, which is
		// swallowed here and leaves tipoListView at its default 0.
		try
		{
			tipoListView = (Integer)getIntent().getSerializableExtra("tipoListView");
		}
		catch (Exception e) 
		{
		}
		
		// Lista de códigos de FILTROS.
		if(visibilidades == null)
			visibilidades = new LinkedList<String>();
		
		// PERFIL.
		if(tipoListView == MultiChoiceAdapter.TIPO_PERFIL)
			Util.setActionBar("PERFIS", this);
		// REGIAO.
		else if(tipoListView == MultiChoiceAdapter.TIPO_REGIAO)
		{
			// Each later step receives the codes of all the steps before it, appended in fixed
			// order; for example, the AE step holds [perfil, região] and the programa step holds
			// [perfil, região, AE, segmento].
			Util.setActionBar("REGIÕES", this);
			
			String visibilidadePerfil = (String) getIntent().getSerializableExtra("visibilidadePerfil");
			visibilidades.add(visibilidadePerfil);
		}
		// AÉS.
		else if(tipoListView == MultiChoiceAdapter.TIPO_AE)
		{
			Util.setActionBar("AES", this);
			
			String visibilidadePerfil = (String) getIntent().getSerializableExtra("visibilidadePerfil");
			visibilidades.add(visibilidadePerfil);
			
			String visibilidadeRegiao = (String) getIntent().getSerializableExtra("visibilidadeRegiao");
			visibilidades.add(visibilidadeRegiao);
		}
		// SEGMENTO.
		else if (tipoListView == MultiChoiceAdapter.TIPO_SEGMENTO)
		{
			Util.setActionBar("SEGMENTOS", this);
			
			String visibilidadePerfil = (String) getIntent().getSerializableExtra("visibilidadePerfil");
			visibilidades.add(visibilidadePerfil);
			
			String visibilidadeRegiao = (String) getIntent().getSerializableExtra("visibilidadeRegiao");
			visibilidades.add(visibilidadeRegiao);
			
			String visibilidadeAe = (String) getIntent().getSerializableExtra("visibilidadeAe");
			visibilidades.add(visibilidadeAe);
			
		}
		// PROGRAMA.
		else if (tipoListView == MultiChoiceAdapter.TIPO_PROGRAMA)
		{
			Util.setActionBar("PROGRAMAS", this);
			
			String visibilidadePerfil = (String) getIntent().getSerializableExtra("visibilidadePerfil");
			visibilidades.add(visibilidadePerfil);
			
			String visibilidadeRegiao = (String) getIntent().getSerializableExtra("visibilidadeRegiao");
			visibilidades.add(visibilidadeRegiao);
			
			String visibilidadeAe = (String) getIntent().getSerializableExtra("visibilidadeAe");
			visibilidades.add(visibilidadeAe);
			
			String visibilidadeSegmento = (String) getIntent().getSerializableExtra("visibilidadeSegmento");
			visibilidades.add(visibilidadeSegmento);
		}
		
		// LISTA.
		lvFiltroDetalha = (ListView) findViewById(R.id.lvFiltroDetalha);
		// A tipoListView that matches no branch above sets no title and collects no codes, and
		// listaFiltroDetalha then falls into its programa branch; savedInstanceState is passed on
		// to the new adapter.
		listaFiltroDetalha(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Copies the step's DAO list into a generic row list and binds a new adapter of the matching
	 * type to lvFiltroDetalha. The typed list is also kept in its field because
	 * onOptionsItemSelected forwards it. Any tipoListView that is not one of the first four types
	 * ends in the programa branch.
	 */
	private void listaFiltroDetalha(final Bundle savedInstanceState) 
	{
		UnileverDAO dao = new UnileverDAO(this);
		List<Object> list = new ArrayList<Object>();
		
		dao.close();

		// Lista de PERFIS.
		if(tipoListView == MultiChoiceAdapter.TIPO_PERFIL)
		{
			listaPerfil = dao.getPerfil();

			// Copied element by element because a List<Perfil> is not assignable to List<Object>.
			for(int i = 0; i < listaPerfil.size(); i++)
				list.add(listaPerfil.get(i));
			
			adpPerfil = new MultiChoiceAdapter(savedInstanceState, list, MultiChoiceAdapter.TIPO_PERFIL, ehConversa, us, gp, addUsuario, tipo, visibilidades);
			adpPerfil.setAdapterView(lvFiltroDetalha);
		}	
		// Lista de REGIÕES.
		else if(tipoListView == MultiChoiceAdapter.TIPO_REGIAO)
		{
			listaRegiao = dao.getRegiao();
			
			for(int i = 0; i < listaRegiao.size(); i++)
				list.add(listaRegiao.get(i));
			
			adpRegiao = new MultiChoiceAdapter(savedInstanceState, list, MultiChoiceAdapter.TIPO_REGIAO, ehConversa, us, gp, addUsuario, tipo, visibilidades);
			adpRegiao.setAdapterView(lvFiltroDetalha);
		}
		// Lista de AÉS.
		else if(tipoListView == MultiChoiceAdapter.TIPO_AE)
		{
			listaAEs = dao.getAEs();
			
			for(int i = 0; i < listaAEs.size(); i++)
				list.add(listaAEs.get(i));
			
			adpAEs = new MultiChoiceAdapter(savedInstanceState, list, MultiChoiceAdapter.TIPO_AE, ehConversa, us, gp, addUsuario, tipo, visibilidades);
			adpAEs.setAdapterView(lvFiltroDetalha);
		}
		// Lista de SEGMENTOS.
		else if (tipoListView == MultiChoiceAdapter.TIPO_SEGMENTO)
		{
			listaSegmento = dao.getSegmento();
			
			for(int i = 0; i < listaSegmento.size(); i++)
				list.add(listaSegmento.get(i));
			
			adpSegmento = new MultiChoiceAdapter(savedInstanceState, list, MultiChoiceAdapter.TIPO_SEGMENTO, ehConversa, us, gp, addUsuario, tipo, visibilidades);
			adpSegmento.setAdapterView(lvFiltroDetalha);
		}
		// Lista de PROGRAMAS.
		else
		{
			listaPrograma = dao.getPrograma();
			
			for(int i = 0; i < listaPrograma.size(); i++)
				list.add(listaPrograma.get(i));
					
			adpPrograma = new MultiChoiceAdapter(savedInstanceState, list, MultiChoiceAdapter.TIPO_PROGRAMA, ehConversa, us, gp, addUsuario, tipo, visibilidades);
			adpPrograma.setAdapterView(lvFiltroDetalha);
		}
		
		lvFiltroDetalha.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.filtro_detalha, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any other menu item does nothing but is still reported as handled by the return true
		// below.
		if(item.getItemId() == R.id.proximo)
		{
			// The comparison and the + 1 below treat the type constants as ordered integers, with
			// programa as the last filter step. For example, from the região step the next
			// activity gets listaRegiao and a tipoListView of TIPO_REGIAO + 1.
			if(tipoListView <= MultiChoiceAdapter.TIPO_PROGRAMA)
			{
				Intent iGrupoAdd = new Intent(this, FiltroActivity.class);
				
				if(tipoListView == MultiChoiceAdapter.TIPO_PERFIL)
				{
					Bundle bundle = new Bundle();
					// The whole list loaded in listaFiltroDetalha is sent, under a key named after
					// the step.
					bundle.putSerializable("listaPerfil", (Serializable) listaPerfil);
					iGrupoAdd.putExtras(bundle);
				}
				else if(tipoListView == MultiChoiceAdapter.TIPO_REGIAO)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("listaRegiao", (Serializable) listaRegiao);
					iGrupoAdd.putExtras(bundle);
				}
				else if(tipoListView == MultiChoiceAdapter.TIPO_AE)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("listaAEs", (Serializable) listaAEs);
					iGrupoAdd.putExtras(bundle);
				}
				else if(tipoListView == MultiChoiceAdapter.TIPO_SEGMENTO)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("listaSegmento", (Serializable) listaSegmento);
					iGrupoAdd.putExtras(bundle);
				}
				else if(tipoListView == MultiChoiceAdapter.TIPO_PROGRAMA)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("listaPrograma", (Serializable) listaPrograma);
					iGrupoAdd.putExtras(bundle);
				}
				
				iGrupoAdd.putExtra("addUsuario", addUsuario);
				iGrupoAdd.putExtra("ehConversa", ehConversa);
				iGrupoAdd.putExtra("us", us);
				iGrupoAdd.putExtra("gp", gp);
				iGrupoAdd.putExtra("tipo", tipo);
				
				// Próxima lista
				iGrupoAdd.putExtra("tipoListView", tipoListView + 1);

				startActivity(iGrupoAdd);
				// finish removes this step, so moving forward does not stack one activity per
				// step.
				finish();
			}
			else
			{
				// Past the programa step, every non-empty list this instance holds goes to
				// GrupoAdicionaActivity; addUsuario, gp and tipo are not forwarded on this path.
				Intent iMCm = new Intent(this, GrupoAdicionaActivity.class);
				
				iMCm.putExtra("ehConversa", ehConversa);
				iMCm.putExtra("us", us);
				
				try 
				{
					// A list never loaded in this instance is null, so isEmpty throws and the
					// empty catch skips it; only loaded, non-empty lists are attached.
					if(listaPerfil.isEmpty() == false)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("listaPerfil", (Serializable) listaPerfil);
						iMCm.putExtras(bundle);
					}
				}
				catch (Exception e) 
				{
				}
				
				try 
				{
					if(listaRegiao.isEmpty() == false)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("listaRegiao", (Serializable) listaRegiao);
						iMCm.putExtras(bundle);
					}
				}
				catch (Exception e) 
				{
				}
				
				try 
				{
					if(listaAEs.isEmpty() == false)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("listaAEs", (Serializable) listaAEs);
						iMCm.putExtras(bundle);
					}
				}
				catch (Exception e) 
				{
				}

				try 
				{
					if(listaSegmento.isEmpty() == false)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("listaSegmento", (Serializable) listaSegmento);
						iMCm.putExtras(bundle);
					}
				}
				catch (Exception e) 
				{
				}
				
				try 
				{
					if(listaPrograma.isEmpty() == false)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("listaPrograma", (Serializable) listaPrograma);
						iMCm.putExtras(bundle);
					}
				}
				catch (Exception e) 
				{
				}
				
				startActivity(iMCm);
				finish();	
			}
		}
		
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Only the current step's adapter exists, so the others would be null here.
		super.onSaveInstanceState(outState);
		if(tipoListView == MultiChoiceAdapter.TIPO_PERFIL)
			adpPerfil.save(outState);
		else if(tipoListView == MultiChoiceAdapter.TIPO_REGIAO)
			adpRegiao.save(outState);
		else if(tipoListView == MultiChoiceAdapter.TIPO_AE)
			adpAEs.save(outState);
		else if(tipoListView == MultiChoiceAdapter.TIPO_SEGMENTO)
			adpSegmento.save(outState);
		else if(tipoListView == MultiChoiceAdapter.TIPO_PROGRAMA)
			adpPrograma.save(outState);
	}
	

	// =====================================================
	// Evento ao clicar no botão voltar.
	// =====================================================
	@Override
	public void onBackPressed() 
	{
		// super.onBackPressed finishes this activity first. TabBarActivity is then started with
		// FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance forward and closes the
		// activities above it.
		super.onBackPressed();
		Intent i = new Intent(this, TabBarActivity.class);
		i.putExtra("us", us);
		i.putExtra("tipo", tipo);
		i.putExtra("ehConversa", ehConversa);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(i);
	}
}
