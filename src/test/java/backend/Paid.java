package backend;

/** Test code's switch of the Stripe stand-in: paid, or (as it starts) declining every charge. */
public class Paid {
    public static void set(boolean paid) {
        StripeStandIn.paid = paid;
    }
}
