// Stand-in for stripe-android's AuthenticationException, written from this app's calls.
package com.stripe.android.exception;

/** Thrown when no usable publishable key is given. */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
