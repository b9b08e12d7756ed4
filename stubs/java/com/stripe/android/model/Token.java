// Stand-in for stripe-android's Token, written from this app's calls.
package com.stripe.android.model;

/** A card token made by the Stripe server. */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
