// Replacement for the Fast Android Networking library's ANError, written from this app's calls.
package com.androidnetworking.error;

import okhttp3.Response;

/** A failed request: no connection, an HTTP status of 400 or more, or an answer that could not be read. */
public class ANError extends Exception {

    private final Response response;

    /** The request got no answer (connection or file error). */
    public ANError(Throwable cause) {
        super(cause.getMessage(), cause);
        this.response = null;
    }

    /** The server answered, but the answer is an error or unreadable. */
    public ANError(String message, Response response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    /** The server's answer, or null when none arrived. Its body has already been read. */
    public Response getResponse() {
        return response;
    }
}
