/*
 * Makes stripe-java call Stripe with the key in Util.secKey and looks up a coupon by its code,
 * wrapping what Stripe returns in couponData. The constructor sets the library-wide Stripe.apiKey,
 * which getCoupon's Coupon.retrieve then uses.
 */
package cydelia.simtrader.Payment;

import com.stripe.exception.APIConnectionException;
import com.stripe.exception.APIException;
import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;
import com.stripe.model.Coupon;

import cydelia.simtrader.data.Util;

/**
 * The app's side of Stripe's server API: sets stripe-java's secret key and looks up coupons.
 */
public class stripe {

    public stripe() throws com.stripe.android.exception.AuthenticationException {
        // A null or empty key fails here, before the static Stripe.apiKey is changed, so no
        // instance exists and getCoupon cannot be reached.
        if (Util.secKey == null || Util.secKey.isEmpty()) {
            throw new com.stripe.android.exception.AuthenticationException("No Stripe API key.");
        }
        com.stripe.Stripe.apiKey = Util.secKey;
    }

    public couponData getCoupon(String code) throws com.stripe.exception.AuthenticationException,
            InvalidRequestException, APIConnectionException, CardException, APIException {
        // Each stripe-java failure (bad key, unknown code, no connection) is thrown on to the
        // caller unchanged.
        return new couponData(Coupon.retrieve(code));
    }
}
