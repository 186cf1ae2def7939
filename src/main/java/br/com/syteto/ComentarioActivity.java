/*
 * Shows one comment thread or the list of recados from the local database, and lets the user post
 * text, a picked image or a recorded audio clip to it. onCreate reads the thread from the intent,
 * or from a Parse push payload when the intent extras are missing, then ensures a Parse user
 * before setupMessagePosting wires the input bar. Posting first fetches the group's contacts, then
 * calls the insert service, then sends a Parse push to every other contact and reloads the list.
 * The list is rebuilt from the database on resume, on a local notification broadcast, after a post
 * and after a delete.
 */
package br.com.syteto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.syteto.adapter.ListaComentarioAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Message;
import br.com.syteto.entidade.OnUploadCompleted;
import br.com.syteto.entidade.OnUsuarioTaskCompleted;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.syteto.entidade.onTaskCompletedDouble;
import br.com.syteto.fragment.GridDialogFragment;
import br.com.syteto.task.ComentarioAddTarefa;
import br.com.syteto.task.ComentarioApagaTarefa;
import br.com.syteto.task.GetDadosUsuarioGrupo;
import br.com.syteto.task.ListaUsuarioTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.mivovex.s3_transfer_manager.models.UploadModel;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.ParseUser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComentarioActivity extends Activity implements android.view.View.OnClickListener  {

	/**
	 * Key under which the Parse object id is stored in every outgoing Message.
	 */
	public static final String USER_ID_KEY = "userId";
	
	private static final String TAG = ComentarioActivity.class.getName();
	
	/**
	 * Never read; every list refresh takes its data straight from UnileverDAO.
	 */
	private ArrayList<Comentario> mMessages;
	
	private ListView lvComentario;
	private EditText etMessage;
	private ListaComentarioAdapter mAdapter;
	private ImageView btnCamera;
	private ImageView btnAudio;
	private ImageView btnSend;
	private ImageView btnSmile;
	private RelativeLayout llSend;
	/**
	 * The logged-in user (us), the group (gp) and the recado (rc). When gp is null the screen
	 * works from rc or from push data.
	 */
	private Usuario us;
	private Grupo gp;
	private Recado rc;
	private Comentario cm;
	/**
	 * Server id of the thread whose comments are listed. For tipo 1 and 2 it comes from gp, or
	 * from rc when gp is missing, or from cm_idGrupo in a push.
	 */
	private BigDecimal idGrupo;
	/**
	 * 1 and 2 list the comments of idGrupo; any other value lists all recados, and 3 also hides
	 * the input bar.
	 */
	private int tipo;
	private int ehConversa;
	private String descricao;
	private boolean isRecording;
	private MediaRecorder rec;
	private MediaPlayer play;
	ImageView ivPlaySound;
	
	/**
	 * Set to 1 from the flags returned by the viurecado data service; they start at 0, so a failed
	 * request leaves them all off.
	 */
	private int podePostar = 0;
	private int podeIncluir = 0;	
	private int podeVerContatos = 0;

	/**
	 * Parse object id of the current user, set in startWithCurrentUser. It is static, so it is
	 * shared by every instance.
	 */
	private static String sUserId;
	ProgressDialog pDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lifts the StrictMode thread checks, so disk and network calls made on the main
		// thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Util.clearNotifications(this);
		setContentView(R.layout.activity_comentario);
		mMessages = new ArrayList<Comentario>();		
		lvComentario = (ListView)findViewById(R.id.lvComentario);
		llSend = (RelativeLayout)findViewById(R.id.llSend);
		try {
			// The casts unbox the extras, so a missing "tipo" or "ehConversa" throws
			// NullPointerException and control jumps to the push branch below.
			tipo = (Integer) getIntent().getSerializableExtra("tipo");
			ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
			us = (Usuario) getIntent().getSerializableExtra("us");
			// With no Grupo extra, the Recado extra stands in: its id becomes idGrupo and its text
			// becomes descricao. Errors are ignored and leave both null.
			if ((tipo == 2) || (tipo == 1)){
				gp = (Grupo) getIntent().getSerializableExtra("gp");				
				if (gp == null)
				{
					Util.setActionBar("RECADOS", this);
					rc = (Recado) getIntent().getSerializableExtra("rc");
					try {
						idGrupo 	= rc.getIdRecado();
						descricao 	= rc.getDescricao();
					} catch (Exception e) {
					}
				}
			}else{
				Util.setActionBar("RECADOS", this);
			}				
		} catch (Exception e) { /* se for push vem nulo este campo */
			Bundle extras = getIntent().getExtras();
			getNotificationData(extras);			
			UnileverDAO bancoDados = new UnileverDAO(this);				
		    us = bancoDados.getUsuarioAutenticado();
		    if ((tipo == 2) || (tipo == 1)){
		    	String id = String.valueOf(idGrupo);
				int idE = Integer.parseInt(id);         
		    	rc = bancoDados.getRecado(idE);	
			}
			else if (tipo == 3){
			}
			
			bancoDados.close();
		}	
		// Opening a group marks it read (lido = 1) and saves it, so the group's unread state is
		// cleared in the local database.
		if (gp != null)
		{
			try {
				idGrupo 	= gp.getIdGrupo();
				descricao 	= gp.getDescricao();
				Util.setActionBar(descricao, this);
				gp.setLido(1);				
				UnileverDAO bancoDados = new UnileverDAO(getApplicationContext());
				bancoDados.atualizaGrupo(gp);
				bancoDados.close();
			} catch (Exception e) {
			}
		}
		
		// An existing Parse session sets up the input bar right away. Otherwise the anonymous
		// login is asynchronous, so etMessage and mAdapter stay null until its callback runs.
		if(ParseUser.getCurrentUser() != null) {
		      startWithCurrentUser();
		    } else {
		      login();
		    }
		// Without a group the list is not focusable or clickable, and the keyboard starts hidden.
		// With a group the rows take focus and clicks.
		if (gp == null)
		{
			lvComentario.setCacheColorHint(0);
			lvComentario.setFocusable(false);
			lvComentario.setFocusableInTouchMode(false);
			lvComentario.setClickable(false);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		else
		{
			lvComentario.setCacheColorHint(getResources().getColor(R.color.blue));
			lvComentario.setFocusable(true);
			lvComentario.setFocusableInTouchMode(true);
			lvComentario.setClickable(true);
		}
		
        // A tap opens the detail screen only when there is no group. The tapped comment is also
        // kept in cm.
        lvComentario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
            	Intent iCm = new Intent(ComentarioActivity.this, ComentarioDetalhaActivity.class);
            	cm = (Comentario) parent.getItemAtPosition(position); 
            	iCm.putExtra("cm", cm);
            	if (gp == null) {
            		startActivity(iCm);
            	}            	      
            }
        });
        // Returning false lets the long press go on to the context menu registered below. cm is
        // stored first so the "Apagar" item knows which comment to delete.
        lvComentario.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	cm = (Comentario) parent.getItemAtPosition(position);
				return false;
            }
        });
        registerForContextMenu(lvComentario);
        
        //Buscar status menu
        if (gp != null){
			// Reads the user's permissions for this group. If a key is missing, getBoolean throws
			// JSONException, which leaves the later flags at 0 and skips setupMenu.
			String wsUrlDados = "https://www.recados.example/viurecado/service.svc/viurecado/data?idusuario=" + us.getIdLogin()+ "&idgrupo=" + gp.getIdGrupo();
			new GetDadosUsuarioGrupo(ComentarioActivity.this, wsUrlDados, new OnUploadCompleted()
            {
                public void onTaskCompleted(String result)
                {
                	try {
                		JSONObject dados = new JSONObject(result);
						boolean btnIncluirContato = dados.getBoolean("btnIncluirContato");
						if (btnIncluirContato)
							podeIncluir = 1;
						boolean podepostar = dados.getBoolean("podepostar");
						if (podepostar)
							podePostar = 1;
						
						boolean btnContatos = dados.getBoolean("btnContatos");
						if (btnContatos)
							podeVerContatos = 1;						
						
						setupMenu();
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }).execute();
        }
	}	

	private void setupMenu() {
		
	}
	
	public void showProgress(String msg) {
	    // A null msg shows the default upload text. The dialog is modal and not cancelable.
	    pDialog = ProgressDialog.show(ComentarioActivity.this, "", msg == null ? "Enviando arquivo" : msg, false);		    
	}
	
	/**
	 * Assumes showProgress ran first, because pDialog is only assigned there.
	 */
	public void dismissProgress(){
		pDialog.dismiss();
	}

	/**
	 * Runs only once a Parse user exists, because the adapter needs sUserId. It finds the input
	 * views, loads the first list and attaches the send, smile, camera and audio handlers.
	 */
	private void setupMessagePosting() {
		etMessage = (EditText)findViewById(R.id.et_message);
		btnSend = (ImageView)findViewById(R.id.iv_send_message);
		btnCamera = (ImageView)findViewById(R.id.iv_send_picture);
		btnSmile = (ImageView)findViewById(R.id.iv_send_smile);
		btnAudio = (ImageView)findViewById(R.id.iv_send_audio);
		
		if (tipo == 3) //Se tipo recado nao mostra os components
		{ 
			etMessage.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnCamera.setVisibility(View.GONE);
			btnSmile.setVisibility(View.GONE);
			llSend.setVisibility(View.GONE);
			
		}
		lvComentario = (ListView)findViewById(R.id.lvComentario);
				
		UnileverDAO bancoDados = new UnileverDAO(this);
		List<Comentario> comentarios = null;
		if ((tipo == 2) || (tipo == 1)){
			comentarios = bancoDados.getComentario(idGrupo);
		}
		else{
			comentarios = bancoDados.getRecados();
		} 

		bancoDados.close();
		// The activity itself is passed to the adapter along with tipo, ehConversa, sUserId and
		// the user.
		mAdapter = new ListaComentarioAdapter(this, comentarios, tipo, ehConversa, ComentarioActivity.this, sUserId, us);
		lvComentario.setAdapter(mAdapter);
		
		if ((tipo == 2) || (tipo == 1))
			scrollMyListViewToBottom();
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				postComment("");
			}
		});
		
		btnSmile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				GridDialogFragment grid = new GridDialogFragment();
				grid.show(getFragmentManager(), "tag");
			}
		});	
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 0 opens any image picker. onActivityResult does not check the code,
				// so every successful result is treated as an image to upload.
				startActivityForResult(intent, 0);				
			}
		});	
		
		btnAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Every recording uses the same temp.3gp file on external storage, so each new
				// recording overwrites the last.
				String amrpath = Environment.getExternalStorageDirectory().getAbsolutePath();
				amrpath += "/temp.3gp";
				// The first tap starts AMR-NB recording and shows a stop icon. The second tap
				// stops and releases the recorder, restores the microphone icon, uploads the file
				// and posts the upload result as the comment.
				if (!isRecording) {
					rec = new MediaRecorder();
					rec.setAudioSource(MediaRecorder.AudioSource.MIC);
					rec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					rec.setOutputFile(amrpath);
					rec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					try {
						rec.prepare();
					} catch (IOException e) {
						Log.e("DATABASE", "prepare() failed");
						// The early return skips the toggle at the end, so the next tap tries to
						// start recording again.
						return;
					}

					rec.start();
					Drawable new_image = getResources().getDrawable(R.drawable.ic_media_stop);
					btnAudio.setImageDrawable(new_image);
				} else {
					if (rec != null) {
						rec.stop();
						rec.release();
						rec = null;
						Drawable new_image = getResources().getDrawable(R.drawable.perm_group_microphone);
						btnAudio.setImageDrawable(new_image);

						Uri uri = Uri.parse("file://" + amrpath);
						showProgress(null);
						TransferManager tm = new TransferManager(com.mivovex.s3_transfer_manager.Util.getCredProvider(getApplicationContext()));
						UploadModel model = new UploadModel(getApplicationContext(), uri, tm, new OnUploadCompleted()
			            {
			                public void onTaskCompleted(String result)
			                {
			                	postComment(result);
			    				dismissProgress();
			                }
			            });
						model.upload();
					}
				}
				isRecording = isRecording ? false : true;
			}
		});	
	}

	/**
	 * Posts result when it is non-empty, such as an uploaded file's result string; otherwise it
	 * posts the typed text. The group's contact list is fetched first, and postData gets both,
	 * then the input box is cleared.
	 */
	public void postComment(String result)
	{
		String wsURL = "https://www.recados.example/viurecado/service.svc/grupo/contatos/select?idusuario=" + us.getIdLogin() + "&idgrupo=" + idGrupo;
		String s = TextUtils.isEmpty(result) ? (etMessage.getText().toString()) : result;
		ListaUsuarioTarefa lu = new ListaUsuarioTarefa(getApplicationContext(), wsURL, new OnUsuarioTaskCompleted()
        {
    		public void onUsuarioTaskCompleted(List<UsuarioLista> list)
    		{
    			postData(s, list);		
    			etMessage.setText("");
    		}
		});
		lu.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any successful pick with a content Uri is uploaded with a progress dialog, and the
		// upload result is posted through postComment.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					showProgress(null);
					TransferManager tm = new TransferManager(com.mivovex.s3_transfer_manager.Util.getCredProvider(this));
					UploadModel model = new UploadModel(this, uri, tm, new OnUploadCompleted()
		            {
		                public void onTaskCompleted(String result)
		                {
		                	postComment(result);		                	
		    				dismissProgress();
		                }
		            });
					model.upload();
				}
			}
		}
	}
		
	/**
	 * Parses the JSON in the "com.parse.Data" extra. Its keys match those written by pushMessage.
	 * A missing "from", "header" or "cm_tipo" throws JSONException, which leaves tipo and idGrupo
	 * unchanged.
	 */
	private void getNotificationData(Bundle extras)
	{
		String message = "";
		JSONObject jObject = null;
		if (extras != null) {
			if (extras != null)
				message = extras.getString("com.parse.Data");
			try {
				if (message == null || message.equals("")) {
				} else {
					jObject = new JSONObject(message);
					jObject.getString("from");
					String d = jObject.getString("header");
					if (d != null) {
						// A non-empty header also sets the RECADOS action bar title; every branch
						// sets tipo from cm_tipo.
						if (d.length() > 0) {
							tipo = Integer.parseInt(jObject.getString("cm_tipo"));
							Util.setActionBar("RECADOS", this);
						} else {
							tipo = Integer.parseInt(jObject.getString("cm_tipo"));
						}
					}
					else 
					{
						tipo = Integer.parseInt(jObject.getString("cm_tipo"));
					}
					
					idGrupo = new BigDecimal(Integer.parseInt(jObject.getString("cm_idGrupo")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posting to the ListView defers the jump until the list has laid out its new adapter, then
	 * selects the last row.
	 */
	private void scrollMyListViewToBottom() {
		lvComentario.post(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null)
					lvComentario.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Looks up imgCamera inside the given row view and shows a stop icon there while the sound
	 * plays. ivPlaySound remembers that view so stopSound can reset it.
	 */
	public void playSound(String sound, View v) {

		showProgress("Tocando audio");
		ivPlaySound = (ImageView)v.findViewById(R.id.imgCamera);
		ivPlaySound.setBackgroundResource(R.drawable.ic_media_stop);
		play = new MediaPlayer();
		try {
			
			play.setDataSource(sound);
			// On completion both dismissProgress and stopSound run, and stopSound dismisses the
			// dialog a second time.
			play.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp) {
					dismissProgress();
					stopSound();			
				}
			});
			play.prepare();
			play.start();
		} catch (IOException e) {
			Log.e("DATABASE", "prepare() failed");
			// A failed prepare falls back to the same cleanup as normal completion.
			stopSound();
		}
	}
	
	/**
	 * Requires a prior playSound, since ivPlaySound and pDialog are only set there.
	 */
	public void stopSound(){
		ivPlaySound.setBackgroundResource(android.R.drawable.ic_media_play);
		dismissProgress();
		if (play != null) {
			play.stop();
			play.release();
			play = null;
		}
	}

	private void login() {
		// Creates an anonymous Parse user. On failure only a log line is written, and
		// setupMessagePosting never runs.
		ParseAnonymousUtils.logIn(new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (e != null) {
					Log.d(TAG, "Anonymous login failed.");
				} else {
					startWithCurrentUser();
				}
			}
		});
	}

	private void startWithCurrentUser() {
		sUserId = ParseUser.getCurrentUser().getObjectId();
		setupMessagePosting();
	}

	// Send a new message.
	private void pushMessage(Message message, List<String> channels, Comentario cm) {
		
		JSONObject json = new JSONObject();
		try {
			// The cm_ fields carry the whole comment. getNotificationData reads cm_tipo and
			// cm_idGrupo from this payload to open the right thread.
			json.put("badge", "Increment");
			json.put("sound", "default");
			json.put("from", String.valueOf(us.getIdLogin()));
			json.put("cm_idComentario", String.valueOf(cm.getIdComentario()));
			json.put("cm_idGrupo", String.valueOf(cm.getIdGrupo()));
			json.put("cm_tipo", String.valueOf(cm.getTipo()));
			json.put("cm_comentario", cm.getComentario());
			json.put("cm_autor", cm.getAutor());
			json.put("cm_podePostar", String.valueOf(cm.getPodePostar()));
			json.put("cm_nomeFoto", cm.getNomeFoto());
			json.put("header", "Mensagem pra você");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ParsePush push = new ParsePush();
		List<String> myChannels = new ArrayList<String>();
		for (int i = 0; i < channels.size(); i++) {
			String channel = "C_" + channels.get(i);
			myChannels.add(channel);
		}
		push.setChannels(myChannels);
		try {
			// 86400 seconds lets an undelivered push expire after one day. Errors while sending
			// are only logged.
			push.setExpirationTimeInterval(86400);
			push.setData(json);		
			push.sendInBackground();
		} catch(Exception ex){
			Log.e("DATABASE", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * The comment text goes into the insert URL with Uri.encode. On result 1 the returned JSON is
	 * turned into a Comentario, a push is sent to every listed contact except the sender, and the
	 * list is reloaded.
	 */
	private void postData(String body, List<UsuarioLista> userlist) {
		String wsUrl = "https://www.recados.example/viurecado/service.svc/viurecado/comentario/insert" 
				+ "?idusuario=" + us.getIdLogin()
				+ "&idgrupo=" + idGrupo
				+ "&comentario=" + Uri.encode(body);
		
		final String s = body;
		final List<UsuarioLista> list = userlist;
		
		final BigDecimal myIdLogin = us.getIdLogin();
		// Besides the URL, the task also gets the typed text, encoded, as a separate argument,
		// together with user, group and thread settings.
		new ComentarioAddTarefa(ComentarioActivity.this, wsUrl, us.getIdLogin(), idGrupo, Uri.encode(etMessage.getText().toString()), ehConversa, us, gp, tipo, new onTaskCompletedDouble()
		{
			public void onTaskCompleted(int resultTask, String result)
			{
				if (resultTask == 1)
				{	
					try {							
						JSONObject jo = new JSONObject(result);
						Comentario cm = new Comentario();
						cm.setIdComentario(new BigDecimal(jo.getString("ID")));
						cm.setIdGrupo(idGrupo);
						cm.setComentario(jo.getString("Comentario"));
						cm.setAutor(jo.getString("Autor"));
						// PodeAlterar from the server becomes the 0/1 podePostar flag; tipo and
						// lido are always set to 1 for the posted comment.
						cm.setPodePostar(jo.getBoolean("PodeAlterar") ? 1 : 0);
						cm.setDtComentario(Util.TransformaData(jo.getString("PrettyDate")));
						cm.setTipo(1);
						cm.setLido(1);
						//Foto
						String foto = jo.getString("Foto");
						foto = Util.trataImagem(foto);
						// The photo name returned by Util.trataImagem is added to the profile
						// image URL, with h=60 in the query string.
						String urlFoto = "https://www.recados.example/images/perfil/" + foto + "?h=60";											
						cm.setNomeFoto(urlFoto);
						cm.setUserId(jo.getString("IDUsuario"));
						
						// Send a message
						final Message message = new Message();
						message.put(USER_ID_KEY, sUserId);
						message.put("body", s);					
						List<String> channels = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) 
						{
							UsuarioLista u = list.get(i);
							// Both ids are compared as ints, so the author does not receive a push
							// for their own comment.
							if (Integer.parseInt(String.valueOf(myIdLogin)) != Integer.parseInt(String.valueOf(u.getIdUsuario())))
							{
								channels.add(String.valueOf(u.getIdUsuario()));
							}
						}
						pushMessage(message, channels, cm);
					}
					catch (Exception e){
					}
					// Runs outside the try, so the list is reloaded even when parsing or pushing
					// fails.
					listaComentario();
				}
			}
		}).execute();		
		etMessage.clearFocus();
		etMessage.requestFocus();		
	}

	/**
	 * Registered only between onResume and onPause, so broadcasts reload the list only while the
	 * screen is in the foreground.
	 */
	private BroadcastReceiver onEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			listaComentario();

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void receiveMessage() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration and the reload happen on every resume, and pending notifications are
		// cleared each time.
		IntentFilter f = new IntentFilter("br.com.syteto.parsepushbroadcastreceivercustom.action.NOTIFICATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(onEvent, f);
		listaComentario();
		Util.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onEvent);
		// Releases a recorder or player still open when the screen is left, so the device's
		// microphone and audio player are not held.
		if (rec != null) {
			rec.release();
			rec = null;
		}
		if (play != null) {
			play.release();
			play = null;
		}
	}

	/**
	 * Builds a new adapter from the database on every call rather than updating the old one.
	 * mAdapter is replaced, so the scroll helper counts the new rows.
	 */
	private void listaComentario() {
		UnileverDAO bancoDados = new UnileverDAO(ComentarioActivity.this);
		List<Comentario> ltComentario = null;
		if ((tipo == 2) || (tipo == 1)){
			ltComentario = bancoDados.getComentario(idGrupo);
		}
		else{
			ltComentario = bancoDados.getRecados();
		}
		
		bancoDados.close();
		ListaComentarioAdapter adp = mAdapter = new ListaComentarioAdapter(this, ltComentario, tipo, ehConversa, ComentarioActivity.this, sUserId, us);
		lvComentario.setAdapter(adp);
		
		if ((tipo == 2) || (tipo == 1))		
			scrollMyListViewToBottom();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only group threads get the "Apagar" item. It deletes cm, the comment last long-pressed,
		// through the delete service, then reloads the list from the database.
		if (gp != null)
		{
			final 	MenuItem		apagar	= menu.add("Apagar"); 	
			apagar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
								
					final String wsURL = "https://www.recados.example/viurecado/service.svc/viurecado/comentario/delete" + "?idusuario=" + us.getIdLogin() +
										   "&idcomentario=" + cm.getIdComentario();
					ComentarioApagaTarefa rt = new ComentarioApagaTarefa(ComentarioActivity.this, wsURL, us.getIdLogin(), cm);
					rt.execute();				
					
					listaComentario();
					return false;				
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		// The ids match the items added in onCreateOptionsMenu: 2 adds a user, 3 lists users, 4
		// opens the conversation tabs. Handled cases return false.
		switch (item.getItemId()) {
			case 1:
			break;				
		
			case 2:
				Intent idAddUsGrupo = new Intent(this, FiltroActivity.class);
				idAddUsGrupo.putExtra("us", us);
				idAddUsGrupo.putExtra("gp", gp);
				idAddUsGrupo.putExtra("tipo", tipo);
				idAddUsGrupo.putExtra("ehConversa", ehConversa);
				idAddUsGrupo.putExtra("addUsuario", 1);
				startActivity(idAddUsGrupo);
			break;
			case 3:
				Intent iListaUsuarioGrupo = new Intent(this, GrupoListaUsuarioActivity.class);
				iListaUsuarioGrupo.putExtra("us", us);
				iListaUsuarioGrupo.putExtra("gp", gp);
				iListaUsuarioGrupo.putExtra("tipo", tipo);
				iListaUsuarioGrupo.putExtra("ehConversa", ehConversa);		
				startActivity(iListaUsuarioGrupo);
			break;
			
			case 4:
				Intent iTab = new Intent(this, TabBarActivity.class);
				iTab.putExtra("us", us);
				iTab.putExtra("tipo", tipo);
				startActivity(iTab);				
			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}
		return r;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only tipo 1 gets extra items. A conversation gets "Listar Conversa(s)" (id 4); a group
		// gets "Adicionar Usuário" (id 2) and "Listar Usuário(s)" (id 3). R.menu.comentario is
		// inflated after these items.
		if (menu != null && tipo == 1)
		{
			if (ehConversa == 1){
				menu.add(0, 4, 0, "Listar Conversa(s)");			
				menu.getItem(0).setIcon(R.drawable.ic_action_chat);
				for(int i=0;i < menu.size() ;i++) {
		            MenuItem mi = menu.getItem(i);
		            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		        }
				if (menu.size() > 0) {
					getMenuInflater().inflate(R.menu.comentario, menu);
					return true;
				}
				return false;
			}
			else{				
				menu.add(0, 2, 0, "Adicionar Usuário");
				
				menu.add(0, 3, 0, "Listar Usuário(s)");
				
				menu.getItem(0).setIcon(R.drawable.ic_action_add_person);
				menu.getItem(1).setIcon(R.drawable.ic_action_group);
				for(int i=0;i < menu.size() ;i++) {
		            MenuItem mi = menu.getItem(i);
		            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		        }			
				
				if (menu.size() > 0) {
					getMenuInflater().inflate(R.menu.comentario, menu);
					return true;
				}
				return false;
			}
		}
		return true;		
	}

	@Override
	public void onClick(View v) {		
	}	
}
