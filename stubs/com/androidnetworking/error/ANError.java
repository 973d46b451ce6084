// Stand-in for Fast Android Networking (com.androidnetworking): only get(url).build().getAsJSONObject(listener).
package com.androidnetworking.error;

public class ANError extends Exception {
    /**
     * Keeps only the cause, while the library's ANError also gives getErrorCode() and
     * getErrorBody().
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}
