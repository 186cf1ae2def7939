/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the push broadcasts; an opened push goes to onPushOpen. */
public class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_DELETE = "com.parse.push.intent.DELETE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only OPEN is dispatched here; Parse's receiver also routes RECEIVE and DELETE to
        // handlers.
        if (ACTION_PUSH_OPEN.equals(intent.getAction()))
            onPushOpen(context, intent);
    }

    protected void onPushOpen(Context context, Intent intent) {
    }
}
