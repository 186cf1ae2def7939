/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

/** The user of this installation: present after sign-up or anonymous log-in, gone after log-out. */
public class ParseUser extends ParseObject {

    /**
     * Kept only in memory; Parse's SDK also keeps the current user on disk.
     */
    private static ParseUser current;

    private String username;
    private String password;

    public static synchronized ParseUser getCurrentUser() {
        return current;
    }

    static synchronized void setCurrentUser(ParseUser user) {
        current = user;
    }

    public static void logOut() {
        setCurrentUser(null);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void signUpInBackground(final SignUpCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ParseException e = null;
                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    e = new ParseException(200, "username and password are required");
                } else {
                    // Sign-up stays local here; Parse's SDK gets the objectId from its server.
                    objectId = newId();
                    setCurrentUser(ParseUser.this);
                }
                if (callback != null)
                    callback.done(e);
            }
        });
    }
}
