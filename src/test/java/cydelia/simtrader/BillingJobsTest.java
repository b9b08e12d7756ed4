/*
 * Robolectric tests of buying plans, coupons, My Account, orders and invoices, built on
 * JobTestBase helpers such as logIn, mySim, ripple, next, waitFor and call. Each test drives the
 * app's screens, then checks the outcome two ways: on the PHP back end through call
 * (getOrders.php, getUserPackage.php) and on the payment objects through the Stripe library with
 * KEY. Paid.set switches whether a charge succeeds, and every use here puts it back to false in a
 * finally block, so a failing test still leaves later tests with declining cards. Util.webapp is
 * swapped in two tests and likewise restored in finally.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.model.Coupon;
import com.stripe.model.Customer;
import com.stripe.model.Subscription;
import com.stripe.model.Token;
import com.stripe.net.RequestOptions;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.Paid;
import cydelia.simtrader.activities.Cart;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.Payment;
import cydelia.simtrader.activities.viewInvoice;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.MyAccount;

import static cydelia.simtrader.PostAdJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Buy a plan, my account, orders and invoices; a payment declined, then paid. */
public class BillingJobsTest extends JobTestBase {

    /**
     * Built once and shared by all the direct Stripe calls in this class: coupon creation, tokens,
     * customers, subscriptions and retrievals.
     */
    static final RequestOptions KEY = RequestOptions.builder().setApiKey(Util.secKey).build();

    /**
     * Pairs up alternating key and value arguments, e.g. map("id", code, "percent_off", 10) gives
     * {id=code, percent_off=10}. An odd count throws ArrayIndexOutOfBoundsException at the last
     * key, a non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Fills Payment's card form: a card valid until December next year. */
    static Activity card(Activity payment) {
        type(payment, R.id.cardnumber, "4242-4242-4242-4242");
        ((Spinner) payment.findViewById(R.id.month)).setSelection(12);
        ((Spinner) payment.findViewById(R.id.year)).setSelection(2);
        type(payment, R.id.cvv, "123");
        return payment;
    }

    static void declined(Activity payment) throws Exception {
        ripple(payment, R.id.more1);
        // String.valueOf turns a missing toast (null) into "null", so the wait keeps polling
        // instead of throwing.
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your card was declined."));
    }

    /** Pays with the Stripe stand-in set to paid (by this test code only), then back to unpaid. */
    static void paid(Activity payment) throws Exception {
        Paid.set(true);
        try {
            ripple(payment, R.id.more1);
            // The payment screen finishing is the sign that the charge went through.
            waitFor("the payment", payment::isFinishing);
        } finally {
            Paid.set(false);
        }
    }

    JSONObject account() {
        return call("getUserPackage.php", "user", userId);
    }

    JSONArray orders() throws Exception {
        // The orders come in the response's "ads" array; the tests read an empty array as "no
        // order recorded".
        return call("getOrders.php", "user", userId).getJSONArray("ads");
    }

    static void shows(Activity screen, String text) throws Exception {
        // Searches the whole content_frame, so the text may be anywhere in the fragment shown in
        // the hub.
        waitFor(text, () -> text(screen.findViewById(R.id.content_frame), text) != null);
    }

    /** Types the code into Cart's coupon dialog and applies it. */
    static void coupon(Cart cart, String code) {
        Dialog open = ShadowDialog.getLatestDialog();
        // Opens the dialog only when none is showing, so a second call reuses a dialog that is
        // still open and reopens one that has closed.
        if (open == null || !open.isShowing()) cart.findViewById(R.id.addcoupon).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText(code);
        press("Apply");
    }

