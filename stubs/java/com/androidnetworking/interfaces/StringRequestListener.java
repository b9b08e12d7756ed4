// Replacement for the Fast Android Networking library's StringRequestListener, written from this app's calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives, on the main thread, the text a request answered with, or its error. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
