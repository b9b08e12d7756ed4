// Stand-in for stripe-android's TokenCallback, written from this app's calls.
package com.stripe.android;

import com.stripe.android.model.Token;

/** Told on the main thread whether a card token was created. */
public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
