/*
 * Takes card details for a chosen plan, turns them into a Stripe card token, bills the card with
 * Stripe, then reports the purchase to the app's server with a form POST. The plan's id, name,
 * price, type, discount, coupon and any ad target arrive as intent extras in onCreate, and the
 * button handler picks makePayment when both ad_id and category are 0, otherwise adPayment. Each
 * task tokenizes the card, then on success starts a plain thread for the blocking Stripe Java
 * calls, records the outcome in the shared fields result and msg, and hops back with runOnUiThread
 * to POST or show the error. Ids that Stripe returns are kept in SharedPrefernce and read back
 * from there for the POST.
 */
package cydelia.simtrader.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alihafizji.library.CreditCardEditText;
import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.APIException;
import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;
import com.stripe.model.Charge;
import com.stripe.model.Customer;
import com.stripe.model.Subscription;

import cydelia.simtrader.Payment.stripe;
import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity state is shared between the UI thread and the worker threads started inside the token
 * callbacks: the workers write result, msg, charge, customer and subscription, and the UI-thread
 * runnables read result and msg, so each worker must set them before calling runOnUiThread.
 */
public class Payment extends AppCompatActivity {
    int ad_id,category;
    CreditCardEditText card;
    RippleView proceed;
    Charge charge;
    Spinner month,year;
    EditText name,cvv;
    TextView payable;
    String plan_type,plan_name,couponCode;
    Double plan_price,plan_discount=0.00;
    SharedPrefernce sharedPrefernce;
    /**
     * Index 0 is a prompt, so a spinner position from 1 to 12 is the month number itself, which is
     * what gets sent to the Card constructor.
     */
    String months[]={"Select Month","January (01)","February (02)","March (03)","April (04)","May (05)","June (06)","July (07)","August (08)","September (09)","October (10)","November (11)","December (12)"};
    /**
     * Entry 0 is a prompt; onCreate overwrites entries 1 to 9 with consecutive years before the
     * adapter is built, so these literals are never shown.
     */
    String years[]={"Select Year","2017","2018","2019","2020","2021","2022","2023","2024","2025"};
    /**
     * Server endpoint that both tasks POST to once Stripe has succeeded.
     */
    String link=Util.webapp+"purchase.php";
    /**
     * id is the plan id posted as plan_id; result is a 0/1 success flag that each worker resets to
     * 0 and sets to 1 only after its Stripe calls return without throwing.
     */
    int id,result=0;
    Subscription subscription=null;
    Customer customer=null;
    /**
     * Progress dialog created in each task's onPreExecute; every success and error path dismisses
     * it with an animation.
     */
    SweetAlertDialog pDialog;
    /**
     * Last error text, shown in a toast; makePayment clears it before each run but adPayment does
     * not, so an older message can remain until overwritten.
     */
    String msg="";

