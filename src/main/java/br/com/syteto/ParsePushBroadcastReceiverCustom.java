/*
 * Handles Parse push messages that carry a new comment. onReceive lets the Parse base class
 * process the push, restarts the push service when online, parses the JSON in the com.parse.Data
 * extra and runs GrupoTarefa. Its callback stores the comment, marks the comment's group unread
 * and announces ACTION_COMPLETE through LocalBroadcastManager. When the app process is not in the
 * foreground it also posts a notification through generateNotification. NOTIFICATION_ICON counts
 * those notifications and is reset to 0 whenever a push arrives while the app is in front.
 */
package br.com.syteto;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.task.GrupoTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.parse.ParsePushBroadcastReceiver;
import com.parse.PushService;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiverCustom extends
		ParsePushBroadcastReceiver {

	/**
	 * Action of the local broadcast sent after a pushed comment has been stored.
	 */
	public static final String ACTION_COMPLETE = "br.com.syteto.parsepushbroadcastreceivercustom.action.NOTIFICATION";
	/**
	 * Count of notifications posted while the app was in the background. It is static, so it lasts
	 * only as long as the process.
	 */
	public static int NOTIFICATION_ICON = 0;
	

	@Override
	public void onPushOpen(Context context, Intent intent) {
		Log.e("Push", "Clicked");
		// Copies the push extras to AboutActivity. FLAG_ACTIVITY_NEW_TASK is required because a
		// receiver context has no activity task to start into.
		Intent i = new Intent(context, AboutActivity.class);
		Bundle extras = intent.getExtras();
		i.putExtras(extras);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		super.onReceive(context, intent);
		
		Log.e("Push", "Received");

		if (Util.verificarInternet(context)) {
			PushService.startServiceIfRequired(context);
		}

		final Bundle extras = intent.getExtras();
		String message = extras != null ? extras.getString("com.parse.Data")
				: "";

		Log.e("message", " " + message);

		final Context appContext = context;
		
		final Comentario cm = new Comentario();
		final String chan = extras.getString("com.parse.Channel");
		final String aco = intent.getAction();
				
		// Only the push-receive action with a non-empty payload is handled; other actions
		// delivered to this receiver stop after the base class.
		if (message != null && !message.equals("") && ACTION_PUSH_RECEIVE.equals(aco)) {
			try {
				final JSONObject jObject = new JSONObject(message);

				// Reading cm_comentario and cm_tipo here means a payload missing either field
				// fails with JSONException before any task starts.
				final String msg = jObject.getString("cm_comentario");
				
				Integer tipo = Integer.parseInt(jObject
						.getString("cm_tipo"));

				final UnileverDAO dao = new UnileverDAO(context);

				// The comment is built only after GrupoTarefa completes; the result value it
				// reports is not checked.
				GrupoTarefa grTa = new GrupoTarefa(context,
						new OnTaskCompleted() {
					@Override
					public void onTaskCompleted(int result) {
						
						try {

							// Any missing or malformed field returns from the callback before the
							// broadcast and the notification, so nothing is announced for that
							// push.
							cm.setAutor(jObject.getString("cm_autor"));
							cm.setIdComentario(new BigDecimal(
									jObject.getString("cm_idComentario")));
							cm.setIdGrupo(new BigDecimal(jObject
									.getString("cm_idGrupo")));
							cm.setComentario(jObject
									.getString("cm_comentario"));
							cm.setPodePostar(jObject
									.getInt("cm_podePostar"));
							cm.setTipo(Integer.parseInt(jObject
									.getString("cm_tipo")));
							cm.setNomeFoto(jObject
									.getString("cm_nomeFoto"));
							cm.setUserId(jObject.getString("from"));
							// The timestamp is taken on the device, not from the payload.
							cm.setDtComentario(Util.getCurrentTimeStamp());

							dao.insereComentario(cm);

							Grupo gp = new Grupo();
							gp.setIdGrupo(cm.getIdGrupo());
							// lido 0 flags the comment's group as unread.
							gp.setLido(0);

							dao.atualizaGrupo(gp);

						} catch (Exception erro) {
							return;
						}
						
						
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_COMPLETE));
						
						
						// A background app gets a notification and an incremented count; a
						// foreground one gets neither, and the count restarts at 0.
						if (AplicacaoBackground(appContext)) {
							generateNotification(appContext, extras, msg);

							NOTIFICATION_ICON=NOTIFICATION_ICON+1;
						} else {
							NOTIFICATION_ICON=0;
						}

					}
				});

				grTa.execute();

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Returns true only when the app's own process is listed with an importance other than
	 * foreground. If the list is null or the process is missing, it returns false and no
	 * notification is posted.
	 */
	private boolean AplicacaoBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processos = am.getRunningAppProcesses();
		 if (processos != null) {
		        for (ActivityManager.RunningAppProcessInfo p : processos) {
		        	if (p.processName.equals(context.getPackageName()))
		        		return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		        }
		    }
		 return false;
	}
	
	
	private void changeNotificationIcon(Context ctx, int value) {
	     PackageManager pm = ctx.getPackageManager();

	     String lastEnabled = Util.getLastEnabled(ctx);
	     if (TextUtils.isEmpty(lastEnabled)) {
	          lastEnabled = "br.com.evdefen.AboutActivity";
	     }

	     ComponentName componentLastEnabled = new ComponentName("br.com.evdefen", lastEnabled);

	     pm.setComponentEnabledSetting(componentLastEnabled,
	          PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

	     Log.i("DEMO", "Removing : " + lastEnabled);


	         if (value <= 0) {
	             lastEnabled = "br.com.evdefen.AboutActivity";
	         } else {
	             if (value <= 10) {
	               lastEnabled = "br.com.evdefen.AboutActivity.a" + value;
	             }
	         }

	     ComponentName componentEnabled = new ComponentName("br.com.evdefen.AboutActivity", lastEnabled);

	     pm.setComponentEnabledSetting(componentEnabled,
	          PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

	     Log.i("DEMO", "Adding : " + lastEnabled);

	     Util.setLastEnabled(lastEnabled,ctx);

	}
	
	/**
	 * Builds one notification that opens ComentarioActivity with the push extras.
	 */
	public static void generateNotification(Context context,
	Bundle extras, String message) {
				
		Bitmap bmpIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
		// First we need to get the notification manager
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		
		String title = context.getString(R.string.app_name);
		// The intent to launch when the user clicks the expanded notification
	
	Intent itNotification;
	itNotification = new Intent(context, ComentarioActivity.class);
	itNotification.putExtras(extras);
	
	try {
		String rec="";
		// When the payload has a non-empty header field, the activity opens with tipo 3 and
		// ehRecado 0. A missing header or bad JSON throws, leaving the intent with only the push
		// extras.
		if (extras != null) rec = extras.getString("com.parse.Data");
			
				JSONObject jObject = new JSONObject(rec);
				
				String header = jObject.getString("header");

				if (header.length()>0) {
					itNotification.putExtra("tipo", 3);
					itNotification.putExtra("ehRecado", 0);
				}
							
	} catch (Exception erro) {}
	
	// CLEAR_TOP with SINGLE_TOP reuses an existing ComentarioActivity at the top of the stack
	// instead of stacking a new one.
	itNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// FLAG_CANCEL_CURRENT replaces the pending intent under request code 0, so a tap always
		// carries the extras of the latest push.
		PendingIntent intent2 = PendingIntent.getActivity(context, 0,
				itNotification, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(intent2)
				// Set required fields, including the small icon, the
				// notification title, and text.
				.setSmallIcon(R.drawable.ic_launcher) // Icone do Icon
				.setLargeIcon(bmpIcon)
				.build();

		// The pattern waits 500 ms, then vibrates for 500 ms.
		notification.vibrate = new long[] { 500, 500 };
		Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notification.sound=som;
		// Flag de luz e cancelamento automático.
		notification.flags =
		        Notification.FLAG_SHOW_LIGHTS
		        | Notification.FLAG_AUTO_CANCEL;

		// O ID da notificação está fixo em 0 (zero), desta forma as notificações
		// subsequentes ocorrerão na mesma notificação mudando apenas o texto.
		notificationManager.notify(0, notification);

	}

}
