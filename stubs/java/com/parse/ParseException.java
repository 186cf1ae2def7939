/*
 * Stand-in for the Parse Android SDK (hosted Parse is gone; no served version has the members the
 * app calls). Called members only; push delivery is the host's part. See README, "Stand-ins".
 */
package com.parse;

public class ParseException extends Exception {

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