    /**
     * Reads the plan data from the intent, fills both expiry spinners, shows the amount due and
     * validates the form before starting one of the two payment tasks.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        proceed= (RippleView) findViewById(R.id.more1);
        month=(Spinner) findViewById(R.id.month);
        year=(Spinner) findViewById(R.id.year);
        name=(EditText) findViewById(R.id.cardname);
        card=(CreditCardEditText) findViewById(R.id.cardnumber);
        proceed = (RippleView) findViewById(R.id.more1);
        cvv=(EditText) findViewById(R.id.cvv);
        // Missing extras fall back to 0 or null; ad_id and category both staying 0 is what later
        // routes the button to makePayment instead of adPayment.
        id=getIntent().getIntExtra("id",0);
        plan_name=getIntent().getStringExtra("name");
        plan_price=getIntent().getDoubleExtra("price",0);
        plan_type=getIntent().getStringExtra("type");
        plan_discount=getIntent().getDoubleExtra("discount",0);
        couponCode=getIntent().getStringExtra("coupon");
        ad_id=getIntent().getIntExtra("ad_id",0);
        category=getIntent().getIntExtra("category",0);
        Log.d("ad_id",""+ad_id);
        Log.d("category",""+category);
        payable=(TextView) findViewById(R.id.payable);
        // Shows price minus discount at two places through round; Double's string form drops
        // trailing zeros, so a price of 20.0 with a discount of 5.5 shows "14.5".
        payable.setText(""+round((plan_price-plan_discount),2));
        sharedPrefernce=new SharedPrefernce(Payment.this);
        // The adapter is built on Util.getContext() rather than this activity; the layout
        // resources it uses are the platform's standard spinner items.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Util.getContext(), android.R.layout.simple_spinner_item, months);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month.setAdapter(dataAdapter);

        // the expiry years run from this year on (the fixed list had run out)
        for(int y=1;y<years.length;y++) years[y]=""+(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)+y-1);
        // After the loop above, entry y holds the current year plus y minus 1, so in year Y the
        // list reads Y, Y+1 up to Y+8 after the prompt.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(Util.getContext(), android.R.layout.simple_spinner_item, years);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year.setAdapter(dataAdapter1);
        // The checks run in order and stop at the first failure: empty card number, either expiry
        // spinner still on its prompt, then empty CVV; the name field is not checked here.
        proceed.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
            // When the checks pass, dashes are stripped from the card number ("1234-5678" becomes
            // "12345678"), the month goes as its spinner position and the year as the selected
            // text, all as strings that doInBackground parses back to ints.
            if(card.getText().toString().equalsIgnoreCase("")) Toast.makeText(Payment.this, "Please insert card number!", Toast.LENGTH_LONG).show();
            else if(month.getSelectedItemPosition()==0 || year.getSelectedItemPosition()==0) Toast.makeText(Payment.this, "Please select proper expire date!", Toast.LENGTH_LONG).show();
            else if(cvv.getText().toString().equalsIgnoreCase("")) Toast.makeText(Payment.this, "Please insert CVV!", Toast.LENGTH_LONG).show();
            else if(ad_id==0 && category==00)new makePayment().execute(card.getText().toString().replaceAll("-", ""), "" + month.getSelectedItemPosition(), year.getSelectedItem().toString(), cvv.getText().toString());
            else new adPayment().execute(card.getText().toString().replaceAll("-", ""), "" + month.getSelectedItemPosition(), year.getSelectedItem().toString(), cvv.getText().toString());
            }
        });
    }

    /**
     * Rounds half up using the exact binary value of the double, so 1.15 (stored as 1.14999…)
     * still becomes 1.15 because the digit after 1.14 is a 9; a negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Pays for a plan that is not tied to an ad: an "Ad Package" plan is a one-off charge, any
     * other type becomes a Stripe subscription, and the server is told with ad_id and category
     * sent as "0".
     */
    class makePayment extends AsyncTask<String, String, JSONObject> {

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is up before any
         * Stripe work starts; clearing msg keeps onPostExecute from showing an earlier error.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Payment.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Payment is in process!");
            pDialog.setCancelable(true);
            pDialog.show();
            msg="";
        }

