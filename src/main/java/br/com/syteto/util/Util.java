/*
 * Static helpers shared by the app's screens: connectivity checks, timestamp creation and display
 * formatting, pipe-joined id lists for post visibility, image download and decoding, switching the
 * notification icon by enabling activity components, Parse sign-up and push channel subscription,
 * and small action bar and dialog setups. The methods are mostly independent; the only preference
 * they use is "LastEnabled", read and written by the icon helpers. The network helpers block the
 * calling thread and log or return null on failure instead of throwing.
 */
package br.com.syteto.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.syteto.ParsePushBroadcastReceiverCustom;
import br.com.syteto.TabBarActivity;
import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.RandomString;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.entidade.UsuarioLista;
import br.com.evdefen.R;

import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {

	/**
	 * Reassigned on every dtTimeStamp call and read by nothing else, so it carries no value from
	 * one call to the next.
	 */
	private static Format objDt=null;

	/* Verificar se Esta Conectado na Internet */
	public static boolean verificarInternet(Context context) {
		
		ConnectivityManager connec = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // mobile ("3G", "WAP", "2G", etc.)

		// True when either Wi-Fi or mobile data is connected; any other network type, or a missing
		// NetworkInfo for a type, counts as offline.
		if(	(wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()) )
			return true;		
		return false;
	}
	
	/*Retorna a Data Atual do Sistema */
	public static Timestamp dtTimeStamp() {		
		// Formatting to whole seconds and parsing back drops the milliseconds, so a clock at
		// 10:15:30.789 yields a Timestamp of 10:15:30.0.
		objDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return Timestamp.valueOf(objDt.format(new Date()));
	}
	
	/*Transforma a Data retornada do WebService para o forma do banco de datos*/
	public static Timestamp TransformaData(String dtJson) {
		// Turns a "yyyy-MM-ddTHH:mm:ss" string into the "yyyy-MM-dd HH:mm:ss" form
		// Timestamp.valueOf needs; a zone suffix or any other layout makes valueOf throw
		// IllegalArgumentException, and null input throws NullPointerException.
		return Timestamp.valueOf(dtJson.replace("T"," "));
	}

	/* Retorna a data do dia de ontem */
	public static String getYesterdayDateString() {
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    Calendar cal = Calendar.getInstance();
	    // Calendar.add rolls back across month and year boundaries, and the result follows the
	    // device's default time zone.
	    cal.add(Calendar.DATE, -1);
	    return dateFormat.format(cal.getTime());
	}	
	
	/*
	 * Checar se Foi ontem
	 * 
	 */
	
	public static Boolean isYesterday(String date) {
				
		// Compares dd/MM/yyyy strings, so the input must be in exactly that zero-padded layout; a
		// null date throws NullPointerException.
		if(date.equals(getYesterdayDateString()))
			return true;
		else
			return false;			
	}
	
	
	/*
	 * Formatar data e Retonar Ontem
	 */
	public static String getDate(long timeStamp){		

	    try{
	        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        Date netDate = (new Date(timeStamp));
	        
	        // Yesterday is checked first, then today, which shows only the time such as 09:05; any
	        // other day shows dd/MM/yyyy.
	        if(isYesterday(sdf.format(netDate))){
	            return "Ontem";
	        }
	        
	        else if(DateUtils.isToday(timeStamp)){
	        	sdf = new SimpleDateFormat("HH:mm");
	        	return sdf.format(netDate);
	        }
	        
	        else{	        	
	            return sdf.format(netDate);
	        }
	    } catch(Exception ex){
	        // Any formatting failure is reported as the literal "xx" instead of throwing.
	        return "xx";
	    }
	}
	
	 /**
	  * Joins the ids of the selected items for the given tipo into a pipe-separated string,
	  * casting each element to the type that tipo names. An empty list means everyone and gives
	  * "0"; ids 3 and 7 build "|3|7", which becomes "3|7".
	  */
	 public static String trataVisibilidade(List<?> listaPerfil, int tipo) {
		 
		// Stays the result whenever anything below throws: a null list, elements of the wrong
		// type, or a tipo matching no branch, where "".substring(1) throws.
		String s = "0";
		
		try {
			String strVisibilidade = "";
		    
		    if (tipo == MultiChoiceAdapter.TIPO_PERFIL) {
			    
		        // perfis
			    if (listaPerfil.size() > 0) {
		        	for (Perfil listPerfil : (List<Perfil>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listPerfil.getIdPerfil());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    else if (tipo == MultiChoiceAdapter.TIPO_REGIAO) {
			    
		        // regiao
			    if (listaPerfil.size() > 0) {
		        	for (Regiao listRegiao : (List <Regiao>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listRegiao.getIdRegiao());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    else if (tipo == MultiChoiceAdapter.TIPO_AE) {
			    
		        // AE's
			    if (listaPerfil.size() > 0) {
		        	for (AEs listAEs : (List <AEs>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listAEs.getIdAEs());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    else if (tipo == MultiChoiceAdapter.TIPO_SEGMENTO) {
			    
		        // Segmento
			    if (listaPerfil.size() > 0) {
		        	for (Segmento listSegmento : (List <Segmento>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listSegmento.getIdSegmento());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    else if (tipo == MultiChoiceAdapter.TIPO_PROGRAMA) {
			    
		        // Programa
			    if (listaPerfil.size() > 0) {
		        	for (Programa listPrograma : (List <Programa>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listPrograma.getIdPrograma());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    else if (tipo == MultiChoiceAdapter.TIPO_USUARIO) {
			    
		        // Lista de Usuário
			    if (listaPerfil.size() > 0) {
		        	for (UsuarioLista listPrograma : (List <UsuarioLista>)listaPerfil) {
			            strVisibilidade += "|" + String.valueOf(listPrograma.getIdUsuario());
			        }
			    } else {			    	
			    	strVisibilidade = "|0"; //quer dizer que o post foi pra todo mundo
			    }
		    }
		    // Drops the leading pipe that every branch puts in front.
		    s = strVisibilidade.substring(1);
		}  catch (Exception e){
			
		}
		
		return s;
	 }
	 
	public static String trataIdVisibilidade (String idVisibilidade) {
		try {
			// Encodes the pipes for use in a URL, so "3|7" becomes "3%7C7"; the raw value is
			// returned only if UTF-8 were unsupported.
			return URLEncoder.encode(idVisibilidade, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return idVisibilidade;
	}
	
	/**
	 * Same joining as the user branch of trataVisibilidade but with no try, so a null list or
	 * element throws to the caller; an empty list gives "0", ids 5 and 9 give "5|9".
	 */
	public static String trataUsuario(List<UsuarioLista> listaUsuarioLista) {
		 
		String strUsuario = "";

	    if (listaUsuarioLista.size() > 0) {
        	for (UsuarioLista listUsuarioLista : listaUsuarioLista) {
        		strUsuario += "|" + String.valueOf(listUsuarioLista.getIdUsuario());
	        }
	    } else {			    	
	    	strUsuario = "|0"; //quer dizer que o post foi pra todo mundo
	    }
		
		return strUsuario.substring(1);
	 }
	
	public static byte[] getByteFromURL(String src) { //src = Url da Foto
	    HttpURLConnection connection = null;
	    try {
	        java.net.URL url = new java.net.URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect(); 
	        // getInputStream throws IOException on an error HTTP status, which the catch turns
	        // into a null return.
	        InputStream input = connection.getInputStream();

	        byte[] chunk = new byte[4096];

	        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	        for (;;) {
	            int dados = input.read(chunk);
	            // read returns -1 at end of stream; the buffer is reused and only the bytes
	            // actually read are written out.
	            if (dados <= 0) {
	                break;
	            }
	            outputStream.write(chunk, 0, dados);
	        }

	        return outputStream.toByteArray();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (connection != null)
	            connection.disconnect();
	    }
		return null;
	}
	
	public static Bitmap getFoto(byte[] image, Context context){
		Bitmap bm = null;
		if (image != null) {
			     
			try {
				// decodeByteArray returns null for bytes it cannot decode, and that null is
				// returned; the placeholder asset is used only when decoding throws an Exception.
				bm = BitmapFactory.decodeByteArray(image, 0, image.length);
			} catch (Exception e) {
				InputStream ims;
				try {
					ims = context.getAssets().open("no-image-icon-md-48.png");
					bm = BitmapFactory.decodeStream(ims);
					ims.close();
				} catch (IOException ex) {
				   Log.e("DATABASE", String.valueOf(ex.getMessage()));
				}
			}
		
		} else{
			InputStream ims;
			try {
				// If the placeholder asset cannot be opened, bm stays null and null is returned.
				ims = context.getAssets().open("no-image-icon-md-48.png");
				bm = BitmapFactory.decodeStream(ims);
				ims.close();
			} catch (IOException ex) {
			}
		}
		return bm;
	}
	
	/**
	 * Reads the whole resource into memory in 4096-byte chunks; any IOException while opening or
	 * reading returns null rather than partial data.
	 */
	private byte[] downloadUrl(URL toDownload) {
	     ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	     try {
	         byte[] chunk = new byte[4096];
	         int bytesRead;
	         InputStream stream = toDownload.openStream();
	         while ((bytesRead = stream.read(chunk)) > 0) {
	             outputStream.write(chunk, 0, bytesRead);
	         }

	     } catch (IOException e) {
	         e.printStackTrace();
	         return null;
	     }

	     return outputStream.toByteArray();
	}
	
	/**
	 * Instance method that downloads and decodes the image on the calling thread and places it in
	 * the activity's imgFoto view.
	 */
	public void DownloadImageFromPath2(Activity activity, String path) {

	    InputStream in =null;
	    Bitmap bmp = null;
	    ImageView iv = (ImageView)activity.findViewById(R.id.imgFoto);
	    int responseCode = -1; 
	         try{
	            URL url = new URL(path);
	            HttpURLConnection con = (HttpURLConnection)url.openConnection(); 
	            con.setDoInput(true); 
	            con.connect();
	            responseCode = con.getResponseCode();
	            // Only an HTTP 200 reply updates the view; any other code or an exception leaves
	            // the previous image in place.
	            if(responseCode == HttpURLConnection.HTTP_OK)
	            {
	                //download
	                in = con.getInputStream();
	                bmp = BitmapFactory.decodeStream(in);
	                in.close();
	                iv.setImageBitmap(bmp);
	            }
	         } catch(Exception ex){
	            Log.e("Exception",ex.toString());
	         }      
	}
	public static String trataImagem(String imagem) {
			// Keeps the text after the last slash, so "a/b/foto.png" gives "foto.png"; with no
			// slash lastIndexOf is -1 and the whole string is returned.
			return imagem.substring(imagem.lastIndexOf("/") + 1, imagem.length());
		
	}
	
    public static String getLastEnabled(Context context) {
	
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    // Fully qualified class name of the component last enabled by changeNotificationIconBegin,
	    // or empty when none was ever stored.
	    return pref.getString("LastEnabled", "");
	}

	
	public static void setLastEnabled(String lastEnabled, Context context) {
	
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = pref.edit();
		
	    editor.putString("LastEnabled", lastEnabled);
	    editor.commit();
	}
	
	public static void changeNotificationIconBegin(Context context) {
	
	   String lastEnabled = getLastEnabled(context);
	   // Acts only when a component other than the About activity was recorded; with nothing
	   // stored, or About already enabled, nothing changes, NOTIFICATION_ICON included.
	   if (!"br.com.evdefen.AboutActivity".equals(lastEnabled) && lastEnabled.length() > 0) {
		   
		  //APAGA
		  ComponentName componentName = new ComponentName("br.com.evdefen", lastEnabled);
		  PackageManager pm = context.getPackageManager();
		    
		  if (pm != null) {           
	   		 pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	   	  }
	   
	      //HABILITA
	   	  lastEnabled =  "br.com.evdefen.AboutActivity" ;
	   	  componentName = new ComponentName("br.com.evdefen", lastEnabled);
	      
	   	  if (pm != null) {           
	   		  pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	   		  // The preference is updated only when a PackageManager was available, so the stored
	   		  // name matches the component actually enabled.
	   		  setLastEnabled(lastEnabled, context);
	   	  }
	   	  
	   	  ParsePushBroadcastReceiverCustom.NOTIFICATION_ICON = 0;
		   
	   }
	}
	
	public static void clearNotifications(Context context){
		
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, then restores the About component as the
		// icon.
		nMgr.cancelAll();
		
		changeNotificationIconBegin(context);
	}
	
	public static void hideActionBar(Activity activity){
		// getActionBar returns null when the activity's theme has no action bar, in which case
		// hide throws here.
		ActionBar actionBar = activity.getActionBar();
		actionBar.hide();

		// Below API 16 the window goes fullscreen; from 16 on the content is laid out behind the
		// status bar, which stays visible, and the bar is hidden again.
		if (Build.VERSION.SDK_INT < 16) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
	        View decorView = activity.getWindow().getDecorView();
	        // Lay the content out behind the status bar.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	        decorView.setSystemUiVisibility(uiOptions);
	        
	        ActionBar ac = activity.getActionBar();
	        ac.hide();
		}
	}
	
	public static void parseLogin(String username){
		ParseUser u = ParseUser.getCurrentUser();
		// Each user gets a push channel named from the username, so "user1" subscribes to
		// "C_user1".
		final String channel = "C_" + username;
		
		// Without a cached Parse user it signs up with the username and a random password; an
		// existing cached user is not compared with username.
		if (u == null) {
		    ParseUser pu = new ParseUser();
		    pu.setUsername(username);
		    pu.setPassword(randomString());
		    pu.signUpInBackground(new SignUpCallback() {  
		
				@Override
				public void done(ParseException ex) {
					// Subscribes even when sign-up failed, since ex is not checked; only the
					// subscription outcome is logged.
					ParsePush.subscribeInBackground(channel, new SaveCallback() {
		    		
						@Override
						public void done(ParseException e) {
							if (e == null) {
								Log.e("DATABASE", "Success");
							} else {
								Log.e("DATABASE", String.valueOf(e.getMessage()));
							}
						}
					});
				}
				});
		} else {
			ParsePush.subscribeInBackground(channel);
		}
	}
	
	public static void startHome(Activity activity, Usuario us){

		//Start a new Intent
		Intent iHome = new Intent(activity, TabBarActivity.class);
		// TabBarActivity receives the user under "us" and the flag "autenticado" set to 1.
		iHome.putExtra("us", us);
		iHome.putExtra("autenticado", 1);
		// CLEAR_TOP together with finish removes the calling screen, so Back does not return to
		// it.
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(iHome);
		activity.finish();
	}
	
	/**
	 * Returns the dialog unshown and non-cancelable, so the caller must show and dismiss it; a
	 * null or empty title leaves it untitled.
	 */
	public static ProgressDialog createModalDiag(Context ctx, String title,String message) {
	  	final ProgressDialog diag = new ProgressDialog(ctx);
	  	diag.setCancelable(false);
	  	if (!TextUtils.isEmpty(title))
	  		diag.setTitle(title);
	  	diag.setMessage(message);
	  	return diag;
  	}
	
	 public static void showMessage(String message, Context context) {
 		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
 	}
	 
	 public static Timestamp getCurrentTimeStamp(){
	        Timestamp currentTimestamp = null;
	        try {
	            Calendar calendar = Calendar.getInstance();    
	            Date currentTime = calendar.getTime();
	            // Keeps the current time with milliseconds, unlike dtTimeStamp, which truncates to
	            // whole seconds.
	            currentTimestamp = new java.sql.Timestamp(currentTime.getTime());                    
	        }
	        catch (Exception e) {
	            e.printStackTrace(); 
	        }
	        return currentTimestamp;
	    }
	 
	public static void setActionBar(String heading, Activity activity){
			ActionBar actionBar = activity.getActionBar();
			// Hides the home icon and up arrow, then sets a white background and the title and
			// shows the bar; like hideActionBar it needs an action bar to exist.
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setBackgroundDrawable(new ColorDrawable(activity
					.getResources().getColor(R.color.white)));
			actionBar.setTitle(heading);
			actionBar.show();
		}
	 
	 public static String randomString() {
	       // Used by parseLogin as the sign-up password, which is never stored anywhere.
	       RandomString rs = new RandomString(32);
	       return rs.nextString();
	 }
	
}
