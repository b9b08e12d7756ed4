// Replacement for the Fast Android Networking library's DownloadProgressListener, written from this app's calls.
package com.androidnetworking.interfaces;

/** Told, on the main thread, how many bytes of a download have been written; totalBytes is -1 when unknown. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