        /**
         * Builds a Card from the four strings given to execute and asks Stripe for a token with
         * the publishable key; all billing happens in the token callback, and the method returns
         * null because results reach the screen through toasts, not through onPostExecute's
         * argument.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                new stripe();
                // Integer.parseInt on the month and year strings cannot fail here, since both come
                // from spinner text or positions that the click handler has already checked are
                // past the prompt.
                Card card = new Card(
                        args[0],
                        Integer.parseInt(args[1]),
                        Integer.parseInt(args[2]),
                        args[3]
                );
                final Stripe stripe = new Stripe(Util.pubKey);
                stripe.createToken(
                        card,
                        Util.pubKey,
                        new TokenCallback() {
                            // Called with the new token; the secret-key Stripe calls that follow
                            // block on network I/O, so each branch moves them onto a new Thread
                            // and returns to the UI thread only to show the outcome.
                            public void onSuccess(final Token token) {
                                if(plan_type.equalsIgnoreCase("Ad Package")){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result=0;
                                            msg="";
                                            // com.stripe.Stripe.apiKey is a static setting of the
                                            // Stripe Java library, so it has to be set before
                                            // Charge.create or any other call below.
                                            com.stripe.Stripe.apiKey = Util.secKey;
                                            // create a charge
                                            Map<String, Object> chargeParams = new HashMap<String, Object>();
                                            // amount in cents, rounded to avoid floating point truncation
                                            chargeParams.put("amount", (int) Math.round(100 * (round((plan_price - plan_discount), 2))));
                                            // For the amount above, with a price of 1.15 and no
                                            // discount, 100 * 1.15 is 114.99999999999999 as a
                                            // double; Math.round yields 115 cents where a plain
                                            // int cast would yield 114.
                                            chargeParams.put("currency", "usd");
                                            chargeParams.put("description", "Buy a " + plan_name + " plan");
                                            chargeParams.put("receipt_email", sharedPrefernce.getUserData("email"));
                                            // The token id is the payment source, so the card is
                                            // charged directly without a Stripe customer.
                                            chargeParams.put("source", token.getId());
                                            try {
                                                // Charge.create throws on a declined card or any API
                                                // error, which skips the lines below and leaves
                                                // result at 0 with the exception text in msg.
                                                charge = Charge.create(chargeParams);
                                                // the subscription ends only once the package is paid for
                                                if(!sharedPrefernce.getSubscribeID().equalsIgnoreCase("")){
                                                    try {
                                                        Subscription sub = Subscription.retrieve(sharedPrefernce.getSubscribeID());
                                                        sub.cancel(null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        msg=e.getMessage();
                                                    }
                                                }
                                                // a charge made from a card token has no customer: the stored one stays
                                                if(charge.getCustomer()!=null) sharedPrefernce.setUserData("customer_id", charge.getCustomer());
                                                result=1;

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                msg=e.getMessage();
                                            }
                                            // Views, toasts and the network request must start on
                                            // the UI thread, and result and msg were set just
                                            // above, before this runnable is queued.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(result==1) {
                                                        // customer_id and subscribe_id are read back from
                                                        // SharedPrefernce, so the POST carries whatever is
                                                        // stored there after the Stripe calls above.
                                                        AndroidNetworking.post(link)
                                                                .addBodyParameter("user", sharedPrefernce.user())
                                                                .addBodyParameter("plan_id", "" + id)
                                                                .addBodyParameter("customer_id", sharedPrefernce.getCustomerID())
                                                                .addBodyParameter("subscribe_id", sharedPrefernce.getSubscribeID())
                                                                .addBodyParameter("discount",""+plan_discount)
                                                                .addBodyParameter("ad_id","0")
                                                                .addBodyParameter("category","0")
                                                                .setTag("test")
                                                                .setPriority(Priority.HIGH)
                                                                .build()
                                                                .getAsString(new StringRequestListener() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.d("response",response);
                                                                        Toast.makeText(Payment.this, "Payment Made Successfully", Toast.LENGTH_LONG).show();
                                                                        pDialog.dismissWithAnimation();
                                                                        // Util.newPurchase is set to 1 only once the server
                                                                        // has answered, just before the screen closes.
                                                                        Util.newPurchase = 1;
                                                                        finish();
                                                                    }
                                                                    @Override
                                                                    public void onError(ANError anError) {
                                                                        anError.printStackTrace();
                                                                        Toast.makeText(Payment.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                                                        pDialog.dismissWithAnimation();
                                                                    }
                                                                });
                                                    }
                                                    else {
                                                        Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                                else {
                                    // Plans of any other type are billed as a Stripe subscription,
                                    // which needs a customer to attach to.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result=0;
                                            com.stripe.Stripe.apiKey = Util.secKey;
                                            String cusID="";
                                            Log.d("cut_id",sharedPrefernce.getCustomerID());
                                            // A customer is created only when none is stored; with
                                            // a stored id the new token is not used here and the
                                            // customer's existing source is billed.
                                            if(sharedPrefernce.getCustomerID().equalsIgnoreCase("")) {
                                                Map<String, Object> customerParams = new HashMap<String, Object>();
                                                customerParams.put("description", "Customer - " + sharedPrefernce.getUserData("email"));
                                                customerParams.put("source", token.getId());
                                                // Any of the listed Stripe exceptions is only
                                                // logged, so cusID stays "" and the flow goes on to
                                                // Subscription.create with it.
                                                try {
                                                    customer = Customer.create(customerParams);
                                                    cusID=customer.getId();
                                                    sharedPrefernce.setUserData("customer_id", cusID);
                                                } catch (com.stripe.exception.AuthenticationException e) {
                                                    e.printStackTrace();
                                                } catch (InvalidRequestException e) {
                                                    e.printStackTrace();
                                                } catch (APIConnectionException e) {
                                                    e.printStackTrace();
                                                } catch (CardException e) {
                                                    e.printStackTrace();
                                                } catch (APIException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else cusID=sharedPrefernce.getCustomerID();
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("customer",cusID);
                                            // The plan name is passed as the Stripe plan
                                            // identifier, so it must match a plan defined in the
                                            // Stripe account.
                                            params.put("plan",plan_name);
                                            // A coupon is attached only when the discount is
                                            // non-zero; with a 0.00 discount couponCode is ignored
                                            // even if it was passed in.
                                            if(plan_discount!=0.00)params.put("coupon",couponCode);
                                            try {
                                                // If creation throws, the stored subscribe_id is
                                                // left as it was and result stays 0, so the old
                                                // subscription is neither cancelled nor replaced.
                                                subscription = Subscription.create(params);
                                                // the old subscription ends only once the new one is made
                                                if(!sharedPrefernce.getSubscribeID().equalsIgnoreCase("")){
                                                    try {
                                                        Subscription sub = Subscription.retrieve(sharedPrefernce.getSubscribeID());
                                                        sub.cancel(null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        msg=e.getMessage();
                                                    }
                                                }
                                                // The new id overwrites the stored one before the
                                                // POST, which reads it back as subscribe_id.
                                                sharedPrefernce.setUserData("subscribe_id", subscription.getId());
                                                result=1;

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                msg=e.getMessage();
                                            }
                                            // Same hand-off as in the charge branch: result and
                                            // msg are final by now and the UI work happens in this
                                            // runnable.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(result==1) {
                                                        // This request has the same body and handlers as the
                                                        // charge branch's; only the Stripe work before it
                                                        // differs.
                                                        AndroidNetworking.post(link)
                                                                .addBodyParameter("user", sharedPrefernce.user())
                                                                .addBodyParameter("plan_id", "" + id)
                                                                .addBodyParameter("customer_id", sharedPrefernce.getCustomerID())
                                                                .addBodyParameter("subscribe_id", sharedPrefernce.getSubscribeID())
                                                                .addBodyParameter("discount",""+plan_discount)
                                                                .addBodyParameter("ad_id","0")
                                                                .addBodyParameter("category","0")
                                                                .setTag("test")
                                                                .setPriority(Priority.HIGH)
                                                                .build()
                                                                .getAsString(new StringRequestListener() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.d("response",response);
                                                                        Toast.makeText(Payment.this, "Payment Made Successfully", Toast.LENGTH_LONG).show();
                                                                        pDialog.dismissWithAnimation();
                                                                        Util.newPurchase = 1;
                                                                        finish();
                                                                    }
                                                                    @Override
                                                                    public void onError(ANError anError) {
                                                                        anError.printStackTrace();
                                                                        Toast.makeText(Payment.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                                                        pDialog.dismissWithAnimation();
                                                                    }
                                                                });
                                                    }
                                                    else {
                                                        Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }

                            // Token creation failed, for example on a card that Stripe rejects, so
                            // no thread is started and the error is shown at once with the dialog
                            // closed.
                            public void onError(Exception error) {
                                error.printStackTrace();
                                msg=error.getMessage();
                                Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                                pDialog.dismissWithAnimation();
                            }
                        });
            } catch (AuthenticationException e) {
                e.printStackTrace();
                // Without a token request nothing else would dismiss the dialog, so the message is
                // left in msg for onPostExecute.
                msg=e.getMessage(); // onPostExecute shows it and closes the dialog
            }
            // The result is ignored: success and failure are reported by the callbacks, not by
            // this return value.
            return null;
        }

        /**
         * Acts only when msg is already set once doInBackground returns, as on the authentication
         * failure caught above.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if(!msg.equalsIgnoreCase("")){
                Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                // Dismissal is wrapped so an exception thrown while closing the dialog is only
                // logged.
                try{
                    pDialog.dismissWithAnimation();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pays for a plan linked to an ad: it makes the same one-off card charge as makePayment, then
     * posts the real ad_id and category and refreshes the ad list in MainActivity.
     */
    class adPayment extends AsyncTask<String, String, JSONObject> {

