/*
 * Fetches the users matching one chosen filter value and shows them in a multi-choice list.
 * onCreate reads the Filtro and the chosen detail entity from the intent. The filter id (0 to 4)
 * decides which entity class the detail is and which query id it fills, leaving the rest at "0".
 * ListaUsuarioTarefa then sends the query off the UI thread behind a blocking progress dialog and
 * parses the JSON reply into UsuarioLista rows for a MultiChoiceAdapter.
 */
package br.com.syteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;
import br.com.evdefen.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltroListaUsuarioActivity extends Activity
{
	private Usuario us;
	private int ehConversa;

	// Lista de usuario
	private ListView lvFiltro;
	private Filtro fl;

	// Classes
	private Perfil flPerfil;
	private Regiao flRegiao;
	private AEs flAEs;
	private Segmento flSegmento;
	private Programa flPrograma;

	// Strings
	private String idperfil = "0";
	/**
	 * Query ids default to "0". Only the id picked by the filter is replaced, and a detail whose
	 * id is null also yields "0".
	 */
	private String idregiao = "0";
	private String idae = "0";
	private String idsegmento = "0";
	private String idprograma = "0"; 
	
	//Bundle
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtro_lista_usuario);
		
		Util.setActionBar("USUÁRIOS", this);
		Util.clearNotifications(getApplicationContext());

		// Filtro.
		fl = (Filtro)getIntent().getSerializableExtra("fl");
		
		// Conversas.
		ehConversa = (Integer)getIntent().getSerializableExtra("ehConversa");
		us = (Usuario)getIntent().getSerializableExtra("us");
		
		// The filter id picks both the class to cast flDetalha to and the id to fill: 0 perfil, 1
		// região, 2 AE, 3 segmento, 4 programa. For example, id 2 with an AE of id 7 sends idae=7
		// and zeros for the other four; any other filter id sends only zeros. fl and us must be
		// present or this throws.
		if (Integer.valueOf(fl.getIdFiltro().toString()) == 0)
		{
			flPerfil = (Perfil) getIntent().getSerializableExtra("flDetalha");
			idperfil = flPerfil.getIdPerfil() != null ? flPerfil.getIdPerfil().toString() : "0";
		}
		else if (Integer.valueOf(fl.getIdFiltro().toString()) == 1)
		{
			flRegiao = (Regiao) getIntent().getSerializableExtra("flDetalha");
			idregiao = flRegiao.getIdRegiao() != null ? flRegiao.getIdRegiao().toString() : "0";
		}
		else if (Integer.valueOf(fl.getIdFiltro().toString()) == 2)
		{
			flAEs = (AEs) getIntent().getSerializableExtra("flDetalha");
			idae = flAEs.getIdAEs() != null ? flAEs.getIdAEs().toString() : "0";
		}
		else if (Integer.valueOf(fl.getIdFiltro().toString()) == 3)
		{
			flSegmento = (Segmento) getIntent().getSerializableExtra("flDetalha");
			idsegmento = flSegmento.getIdSegmento() != null ? flSegmento.getIdSegmento().toString() : "0";
		}
		else if (Integer.valueOf(fl.getIdFiltro().toString()) == 4)
		{
			flPrograma = (Programa) getIntent().getSerializableExtra("flDetalha");
			idprograma = flPrograma.getIdPrograma() != null ? flPrograma.getIdPrograma().toString() : "0";
		}

		// Every request carries all five filter ids plus the logged-in user's id from getIdLogin.
		String wsUrl = "https://www.recados.example/servico/service.svc/filtro/usuarios/select?idusuario="+ us.getIdLogin() +"&idperfil="+ idperfil +"&idregiao="+ idregiao +"&idae="+ idae +"&idsegmento="+ idsegmento +"&idprograma="+ idprograma;
		new ListaUsuarioTarefa(this, wsUrl).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.filtro_lista_usuario, menu);
		return true;
	}
	
	/**
	 * Runs the request and fills lvUsuario, reading us and ehConversa from the enclosing activity
	 * and assigning its lvFiltro field.
	 */
	private class ListaUsuarioTarefa extends AsyncTask<Object, Object, String>
	{
		private final String wsUrl;
		private final Context context;
		private UsuarioLista uslt;
		ProgressDialog mDialog;
		private String jsonConversaAdd;
		
		public ListaUsuarioTarefa(Context context, String wsUrl)
		{
			this.wsUrl = wsUrl;
			this.context = context;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			mDialog = new ProgressDialog(FiltroListaUsuarioActivity.this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setTitle("Aguarde.");
			mDialog.setMessage("Carregando...");
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(false);
			mDialog.setMax(100);
			mDialog.setProgress(0);
			
			mDialog.show();
		}
			
		@Override
		protected String doInBackground(Object... params) 
		{
			// Any failure of the request is swallowed and returns null, which onPostExecute
			// reports as no internet connection.
			String s = null;
			
			try 
			{
				s = new WebClient(wsUrl).post();
			}
			catch (Exception e) 
			{ 
			}
			
			return s;
		}
			
		@Override
		protected void onPostExecute(String result) 
		{
			lvFiltro = (ListView) findViewById(R.id.lvUsuario);
			List<UsuarioLista> ltUsuario = new ArrayList<UsuarioLista>();
			
			try
			{
				// When verificarInternet returns false, nothing is bound and no message appears,
				// but the dialog is still dismissed below.
				if(Util.verificarInternet(context))
				{	
					if(result != null)
					{
						// The reply must be a JSON array of objects with a numeric Key and a text
						// Value; for example, [{"Key":"12","Value":"Vendas"}] yields one row with
						// id 12 and description Vendas.
						JSONArray jUsuario = new JSONArray(result);
						
						// Addiciona lista de usuario.
						for(int i = 0; i < jUsuario.length(); i++)
						{
							JSONObject dados = jUsuario.getJSONObject(i);
							
							uslt = new UsuarioLista();
							uslt.setIdUsuario(new BigDecimal(dados.getString("Key")));
							uslt.setDescricao(dados.getString("Value"));
							
							ltUsuario.add(uslt);
						}

						// Setta no adapter.
						List<Object> usuarios = new LinkedList<Object>();
						// Rows are copied into a List<Object> for an adapter built with no group,
						// addUsuario 1, tipo 0 and an empty visibility list.
						for(int i = 0; i < ltUsuario.size(); i++)
							usuarios.add(ltUsuario.get(i));
						
						MultiChoiceAdapter usuarioAdapter = new MultiChoiceAdapter(savedInstanceState, usuarios, MultiChoiceAdapter.TIPO_USUARIO, ehConversa, us, null, 1, 0, new LinkedList<String>());
						usuarioAdapter.setAdapterView(lvFiltro);
					}
					else
						Toast.makeText(context, "Sem conexão a INTERNET", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				// On a malformed reply no adapter is set, so the list is left as it was.
				e.printStackTrace();
			}

			mDialog.dismiss();
		}
	}
	
	// =====================================================
	// Evento ao clicar no botão voltar.
	// =====================================================
	@Override
	public void onBackPressed() 
	{
		// Returns to TabBarActivity like the filter steps do, but always with tipo 2.
		super.onBackPressed();
		Intent i = new Intent(this, TabBarActivity.class);
		i.putExtra("us", us);
		i.putExtra("tipo", 2);
		i.putExtra("ehConversa", ehConversa);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(i);
	}
}
