/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** The push connection's service; delivery itself is the host's part. */
public class PushService extends Service {

    public static void startServiceIfRequired(Context context) {
        // Always starts; Parse's SDK first checks its push type.
        context.startService(new Intent(context, PushService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