        /**
         * Unlike makePayment this does not reset msg, so a message from an earlier failed attempt
         * can still be in it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Payment.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Payment is in process!");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Tokenizes the card exactly as makePayment does, but the callback bills only when
         * plan_type is "Ad Package"; for any other type onSuccess does nothing and the dialog
         * stays open.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                new stripe();
                Card card = new Card(
                        args[0],
                        Integer.parseInt(args[1]),
                        Integer.parseInt(args[2]),
                        args[3]
                );
                final Stripe stripe = new Stripe(Util.pubKey);
                stripe.createToken(
                        card,
                        Util.pubKey,
                        new TokenCallback() {
                            public void onSuccess(final Token token) {
                                // No subscription branch here: the only billing this task makes is
                                // a single Stripe charge.
                                if(plan_type.equalsIgnoreCase("Ad Package")){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // msg is not cleared here, so on success the field
                                            // keeps its old value, which this path never shows.
                                            result=0;
                                            com.stripe.Stripe.apiKey = Util.secKey;
                                            // create a charge
                                            Map<String, Object> chargeParams = new HashMap<String, Object>();
                                            // amount in cents, rounded to avoid floating point truncation
                                            chargeParams.put("amount", (int) Math.round(100 * (round((plan_price - plan_discount), 2))));
                                            chargeParams.put("currency", "usd");
                                            chargeParams.put("description", "Buy a " + plan_name + " plan");
                                            chargeParams.put("receipt_email", sharedPrefernce.getUserData("email"));
                                            chargeParams.put("source", token.getId());
                                            try {
                                                charge = Charge.create(chargeParams);
                                                // Unlike makePayment, no stored subscription is
                                                // cancelled and no customer id is saved after the
                                                // charge.
                                                result = 1;
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                msg = e.getMessage();
                                            }
                                            // The server POST starts only when the charge
                                            // succeeded; otherwise the charge error in msg is
                                            // shown.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result == 1) {
                                                        // ad_id and category go out as the values taken from
                                                        // the intent, which is what separates this request
                                                        // from makePayment's.
                                                        AndroidNetworking.post(link)
                                                                .addBodyParameter("user", sharedPrefernce.user())
                                                                .addBodyParameter("plan_id", "" + id)
                                                                .addBodyParameter("customer_id", sharedPrefernce.getCustomerID())
                                                                .addBodyParameter("subscribe_id", sharedPrefernce.getSubscribeID())
                                                                .addBodyParameter("discount", "" + plan_discount)
                                                                .addBodyParameter("ad_id", "" + ad_id)
                                                                .addBodyParameter("category", "" + category)
                                                                .setTag("test")
                                                                .setPriority(Priority.HIGH)
                                                                .build()
                                                            .getAsString(new StringRequestListener() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Toast.makeText(Payment.this, "Payment Made Successfully. Ad Activated.", Toast.LENGTH_LONG).show();
                                                                    // The cast after this line needs Util.getContext()
                                                                    // to be a MainActivity, or it throws
                                                                    // ClassCastException before finish runs.
                                                                    pDialog.dismissWithAnimation();
                                                                    ((MainActivity) Util.getContext()).ReloadMyADSList(1, 3);
                                                                    finish();
                                                                }

                                                                @Override
                                                                public void onError(ANError anError) {
                                                                    // The card has already been charged when this runs;
                                                                    // the screen stays open with the server's error
                                                                    // shown.
                                                                    anError.printStackTrace();
                                                                    Toast.makeText(Payment.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                                                    pDialog.dismissWithAnimation();
                                                                }
                                                            });
                                                    } else {
                                                        Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }

                            // Same handling as makePayment's token error: the message is shown at
                            // once and the dialog closed.
                            public void onError(Exception error) {
                                error.printStackTrace();
                                msg=error.getMessage();
                                Toast.makeText(Payment.this, msg, Toast.LENGTH_LONG).show();
                                pDialog.dismissWithAnimation();
                            }
                        });
            } catch (AuthenticationException e) {
                // Unlike makePayment, the message is not saved and onPostExecute does nothing, so
                // on this path the progress dialog is not closed by the task.
                e.printStackTrace();
            }
            // Returns null; the outcome is reported from the token callback and the UI-thread
            // runnables.
            return null;
        }

        /**
         * Does nothing beyond the superclass call; all outcomes are shown by the callbacks.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
        }
    }
}
