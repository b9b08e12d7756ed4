// Replacement for the Fast Android Networking library's DownloadListener, written from this app's calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Told, on the main thread, that a download's file is written, or why it is not. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
