/*
 * Shows a purchase summary for a plan passed in through intent extras, and lets the user look up a
 * coupon code with Stripe before going on to Payment. Apply in the input dialog calls onClick,
 * which starts RetriveCoupon. Its background step stores the looked-up coupon in the shared field
 * c, and its UI step checks that coupon and updates plan_discount and the total. The proceed
 * ripple then sends the plan data, plan_discount and couponCode to Payment and closes the cart, so
 * every coupon outcome must be settled in these fields before the user proceeds.
 */
package cydelia.simtrader.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.APIException;
import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;

import cydelia.simtrader.Payment.couponData;
import cydelia.simtrader.Payment.stripe;
import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class Cart extends AppCompatActivity implements SweetAlertDialog.OnSweetClickListener {

    TextView adTitle;
    LinearLayout adCart;
    TableLayout coupontab;
    TextView addcoupon,name,price,coupon,total,type;
    RippleView proceed;
    int id,ad_id,category;
    couponData c;
    SweetAlertDialog pDialog;
    /**
     * couponCode starts as "" so Payment receives an empty string when no code was entered; it is
     * set as soon as Apply is pressed with text, before the lookup result is known.
     */
    String plan_name,plan_type,couponCode = "";
    /**
     * Only plan_discount has an initializer (0.0); plan_price is filled in onCreate from the
     * "price" extra, which defaults to 0.0.
     */
    Double plan_price,plan_discount = 0.0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        proceed = (RippleView) findViewById(R.id.more1);

        // Numeric extras default to 0, but the intent must carry a "type" string, because onCreate
        // calls equalsIgnoreCase on plan_type.
        id = getIntent().getIntExtra("id",0);
        plan_name = getIntent().getStringExtra("name");
        plan_price = getIntent().getDoubleExtra("price",0.0);
        plan_type = getIntent().getStringExtra("type");
        ad_id = getIntent().getIntExtra("ad_id",0);
        category = getIntent().getIntExtra("category",0);

        name = (TextView) findViewById(R.id.plan);
        price = (TextView) findViewById(R.id.price);
        total = (TextView) findViewById(R.id.payable);
        coupon = (TextView) findViewById(R.id.discount);
        addcoupon = (TextView) findViewById(R.id.addcoupon);
        type = (TextView) findViewById(R.id.type);
        coupontab = (TableLayout) findViewById(R.id.coupontab);
        adCart = (LinearLayout) findViewById(R.id.adCart);
        adTitle = (TextView) findViewById(R.id.adtitle);

        name.setText(plan_name);
        // Price and total show the raw Double text, e.g. 10.0 shows as "10.0"; total matches price
        // until a coupon is applied.
        price.setText(plan_price+"");
        total.setText(plan_price+"");
        type.setText(plan_type);

        // Ad Package plans hide the coupon row, so no code can be entered for them.
        if(plan_type.equalsIgnoreCase("Ad Package")){
            coupontab.setVisibility(View.GONE);
        }

        // The ad row appears only when both ad_id and category are nonzero; its title comes from
        // the static Util.readmore rather than from the intent.
        if(ad_id != 0 && category !=0){
            adCart.setVisibility(View.VISIBLE);
            adTitle.setText(""+ Util.readmore.name);
        }

        addcoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dialog type 6: input dialog for the coupon code
                pDialog = new SweetAlertDialog(Cart.this, SweetAlertDialog.INPUT_TYPE);
                pDialog.setTitleText("Add Coupon Code");
                pDialog.setCancelText("Cancel");
                pDialog.setConfirmText("Apply");
                pDialog.setCanceledOnTouchOutside(true);
                // Both buttons route to this activity's onClick(SweetAlertDialog, ...), which
                // tells them apart by its which argument.
                pDialog.setCancelClickListener(Cart.this);
                pDialog.setConfirmClickListener(Cart.this);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        });

        proceed.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Price and discount are forwarded separately, so Payment gets the undiscounted
                // price plus plan_discount (0.0 when none was applied); finish drops the cart from
                // the back stack.
                Intent act = new Intent(Cart.this,Payment.class);
                act.putExtra("id",id);
                act.putExtra("name",plan_name);
                act.putExtra("price",plan_price);
                act.putExtra("type",plan_type);
                act.putExtra("discount",plan_discount);
                act.putExtra("coupon",couponCode);
                act.putExtra("ad_id",ad_id);
                act.putExtra("category",category);
                startActivity(act);
                finish();
            }
        });
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog, View view,int which,String s) {

        // empty stays false for Cancel and for a non-empty code, so the dialog is dismissed in
        // both cases; only Apply with empty text leaves it open.
        boolean empty = false;

        // 1 = the confirm ("Apply") button
        if(which == 1){
            Log.d("Coupon Code", s);
            // Hides the keyboard that the dialog's input field opened, using the clicked view's
            // window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if(s.equalsIgnoreCase("")){
                empty = true;
                Toast.makeText(Cart.this,"Please enter the code to apply!",Toast.LENGTH_LONG).show();
            }
            else {
                couponCode = s;
                new RetriveCoupon().execute(s);
            }
        }

        if(!empty)
            sweetAlertDialog.dismissWithAnimation();
    }

    class RetriveCoupon extends AsyncTask<String,String,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the pDialog field for the progress spinner; the input dialog was already
            // dismissed through onClick's own parameter.
            pDialog = new SweetAlertDialog(Cart.this,SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Applying..Please Wait!");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // c is assigned only when getCoupon returns; each listed exception is printed and
            // swallowed, so c keeps its earlier value (null before any lookup) and no error
            // message reaches the user.
            try {
                stripe s = new stripe();
                c = s.getCoupon(strings[0]);
            } catch (AuthenticationException e) {
                e.printStackTrace();
            } catch (APIConnectionException e) {
                e.printStackTrace();
            } catch (InvalidRequestException e) {
                e.printStackTrace();
            } catch (com.stripe.exception.AuthenticationException e) {
                e.printStackTrace();
            } catch (APIException e) {
                e.printStackTrace();
            } catch (CardException e) {
                e.printStackTrace();
            }

            // The result is always null; the outcome travels through the field c, and
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            pDialog.dismissWithAnimation();

            // When c is null the progress dialog closes and nothing else is shown.
            if(c != null){
                Log.d("Success","got it"+c.coupon.getPercentOff()+"  "+c.coupon.getMaxRedemptions()+"   "+c.coupon.getAmountOff());
                Cart.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rejects a coupon that Stripe marks invalid or that has neither an amount
                        // nor a percentage off.
                        if(!c.coupon.getValid() || ( c.coupon.getAmountOff() == null && c.coupon.getPercentOff() == null)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Cart.this,"Invailid Coupon.",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else{
                            // The limit is checked only when maxRedemptions is set, e.g. max 5
                            // with 5 redemptions already made is rejected.
                            if(c.coupon.getMaxRedemptions()!= null && c.coupon.getTimesRedeemed() >= c.coupon.getMaxRedemptions()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Cart.this,"Coupon Max Redemption Over.",Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{
                                coupon.setVisibility(View.VISIBLE);
                                String msg = "";

                                // Percent off wins over amount off. Example: price 49.99 at 15%
                                // gives 49.99 * 15 / 100 = 7.4985.
                                if(c.coupon.getPercentOff() != null){
                                    plan_discount = (plan_price * c.coupon.getPercentOff().intValue())/ 100.0;
                                    msg = c.coupon.getPercentOff() + " % off!";
                                }
                                else if(c.coupon.getAmountOff() != null){
                                    // Example: an amountOff of 500 gives 5.0 and the message "$
                                    // 5.0 off!".
                                    plan_discount = c.coupon.getAmountOff() / 100.0; // Stripe gives cents
                                    msg = "$ "+plan_discount + " off!";
                                }

                                // The shown discount is floored to cents while the total is the
                                // unfloored difference rounded half up, e.g. 7.4985 shows "-7.49"
                                // and 49.99 - 7.4985 = 42.4915 shows 42.49.
                                coupon.setText("-"+( Math.floor(plan_discount *100)/100));
                                total.setText(""+round(plan_price - plan_discount,2));
                                Toast.makeText(Cart.this,"Coupon Applied Successfully. You got "+msg,Toast.LENGTH_LONG).show();
                                // Hiding the add link stops a second coupon from replacing this
                                // one.
                                addcoupon.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Rounds half up through BigDecimal built from the double's exact binary value, so 1.005
     * (stored just below 1.005) becomes 1.0; negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
