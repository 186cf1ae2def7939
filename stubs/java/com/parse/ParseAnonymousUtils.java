/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

public class ParseAnonymousUtils {

    public static void logIn(final LogInCallback callback) {
        ParseObject.onMain(new Runnable() {
            @Override
            public void run() {
                // Makes the user locally, unlike Parse, which signs up remotely.
                ParseUser user = new ParseUser();
                user.objectId = ParseObject.newId();
                ParseUser.setCurrentUser(user);
                if (callback != null)
                    callback.done(user, null);
            }
        });
    }
}
