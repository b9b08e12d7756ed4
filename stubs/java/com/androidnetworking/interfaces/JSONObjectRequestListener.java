// Replacement for the Fast Android Networking library's JSONObjectRequestListener, written from this app's calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/** Receives, on the main thread, the JSON object a request answered with, or its error. */
public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
