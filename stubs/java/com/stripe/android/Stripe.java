// Stand-in for the stripe-android billing client, written from this app's calls. It makes card
// tokens through stripe-java (com.stripe.model.Token.create) at whatever API base the app set
// with com.stripe.Stripe.overrideApiBase; it grants nothing itself.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.net.RequestOptions;

import java.util.HashMap;
import java.util.Map;

/** Creates card tokens with a publishable key. */
public class Stripe {

    private final String publishableKey;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.isEmpty()) {
            throw new AuthenticationException("No publishable key given.");
        }
        this.publishableKey = publishableKey;
    }

    /**
     * Asks the Stripe server for a token of the card on a background thread; the callback is told
     * on the main thread. A declined card or an unreachable server reaches onError.
     */
    public void createToken(final Card card, final String publishableKey, final TokenCallback callback) {
        final String key = publishableKey == null || publishableKey.isEmpty() ? this.publishableKey : publishableKey;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> details = new HashMap<String, Object>();
                details.put("number", card.getNumber());
                details.put("exp_month", card.getExpMonth());
                details.put("exp_year", card.getExpYear());
                details.put("cvc", card.getCVC());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("card", details);
                try {
                    final com.stripe.model.Token token = com.stripe.model.Token.create(params,
                            RequestOptions.builder().setApiKey(key).build());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new Token(token.getId()));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