    @Test
    public void buyAPlanWithACoupon() throws Exception {
        // The nanoTime suffix gives each run a new coupon id, so Coupon.create does not clash with
        // one made by an earlier run.
        String code = "TENOFF" + System.nanoTime();
        Coupon.create(map("id", code, "percent_off", 10, "duration", "once"), KEY);
        logIn();
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = hub.get();
        mySim(main, 0);
        ripple(main, R.id.more1);
        waitFor("the plans", () -> ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        ripple(row(main.findViewById(R.id.rv), "Monthly").findViewById(R.id.a2c));

        Cart cart = next(main, Cart.class);
        coupon(cart, code);
        waitFor("the coupon", () -> ShadowToast.showedToast("Coupon Applied Successfully. You got 10 % off!"));
        // 10 % off the Monthly price of 29.99: 29.99 × 0.9 = 26.991, shown as 26.99. The discount
        // stored on the order is 2.999, shown as "$ 3.00".
        assertEquals("26.99", ((TextView) cart.findViewById(R.id.payable)).getText().toString());
        ripple(cart, R.id.more1);

        Activity payment = card(next(cart, Payment.class));
        declined(payment);
        // A declined card must leave no order on the server.
        assertEquals(0, orders().length());
        paid(payment);
        assertTrue(ShadowToast.showedToast("Payment Made Successfully"));
        JSONObject order = orders().getJSONObject(0);
        assertEquals("Monthly", order.getString("name"));
        assertEquals("$ 3.00", order.getString("discount"));
        assertEquals("5", account().getString("ads"));
        // The coupon is counted as redeemed exactly once, even though the first attempt with it
        // was declined.
        assertEquals(1, Coupon.retrieve(code, KEY).getTimesRedeemed().intValue());
        // Pausing and resuming the hub is what makes it switch to My Account after a purchase.
        hub.pause().resume(); // back on the hub: the account with its new plan
        assertTrue(shown(main) instanceof MyAccount);
        shows(main, "Ads Available: 5");
    }

    /** A customer with a card and a Monthly subscription on the Stripe stand-in, paid by this test code. */
    static Subscription subscribed() throws Exception {
        // The expiry year is taken from the current calendar, so the card is valid whenever the
        // test runs.
        Map<String, Object> card = map("number", "4242424242424242", "exp_month", 12, "exp_year", Calendar.getInstance().get(Calendar.YEAR) + 1);
        Customer customer = Customer.create(map("source", Token.create(map("card", card), KEY).getId()), KEY);
        // Paid is true only around Subscription.create, so only the subscription's first charge
        // succeeds.
        Paid.set(true);
        try {
            return Subscription.create(map("customer", customer.getId(), "plan", "Monthly"), KEY);
        } finally {
            Paid.set(false);
        }
    }

    @Test
    public void myAccountShowsThePlanAndUnsubscribes() throws Exception {
        logIn();
        Subscription subscription = subscribed();
        // Records the plan (id 2) with the new customer and subscription ids through purchase.php,
        // with no screen involved.
        call("purchase.php", "user", userId, "plan_id", "2", "customer_id", subscription.getCustomer(), "subscribe_id", subscription.getId(),
                "discount", "0", "ad_id", "0", "category", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mySim(main, 0);
        // Each text is awaited in turn; the date is read from the server, so the check does not
        // depend on when the test runs.
        for (String shown : new String[]{"Monthly", "Ads Available: 5", "Date: " + account().getString("plan_date"), "Status: Active"}) {
            shows(main, shown);
        }

        ripple(main, R.id.more2);
        press("Yes");
        waitFor("the cancellation", () -> ShadowToast.showedToast("Unsubscribed Successfully!"));
        // Unsubscribing must cancel the subscription at the payment side, not only flag it on the
        // back end.
        assertEquals("canceled", Subscription.retrieve(subscription.getId(), KEY).getStatus());
        assertEquals("1", account().getString("unsubscribe_plan"));
        shows(main, "Status: Unsubscribed");
        // Once unsubscribed, the unsubscribe button is no longer visible.
        assertFalse(main.findViewById(R.id.more2).isShown());
    }

    static void assertInvoice(File pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(doc).contains("Plan: Ad Package"));
        }
    }

