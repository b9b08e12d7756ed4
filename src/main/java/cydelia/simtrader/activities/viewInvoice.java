/*
 * Shows the order stored in Util.order and saves its invoice as a PDF. onCreate fills the name,
 * price, discount and date views and works out the total from the price and discount strings.
 * Tapping the more1 ripple view opens a progress dialog that cannot be cancelled, then posts the
 * order date and the user to invoice.php. If the server answers with success 1, the named file is
 * downloaded from the invoices folder into public Downloads as invoice_<age>.pdf. Every outcome
 * ends with the dialog dismissed and, apart from a successful save, a toast saying the download
 * failed.
 */
package cydelia.simtrader.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class viewInvoice extends AppCompatActivity {
    private static final String SUCCESS = "success";
    TextView name;
    TextView price;
    TextView discount;
    TextView total;
    TextView date;
    SharedPrefernce sharedPrefernce;
    SweetAlertDialog pDialog;
    String link = Util.webapp+"removeOrder.php";
    String linkInvoice = Util.website+"invoice.php";
    /**
     * Base URL for invoice files; the file name returned by invoice.php is appended to it.
     */
    String InvoiceFile = Util.website+"/invoices/";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_view_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefernce = new SharedPrefernce(this);
        name = (TextView) findViewById(R.id.person_name);
        price = (TextView) findViewById(R.id.person_age);
        discount = (TextView) findViewById(R.id.discount);
        total = (TextView) findViewById(R.id.total);
        date = (TextView) findViewById(R.id.date);
        name.setText(Util.order.name);
        price.setText(Util.order.amount);
        discount.setText(Util.order.discount);
        // Drops the first two characters, e.g. "$ 200" becomes "200" and parses to 200.0. An
        // amount shorter than two characters, or one whose remainder is not a number, throws here
        // and stops onCreate.
        float p = Float.parseFloat(Util.order.amount.substring(2,Util.order.amount.length()));
        float d = 0.0f;
        // A discount string of length 0 or 1 counts as 0. Longer strings are cut the same way as
        // the amount, e.g. "$ 10" gives 10.0.
        if(Util.order.discount.length()>1)
             d = Float.parseFloat(Util.order.discount.substring(2,Util.order.discount.length()));
        // The total is the price less the discount, e.g. p=200 and d=10 give 190.0.
        float totalPrice = p;
        // Zero or negative discounts are ignored, e.g. p=200 and d=-5 leave the total at 200.0.
        if(d>0f)
            totalPrice = p-d;
        // Float concatenation shows at least one decimal place, e.g. 190 prints as "$ 190.0".
        total.setText("$ "+totalPrice);
        date.setText(Util.order.date);
        RippleView more = (RippleView) findViewById(R.id.more1);
        more.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // The dialog is kept in a field so that the nested callbacks can dismiss it. Since
                // it cannot be cancelled, it only closes through one of those callbacks.
                pDialog = new SweetAlertDialog(viewInvoice.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText("Saving..Please Wait!");
                pDialog.setCancelable(false);
                pDialog.show();
                // The server identifies the invoice by the order date together with the logged-in
                // user.
                AndroidNetworking.post(linkInvoice)
                        .addBodyParameter("d",Util.order.date)
                        .addBodyParameter("user",sharedPrefernce.user())
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // Only success == 1 starts the download; any other answer is
                                    // told. The server's "file" value is appended to the invoices
                                    // folder URL.
                                    if(response.getInt(SUCCESS) ==1)
                                    {
                                        // Saves into the public Downloads directory. The name
                                        // comes from Util.order.age, e.g. age "17" gives
                                        // invoice_17.pdf.
                                        AndroidNetworking.download(InvoiceFile+response.getString("file"), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), "invoice_"+Util.order.age+".pdf")
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) { pDialog.dismissWithAnimation(); }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        // The toast is guarded so that a failure while
                                                        // showing it still reaches the dismiss call below.
                                                        try {
                                                            Toast.makeText(viewInvoice.this, "invoice_"+Util.order.age+".pdf Saved in Downloads.", Toast.LENGTH_LONG).show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        // A failed download after a successful invoice.php
                                                        // reply gets the same message as a server refusal.
                                                        Toast.makeText(viewInvoice.this, "Unable to download invoice try again after sometime!", Toast.LENGTH_LONG).show();
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                });

                                    }
                                    else
                                    {
                                        Toast.makeText(viewInvoice.this, "Unable to download invoice try again after sometime!", Toast.LENGTH_LONG).show();
                                        pDialog.dismissWithAnimation();
                                    }
                                }
                                catch(JSONException ex)
                                {
                                    // A response without a readable success or file field is
                                    // handled like a refusal: the stack trace is logged, a toast
                                    // is shown and the dialog is closed.
                                    ex.printStackTrace();
                                    Toast.makeText(viewInvoice.this, "Unable to download invoice try again after sometime!", Toast.LENGTH_LONG).show();
                                    pDialog.dismissWithAnimation();
                                }


                            }
                            @Override
                            public void onError(ANError error) {
                                // A failed request puts the networking library's message before
                                // the generic text.
                                Toast.makeText(viewInvoice.this, error.getMessage()+" Unable to download invoice try again after sometime!2", Toast.LENGTH_LONG).show();
                                pDialog.dismissWithAnimation();
                            }
                        });
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // The Up arrow closes the screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }
}
