/*
 * Lists orders as cards in a RecyclerView, and each card has three actions: delete, save the
 * invoice, and open details. Delete stores the order's server id in deleteID and runs removeOrder.
 * That task posts the user and the id to removeOrder.php off the main thread, then calls
 * MainActivity.ReloadMyADSList with 3 and a flag of 1 on success or 0 otherwise. The invoice
 * action posts the order's date and the user to invoice.php. When the reply carries success 1, it
 * downloads the named file from the invoices folder into the public Downloads directory. Details
 * hands the order over through Util.order and starts viewInvoice.
 */
package cydelia.simtrader.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.viewInvoice;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_List_ViewAdapter extends RecyclerView.Adapter<Order_List_ViewAdapter.PersonViewHolder> {

    /**
     * Progress dialog of the delete task. Each removeOrder run creates a new one in onPreExecute
     * and dismisses it in onPostExecute.
     */
    SweetAlertDialog pDialog;
    JSONParser jParser = new JSONParser();
    /**
     * Server id of the order to delete, written by a bin click just before the task starts and
     * read later in doInBackground. Every removeOrder started by this adapter shares this one
     * field, so a task sends whatever value was last written.
     */
    public int deleteID = 0;
    public String cat = "";
    /**
     * The three addresses are fixed when the adapter is built from the Util base strings. The file
     * name returned by invoice.php is appended to InvoiceFile.
     */
    String link = Util.webapp + "removeOrder.php";
    String linkInvoice = Util.website + "invoice.php";
    String InvoiceFile = Util.website + "/invoices/";
    List<Person> persons;
    SharedPrefernce sharedPrefernce;
    private static final String SUCCESS = "success";

    /**
     * Keeps the caller's list reference rather than building a new list. SharedPrefernce is
     * created from Util.getContext() and supplies the user sent with every request.
     */
    public Order_List_ViewAdapter(List<Person> persons) {
        this.persons = persons;
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public int getItemCount() {
        // One card per entry in persons.
        return persons.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the card itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int i) {
        // Fields map to views this way: name goes to ordername, amount to personAge, and age to
        // the date view. The date field is never displayed and is only sent to invoice.php.
        personViewHolder.ordername.setText(persons.get(i).name);
        personViewHolder.personAge.setText(persons.get(i).amount);
        personViewHolder.date.setText(persons.get(i).age);
        // The bin icon is loaded and tinted pink with MULTIPLY on every bind, so each reused
        // holder gets the same look.
        Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_bin);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.pink),
                PorterDuff.Mode.MULTIPLY));
        personViewHolder.bookmarks.setImageDrawable(mDrawable);

        // Every listener here captures i, the position at bind time, and reads persons.get(i) when
        // clicked.
        personViewHolder.bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the quote adapter, this stores the order's id field, not its list
                // position.
                deleteID = persons.get(i).id;
                new removeOrder().execute();
            }
        });
        // Both actions are made visible on each bind so that reused holders always show them.
        personViewHolder.invoice.setVisibility(View.VISIBLE);
        personViewHolder.details.setVisibility(View.VISIBLE);
        personViewHolder.invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.getContext() has to be an Activity here, as it is for the cast to
                // MainActivity after a delete, since a dialog cannot be shown from an application
                // context. The dialog is this download's own: a delete's dialog in the field stays
                // apart.
                final SweetAlertDialog pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText("Saving..Please Wait!");
                pDialog.setCancelable(false);
                pDialog.show();

                // The order is identified to invoice.php by its date field together with the user.
                AndroidNetworking.post(linkInvoice)
                        .addBodyParameter("d", persons.get(i).date)
                        .addBodyParameter("user", sharedPrefernce.user())
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // Only success 1 starts a download; any other value just
                                    // closes the dialog. A reply with no success key makes getInt
                                    // throw, which ends in the catch block below.
                                    int success = response.getInt(SUCCESS);
                                    if (success == 1)  //have file
                                    {
                                        // Saved to Downloads as invoice_<age>.pdf; for example,
                                        // age "12-05" gives invoice_12-05.pdf.
                                        AndroidNetworking.download(InvoiceFile + response.getString("file"), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                                                "invoice_" + persons.get(i).age + ".pdf")
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        // Closes the dialog at the first progress report, so
                                                        // it disappears once bytes start arriving. The
                                                        // complete and error callbacks dismiss it as well,
                                                        // for downloads that never report progress.
                                                        pDialog.dismissWithAnimation();
                                                    }
                                                }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                try {
                                                    // Any exception from the toast is caught and
                                                    // printed, so the dialog dismissal after it still
                                                    // runs.
                                                    Toast.makeText(Util.getContext(), "invoice_" + persons.get(i).age + ".pdf Saved in Downloads.", Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                pDialog.dismissWithAnimation();
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                Toast.makeText(Util.getContext(), "Unable to download invoice try again after sometime!", Toast.LENGTH_LONG).show();
                                                pDialog.dismissWithAnimation();
                                            }
                                        });
                                    } else {
                                        pDialog.dismissWithAnimation();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pDialog.dismissWithAnimation();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Failure of the invoice.php request itself. The library's error
                                // message is placed before the fixed text.
                                Toast.makeText(Util.getContext(), error.getMessage()+" Unable to download invoice try again after sometime!2", Toast.LENGTH_LONG).show();
                                pDialog.dismissWithAnimation();
                            }

                        });
            }
        });
        personViewHolder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.order is set before startActivity, so the order is already in that static
                // field when viewInvoice starts.
                Util.order = persons.get(i);
                Util.getContext().startActivity(new Intent(Util.getContext(), viewInvoice.class));
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only defers to the superclass.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the view lookups for one card. personPhoto and logo are never looked up here and stay
     * null.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView ordername;
        TextView personAge;
        TextView date;
        ImageView bookmarks;
        RippleView invoice;
        RippleView details;
        RelativeLayout personPhoto;
        ImageView logo;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            ordername = (TextView) itemView.findViewById(R.id.person_name);
            personAge = (TextView) itemView.findViewById(R.id.person_age);
            date = (TextView) itemView.findViewById(R.id.date);
            bookmarks = (ImageView) itemView.findViewById(R.id.bookmarks);
            invoice = (RippleView) itemView.findViewById(R.id.more2);
            details = (RippleView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Runs a delete: shows the dialog, does the HTTP POST in the background, then dismisses and
     * asks MainActivity to reload.
     */
    class removeOrder extends AsyncTask<String, String, JSONObject> {

        /**
         * Stays 0 unless the reply parses and holds success. It carries the outcome to
         * onPostExecute because doInBackground returns null.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Deleting..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            // String concatenation turns a null user into the text "null" rather than failing.
            params.put("user", "" + sharedPrefernce.user());
            params.put("id", "" + deleteID);

            Log.d("request", "starting " + deleteID);
            //JSON Reading from URL
            JSONObject json = jParser.makeHttpRequest(link, "POST", params);
            try {
                // Checking for SUCCESS TAG
                successed = json.getInt(SUCCESS);
            } catch (Exception e) {
                Log.d("All loaded data", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is closed before the reload. The cast needs Util.getContext() to be the
            // MainActivity.
            pDialog.dismissWithAnimation();
            if (successed == 1) {
                ((MainActivity) Util.getContext()).ReloadMyADSList(3, 1);
            } else {
                ((MainActivity) Util.getContext()).ReloadMyADSList(3, 0);
            }
        }
    }
}
