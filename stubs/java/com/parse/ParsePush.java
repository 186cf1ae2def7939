/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Channel subscriptions of this installation, and pushes. A sent push is kept in SENT with its
 * channels, data and expiry, for a run or test to read and deliver.
 */
public class ParsePush {

    public static final Set<String> CHANNELS = Collections.synchronizedSet(new LinkedHashSet<String>());
    public static final List<ParsePush> SENT = Collections.synchronizedList(new ArrayList<ParsePush>());

    private List<String> channels;
    private JSONObject data;
    private long expirationTimeInterval;

    public static void subscribeInBackground(String channel) {
        subscribeInBackground(channel, null);
    }

    public static void subscribeInBackground(final String channel, final SaveCallback callback) {
        ParseObject.onMain(new Runnable() {
            @Override
            public void run() {
                // Kept in a local set, unlike Parse, which saves the channel to the installation
                // on its server.
                CHANNELS.add(channel);
                if (callback != null)
                    callback.done(null);
            }
        });
    }

    public static void unsubscribeInBackground(final String channel) {
        ParseObject.onMain(new Runnable() {
            @Override
            public void run() {
                CHANNELS.remove(channel);
            }
        });
    }

    public void setChannels(List<String> channels) {
        this.channels = new ArrayList<>(channels);
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public void setExpirationTimeInterval(long seconds) {
        this.expirationTimeInterval = seconds;
    }

    public long getExpirationTimeInterval() {
        return expirationTimeInterval;
    }

    public void sendInBackground() {
        ParseObject.onMain(new Runnable() {
            @Override
            public void run() {
                // Only records the push in SENT, unlike Parse, which sends it through its server
                // to the channels' devices.
                SENT.add(ParsePush.this);
            }
        });
    }
}
