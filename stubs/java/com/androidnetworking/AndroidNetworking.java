// Replacement for the Fast Android Networking library's entry point, written from this app's calls.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Starts building a request; no initialisation is needed. */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** A POST with a form body (addBodyParameter). */
    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, false, null, null);
    }

    /** A POST with a multipart body (addMultipartParameter, addMultipartFile). */
    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(url, true, null, null);
    }

    /** A GET whose answer is written to the file dirPath/fileName. */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, false, dirPath, fileName);
    }
}
