// Replacement for the Fast Android Networking library's Priority, written from this app's calls.
package com.androidnetworking.common;

/** The priority a request is built with. OkHttp runs requests in arrival order, so it has no effect. */
public enum Priority {
    MEDIUM,
    HIGH
}