    @Test
    public void ordersListedWithTheirInvoicesAndRemovable() throws Exception {
        logIn();
        // Plan 4 with a discount of 3: the list shows the price of 39.99 and the invoice screen
        // shows the total 39.99 − 3 = 36.99.
        call("purchase.php", "user", userId, "plan_id", "4", "customer_id", "", "subscribe_id", "", "discount", "3", "ad_id", "0", "category", "0");
        String date = orders().getJSONObject(0).getString("date");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mySim(main, 4);
        RecyclerView rv = main.findViewById(R.id.rv);
        waitFor("the orders", () -> rv.getAdapter().getItemCount() == 1);
        View order = row(rv, "Ad Package");
        assertNotNull(text(order, "$ 39.99"));

        // The file name is built from the order's server date, which is the name the app's
        // download toast reports.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "invoice_" + date + ".pdf");
        order.findViewById(R.id.more2).performClick();
        waitFor("the invoice", () -> ShadowToast.showedToast(pdf.getName() + " Saved in Downloads."));
        assertInvoice(pdf);
        // Deleting the PDF here makes the later pdf.isFile() check prove that the second download
        // wrote a new file.
        assertTrue(pdf.delete());

        order.findViewById(R.id.more).performClick();
        viewInvoice details = next(main, viewInvoice.class);
        assertEquals("$ 36.99", ((TextView) details.findViewById(R.id.total)).getText().toString());
        // Toast count before the tap, so the wait below needs a new toast rather than the earlier
        // one.
        int toasts = ShadowToast.shownToastCount();
        ripple(details, R.id.more1);
        waitFor("the invoice again", () -> ShadowToast.shownToastCount() > toasts && pdf.isFile());
        assertInvoice(pdf);

        order.findViewById(R.id.bookmarks).performClick();
        waitFor("the removal", () -> ShadowToast.showedToast("Order removed."));
        assertEquals(0, orders().length());
        // Removing the order also removes its invoice on the server, so this download must fail
        // with a toast and leave no dialog showing.
        ripple(details, R.id.more1); // the server has no invoice of it now
        toast("Unable to download invoice try again after sometime!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAdPackageDeclinedRecordsNothingPaidRecordsTheOrder() throws Exception {
        main();
        // Payment is opened directly with the extras a plan row would pass, so no Cart or hub
        // navigation is needed.
        Intent plan = new Intent().putExtra("id", 4).putExtra("name", "Ad Package").putExtra("price", 39.99)
                .putExtra("type", "Ad Package").putExtra("discount", 0.0).putExtra("coupon", "");
        Activity payment = card(Robolectric.buildActivity(Payment.class, plan).setup().get());
        declined(payment);
        assertEquals(0, orders().length());
        assertEquals("0", account().getString("ads"));
        paid(payment);
        assertEquals("$ 39.99", orders().getJSONObject(0).getString("price"));
        assertEquals("5", account().getString("ads"));
        assertEquals("Ad Package", account().getString("plan_name"));
        // Util.newPurchase is the flag that the hub reads when it comes back.
        assertEquals(1, Util.newPurchase); // the hub shows My Account when it is back
    }

    /** A payment of the plan that the card declines, its toast awaited. */
    static void declinedAgain(Intent plan) throws Exception {
        // Baseline count, so a decline toast left by an earlier payment cannot satisfy this wait.
        int toasts = ShadowToast.shownToastCount();
        ripple(card(Robolectric.buildActivity(Payment.class, plan).setup().get()), R.id.more1);
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts
                && ShadowToast.getTextOfLatestToast().startsWith("Your card was declined."));
    }

