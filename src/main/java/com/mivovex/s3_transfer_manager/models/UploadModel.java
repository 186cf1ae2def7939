/*
 * Runs one upload on a new background thread. It opens the Uri through the content resolver, sends
 * it to Constants.BUCKET_NAME under a random key with an extension guessed from the Uri, and
 * blocks that thread until the transfer ends. The result, the object's address or null, is posted
 * back to the main looper so the listener runs on the main thread.
 */
package com.mivovex.s3_transfer_manager.models;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.mivovex.s3_transfer_manager.Constants;

import java.io.InputStream;

import br.com.syteto.entidade.OnUploadCompleted;
import br.com.syteto.util.Urls;
import br.com.syteto.util.Util;

/**
 * Uploads the content of one Uri to the bucket under a fresh key, off the main thread, and hands
 * the listener the object's address on the main thread (null when the upload failed).
 */
public class UploadModel {

    private static final String TAG = "UploadModel";

    private final Context context;
    private final Uri uri;
    private final TransferManager transferManager;
    private final OnUploadCompleted listener;

    public UploadModel(Context context, Uri uri, TransferManager transferManager, OnUploadCompleted listener) {
        this.context = context;
        this.uri = uri;
        this.transferManager = transferManager;
        this.listener = listener;
    }

    /**
     * Each call starts its own thread, and the listener is called exactly once per call.
     */
    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // The random part of the key comes from br.com.syteto.util.Util; extensao adds
                    // an extension, or nothing, after it.
                    String key = Util.randomString() + extensao();
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    try {
                        Upload upload = transferManager.upload(Constants.BUCKET_NAME, key, in, new ObjectMetadata());
                        // Blocks this worker thread until the transfer finishes; a failed transfer
                        // throws and is caught below.
                        upload.waitForCompletion();
                    } finally {
                        // The stream is closed whether the upload succeeds or throws.
                        in.close();
                    }
                    // url is set only after a finished upload, so any exception before this leaves
                    // it null.
                    url = Urls.AWS_URL + key;
                } catch (Exception e) {
                    Log.e(TAG, "upload failed: " + uri, e);
                }
                final String result = url;
                // A Handler on the main looper moves the callback off the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskCompleted(result);
                    }
                });
            }
        }).start();
    }

    /** ".3gp" for a recording's file, the picked file's own extension otherwise. */
    private String extensao() {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String tipo = context.getContentResolver().getType(uri);
        if ((ext == null || ext.isEmpty()) && tipo != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(tipo);
        }
        return ext == null || ext.isEmpty() ? "" : "." + ext;
    }
}
