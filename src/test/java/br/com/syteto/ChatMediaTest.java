/*
 * Drives the media buttons of group 20's chat, which already holds two messages, so each new post
 * is the third row. A picked picture or a recorded 3gp file is uploaded to the aws endpoint, then
 * posted as a message whose text is the object's URL. Audio playback is checked through the
 * activity's private MediaPlayer field, and the smiley grid through its dialog fragment.
 */
package br.com.syteto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import br.com.evdefen.R;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Urls;
import standin.MessagingService;

/** Pictures, audio and smileys in the chat, uploaded through the AWS SDK to the S3 stand-in. */
public class ChatMediaTest extends AppTest {

    private final UnileverDAO dao = new UnileverDAO(RuntimeEnvironment.getApplication());
    private ComentarioActivity chat;
    private ListView lv;

    private void openChat() {
        chat = chat(login("ana", "senha1"), 20);
        lv = chat.findViewById(R.id.lvComentario);
    }

    /** Picks a picture whose bytes the gallery gives. */
    private void pickPicture(byte[] bytes) {
        // The content resolver returns these bytes for the URI, and the result intent handed back
        // to the activity carries that same URI.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        chat.findViewById(R.id.iv_send_picture).performClick();
        // The picture button must start a for-result GET_CONTENT intent. receiveResult then
        // delivers the chosen URI as the gallery would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Comentario posted() {
        // Two seeded messages plus the new post make three, so the post sits at index 2.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        return (Comentario) lv.getAdapter().getItem(2);
    }

    @Test
    public void aPictureIsUploadedPostedShownAndOpened() {
        openChat();
        byte[] picture = "a picture's bytes".getBytes();
        pickPicture(picture);
        String url = posted().getComentario();
        assertTrue(url, url.startsWith(Urls.AWS_URL));
        // The stored key is "viurecado/" plus the part of the URL after Urls.AWS_URL. For example,
        // a URL of AWS_URL + "a.jpg" must map to object viurecado/a.jpg holding the picked bytes.
        assertArrayEquals(picture, aws.objects.get("viurecado/" + url.substring(Urls.AWS_URL.length())));
        // The insert request carries the URL form-encoded, so the request log is searched for its
        // Uri.encode form.
        assertTrue(service.requests.toString().contains("comentario=" + Uri.encode(url)));
        View row = lv.getAdapter().getView(2, null, lv);
        // A picture row hides its text view. Tapping the image starts the preview with the URL in
        // the "url" extra.
        assertEquals(View.GONE, row.findViewById(R.id.tvXDesc).getVisibility());
        row.findViewById(R.id.imgCamera).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(url, preview.getStringExtra("url"));
        open(PicturePreviewActivity.class, preview);
    }

    @Test
    public void aRefusedUploadPostsNoAddress() {
        openChat();
        // With puts refused, the message insert still happens. However, no object is stored, and
        // no comment text may start with the AWS URL.
        aws.refusePuts = true;
        pickPicture(new byte[] {1, 2, 3});
        waitFor(() -> service.requests.toString().contains("comentario/insert"));
        assertTrue(aws.objects.isEmpty());
        for (MessagingService.Comentario c : service.comentarios.values())
            assertFalse(c.texto.startsWith(Urls.AWS_URL));
    }

    private static MediaPlayer player(ComentarioActivity a) throws Exception {
        // Reads the private field "play" by reflection, so renaming it in ComentarioActivity
        // breaks this helper.
        Field f = ComentarioActivity.class.getDeclaredField("play");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    @Test
    public void aRecordingIsPostedAndPlayedThenStopped() throws Exception {
        openChat();
        View mic = chat.findViewById(R.id.iv_send_audio);
        // The first click starts recording and the second stops it and uploads temp.3gp from
        // external storage. The bytes written between the two clicks must therefore come back from
        // the uploaded object.
        mic.performClick();
        byte[] audio = "the recorder's 3gp".getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp.3gp").toPath(), audio);
        mic.performClick();
        String url = posted().getComentario();
        assertTrue(url, url.startsWith(Urls.AWS_URL) && url.endsWith(".3gp"));
        assertArrayEquals(audio, aws.objects.get("viurecado/" + url.substring(Urls.AWS_URL.length())));

        // Registers a 60000 ms duration with no preparation delay, so the player is already
        // playing right after the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View play = lv.getAdapter().getView(2, null, lv).findViewById(R.id.imgCamera);
        play.performClick();
        MediaPlayer player = player(chat);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // A second tap on the same view stops playback: the field is cleared and the released
        // player is in END.
        play.performClick();
        assertNull(player(chat));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // an audio that can't be loaded takes the progress dialog down again
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("not found"));
        // A fresh row view is fetched after the IOException is registered for the URL. The failed
        // load must leave no player and no showing dialog.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.imgCamera).performClick();
        assertNull(player(chat));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSmileButtonOpensTheGridAndATapClosesIt() {
        openChat();
        chat.findViewById(R.id.iv_send_smile).performClick();
        // The dialog fragment is added asynchronously under the tag "tag". Its grid has 17 items,
        // and tapping one removes the fragment.
        waitFor(() -> chat.getFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment grid = (DialogFragment) chat.getFragmentManager().findFragmentByTag("tag");
        GridView gv = grid.getView().findViewById(R.id.grid);
        assertEquals(17, gv.getAdapter().getCount());
        gv.performItemClick(gv.getAdapter().getView(3, null, gv), 3, 0);
        waitFor(() -> chat.getFragmentManager().findFragmentByTag("tag") == null);
    }
}