    @Test
    public void aFailedPaymentKeepsTheSubscriptionAndEachFailureIsTold() throws Exception {
        MainActivity main = main();
        Subscription old = subscribed();
        SharedPrefernce shared = new SharedPrefernce(main);
        // Storing the old customer and subscription ids makes Payment treat the user as already
        // subscribed.
        shared.setUserData("customer_id", old.getCustomer());
        shared.setUserData("subscribe_id", old.getId());
        Intent yearly = new Intent().putExtra("id", 3).putExtra("name", "Yearly").putExtra("price", 299.99).putExtra("type", "Yearly");
        Intent pack = new Intent().putExtra("id", 4).putExtra("name", "Ad Package").putExtra("price", 39.99).putExtra("type", "Ad Package");
        // Neither a declined Yearly nor a declined Ad Package payment may cancel the existing
        // subscription.
        for (Intent plan : new Intent[]{yearly, pack}) {
            declinedAgain(plan);
            assertEquals("active", Subscription.retrieve(old.getId(), KEY).getStatus());
        }

        String webapp = Util.webapp;
        // Payment succeeds at the card side, but every back-end request goes to a missing path;
        // the 404 message must reach the user as a toast.
        Util.webapp = Util.website + "gone/"; // paid, but the back end can't record it
        try {
            Activity payment = card(Robolectric.buildActivity(Payment.class, yearly).setup().get());
            Paid.set(true);
            try {
                ripple(payment, R.id.more1);
                waitFor("the failure told", () -> ShadowToast.getTextOfLatestToast().startsWith("HTTP 404 Not Found"));
            } finally {
                Paid.set(false);
            }
        } finally {
            Util.webapp = webapp;
        }
        // The old subscription is cancelled even though the back end failed to record the new one.
        assertEquals("canceled", Subscription.retrieve(old.getId(), KEY).getStatus()); // the new one took its place

        Activity adPayment = card(Robolectric.buildActivity(Payment.class, new Intent(pack).putExtra("ad_id", 9).putExtra("category", 2)).setup().get());
        // Overwrites the number that card() typed with one that differs only in the last digit;
        // the card side's message about it is checked.
        type(adPayment, R.id.cardnumber, "4242-4242-4242-4241");
        ripple(adPayment, R.id.more1);
        toast("Your card number is incorrect.");
        // After this error, no progress dialog may be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlanOfMoreThanFiveFeaturesShowsFive() throws Exception {
        MainActivity main = main();
        StringBuilder features = new StringBuilder();
        // Six features in the HTML list form that the app parses, numbered 1 to 6.
        for (int i = 1; i <= 6; i++) features.append("<li><i class=\"fa\"><img src=\"/images/checks.png\"></i><span>Feature ").append(i).append("</span></li>");
        JSONObject plan = new JSONObject().put("id", 5).put("name", "Six").put("plan_type", "Monthly").put("description", features.toString())
                .put("plan_price", 19.99).put("discount", 0).put("display", "0");
        mySim(main, 0);
        String webapp = Util.webapp;
        // A local HTTP server answers with a single plan carrying six features, in place of the
        // real plans endpoint.
        HttpServer plans = answering(new JSONObject().put("success", 1).put("plan", new JSONArray().put(plan)).toString(), new CountDownLatch(0));
        // Util.webapp points at the local server only while the click runs, and the finally block
        // restores it.
        Util.webapp = "http://localhost:" + plans.getAddress().getPort() + "/";
        try {
            ripple(main, R.id.more1);
        } finally {
            Util.webapp = webapp;
        }
        try {
            waitFor("the plan", () -> ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
            View six = row(main.findViewById(R.id.rv), "Six");
            assertNotNull(text(six, "Feature 5"));
            // The sixth feature is missing from the row, so the row shows at most five.
            assertEquals(null, text(six, "Feature 6"));
        } finally {
            // The server is stopped with no delay in finally, so a failed assertion does not leave
            // it running.
            plans.stop(0);
        }
    }

    @Test
    public void cartRefusesNoCodeAndTakesAnAmountOffInCents() throws Exception {
        main();
        String code = "FIVEOFF" + System.nanoTime();
        // amount_off is in cents: 500 is $5.00, so 29.99 − 5.00 = 24.99 is payable, and the toast
        // shows the amount as "$ 5.0".
        Coupon.create(map("id", code, "amount_off", 500, "currency", "usd", "duration", "once"), KEY);
        Intent plan = new Intent().putExtra("id", 2).putExtra("name", "Monthly").putExtra("price", 29.99).putExtra("type", "Monthly");
        Cart cart = Robolectric.buildActivity(Cart.class, plan).setup().get();
        // An empty code must be refused locally with a prompt; coupon() reopens the dialog for the
        // next code if this closed it.
        coupon(cart, "");
        assertEquals("Please enter the code to apply!", ShadowToast.getTextOfLatestToast());
        coupon(cart, code);
        waitFor("the coupon", () -> ShadowToast.showedToast("Coupon Applied Successfully. You got $ 5.0 off!"));
        assertEquals("24.99", ((TextView) cart.findViewById(R.id.payable)).getText().toString());
    }
}
