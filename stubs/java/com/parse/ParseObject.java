/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A keyed object; its id is given when it is first saved. */
public class ParseObject {

    private final Map<String, Object> values = new HashMap<>();
    String objectId;

    public void put(String key, Object value) {
        // No checks here; Parse's put rejects a null key.
        values.put(key, value);
    }

    public String getObjectId() {
        return objectId;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Callbacks of the "InBackground" calls run on the main thread, as the SDK's do. */
    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
