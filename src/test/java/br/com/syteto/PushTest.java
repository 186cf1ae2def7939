/*
 * Tests the Parse push paths. Posting a comment must send one push to the other members' channels.
 * A RECEIVE broadcast must store the comment, refresh the open chat and notify while the app is in
 * the background. OPEN and DELETE broadcasts must start the app without any new request. The push
 * helper builds the broadcast with the JSON under com.parse.Data. It also registers the same
 * comment with the service, so the app's sync can find it.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParsePush;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Usuario;
import standin.MessagingService;

public class PushTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final UnileverDAO dao = new UnileverDAO(app);

    @Test
    public void aPostedMessageIsPushedToTheOtherMembers() throws Exception {
        ComentarioActivity a = chat(login("ana", "senha1"), 20);
        ((EditText) a.findViewById(R.id.et_message)).setText("Reunião às 10h");
        a.findViewById(R.id.iv_send_message).performClick();
        // sendInBackground records the push through the main looper, so it appears in SENT only
        // after that runs; hence the wait.
        waitFor(() -> ParsePush.SENT.size() == 1);
        ParsePush push = ParsePush.SENT.get(0);
        // The author's own channel, C_1, is left out; only the other members of group 20 get the
        // push.
        assertEquals(Arrays.asList("C_2", "C_3"), push.getChannels());
        // The push expires after 86400 seconds, one day.
        assertEquals(86400, push.getExpirationTimeInterval());
        JSONObject data = push.getData();
        assertEquals("Reunião às 10h", data.getString("cm_comentario"));
        assertEquals("20", data.getString("cm_idGrupo"));
        // from holds the sender's user id, 1, not a name.
        assertEquals("1", data.getString("from"));
    }

    /** What the phone gets from Parse for a message of Bruno's in group 20. */
    private Intent push(String action) throws Exception {
        // The comment is also put in the service under the same id, 300, so a sync set off by the
        // push can fetch it.
        MessagingService.Comentario c = new MessagingService.Comentario();
        c.id = 300;
        c.grupo = 20;
        c.autor = 2;
        c.data = "2026-12-10T10:00:00";
        c.texto = "Chegou o material";
        service.comentarios.put(c.id, c);
        // Every value is a string, as in the app's own push checked above (cm_idGrupo "20", from
        // "1").
        JSONObject json = new JSONObject().put("from", "2").put("cm_idComentario", "300").put("cm_idGrupo", "20")
                .put("cm_tipo", "1").put("cm_comentario", c.texto).put("cm_autor", "Bruno Lima")
                .put("cm_podePostar", "0").put("cm_nomeFoto", "").put("header", "Mensagem pra você");
        // The channel is C_1, the logged-in user's own.
        return new Intent(action).putExtra("com.parse.Data", json.toString()).putExtra("com.parse.Channel", "C_1");
    }

    @Test
    public void aReceivedPushStoresTheMessageRefreshesTheChatAndNotifiesInTheBackground() throws Exception {
        Usuario ana = login("ana", "senha1");
        // Group 30 exists only on the service; the test checks that the push makes the app fetch
        // it too.
        MessagingService.Grupo novo = new MessagingService.Grupo();
        novo.id = 30;
        novo.tipo = "G";
        novo.nome = "Novo Grupo";
        novo.administrador = 2;
        novo.membros.addAll(Arrays.asList(1, 2));
        service.grupos.put(30, novo);
        ListView lv = chat(ana, 20).findViewById(R.id.lvComentario);
        // in the background, as a current Android reports it: the app's own task on top, its process not in front
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo proprio = new ActivityManager.RunningTaskInfo();
        proprio.topActivity = new ComponentName(app, TabBarActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(proprio));
        ActivityManager.RunningAppProcessInfo processo = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED marks the process as not in front even though the task list still
        // shows the app on top, and the notification must still appear.
        processo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(processo));

        app.sendBroadcast(push("com.parse.push.intent.RECEIVE"));
        // The chat of group 20 held two comments; the third is the pushed one.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertTrue(dao.isGrupo(dao.getGrupo(30)));
        assertEquals("Chegou o material", dao.getUltimoGrupo(new BigDecimal(20)).getComentario());
        // Even with its chat open, group 20 is left unread, lido 0.
        assertEquals(0, dao.getGrupo(20).getLido());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Chegou o material", shadowOf(n).getContentText());
        assertEquals("Viu Recado", shadowOf(n).getContentTitle());
        // The notification's intent must open the chat screen with tipo 3, and opening it must not
        // fail.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ComentarioActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("tipo", 0));
        open(ComentarioActivity.class, opened);
    }

    @Test
    public void anOpenedPushStartsTheAppAndStoresNothingAgain() throws Exception {
        login("ana", "senha1");
        // Clears the log so that only requests caused by the two broadcasts below would show.
        service.requests.clear();
        app.sendBroadcast(push("com.parse.push.intent.OPEN"));
        // OPEN starts AboutActivity, the start screen, rather than the chat.
        nextStarted(AboutActivity.class);
        app.sendBroadcast(push("com.parse.push.intent.DELETE"));
        settle();
        // Both broadcasts must leave no request and no notification behind.
        assertEquals(Collections.emptyList(), service.requests);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
