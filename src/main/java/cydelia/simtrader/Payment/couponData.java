/*
 * Wraps a Stripe Coupon handed to the constructor; the constructor sets only the coupon field,
 * which Cart reads through.
 */
package cydelia.simtrader.Payment;

import com.stripe.model.Coupon;

public class couponData {

    public Coupon coupon;
    public boolean valid;

    public String id;
    public int percentOff;
    public boolean livemode;
    public long maxredemtions;
    public String currency;
    public String duration;
    public int timesRedeemed;

    public couponData(Coupon c){
        this.coupon = c;
    }

}
