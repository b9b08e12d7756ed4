/*
 * Request-for-quote screen: the category number in the launching intent picks which form section
 * is shown, which subcategory list fills the spinner, and which of four submit methods the button
 * calls. Each submit method reads its section's fields and stops at the first missing required
 * value with a toast. Otherwise it puts the values into the shared params map and starts send_rfq.
 * The task adds fixed keys and the stored user, sends everything as a GET to get_quote.php, then
 * clears params. On success it closes the screen; on failure it keeps the form and shows an error
 * toast. Categories 1, 2, 3 and 5 have forms; any other number shows no section and the button
 * does nothing.
 */
package cydelia.simtrader.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RFQ extends AppCompatActivity {
    /**
     * Key of the integer field in the server's JSON answer; send_rfq treats the value 1 as a
     * successful submission.
     */
    private static final String SUCCESS = "success";
    JSONParser jParser = new JSONParser();
    SharedPrefernce sharedPrefernce;
    /**
     * Shared across all submissions of this screen; it is cleared once an answer comes, so each
     * request sends only what the form puts for it.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Static, so one list is shared by every instance. init_sub replaces it with a new list rather
     * than refilling the old one, so an adapter built earlier keeps pointing at the previous list.
     */
    static List<String> subcategories = new ArrayList<String>();
    Spinner sub;
    /**
     * Endpoint built once per instance from the base URL in Util; every submission is sent here.
     */
    String link = Util.webapp + "get_quote.php";
    /**
     * Created in send_rfq.onPreExecute and dismissed in onPostExecute; kept as a field so both
     * callbacks reach the same dialog.
     */
    SweetAlertDialog pDialog;
    /**
     * cat selects the form, the submit path and the "category" code sent; subcat is only the
     * starting spinner position. Both are 0 when the intent lacks the extra.
     */
    int cat = 0, subcat = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefernce = new SharedPrefernce(this);
        sub = (Spinner) findViewById(R.id.cat);
        cat = getIntent().getIntExtra("cat", 0);
        subcat = getIntent().getIntExtra("sub", 0);

        // Must run before the adapter is built, because it swaps in a new static list and the
        // adapter keeps the list it is handed.
        init_sub(cat);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Util.getContext(), android.R.layout.simple_spinner_item, subcategories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sub.setAdapter(dataAdapter);
        // subcat is used as a position index; e.g. an extra "sub" of 2 preselects the third entry
        // of the list for cat.
        sub.setSelection(subcat);


        // Shows the section whose fields the matching submit method reads; the case values here
        // must stay in step with the switch in the button listener below.
        switch (cat) {
            case 1:
                findViewById(R.id.rfqsim).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.rfqspare).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.rfqexpert).setVisibility(View.VISIBLE);
                break;
            case 5:
                findViewById(R.id.rfqbook).setVisibility(View.VISIBLE);
                // The lease spinner is filled only for cat 5, the one path where bookasim reads
                // it.
                List<String> types = new ArrayList<String>();
                types.add("Dry");
                types.add("Wet");
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(Util.getContext(), android.R.layout.simple_spinner_item, types);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.leaseptye)).setAdapter(typeAdapter);
                break;

            default:
                break;
        }

        RippleView more1 = (RippleView) findViewById(R.id.more1);
        more1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Hides the keyboard first, then dispatches on the same cat values as the
                // visibility switch above; cat 4 or any unmatched number falls to default and
                // sends nothing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rippleView.getWindowToken(), 0);
                switch (cat) {
                    case 1:
                        sim();
                        break;
                    case 2:
                        spares();
                        break;
                    case 3:
                        expert();
                        break;
                    case 5:
                        bookasim();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces subcategories with a new list holding the names from Util.cat1 to Util.cat5 for ids
     * 1 to 5; any other id leaves it empty. Static, so it needs no instance of this screen.
     */
    public static void init_sub(int id) {
        subcategories = new ArrayList<String>();
        switch (id) {
            case 1:
                subcategories.addAll(Arrays.asList(Util.cat1));
                break;
            case 2:
                subcategories.addAll(Arrays.asList(Util.cat2));

                break;
            case 3:
                subcategories.addAll(Arrays.asList(Util.cat3));

                break;
            case 4:
                subcategories.addAll(Arrays.asList(Util.cat4));

                break;
            case 5:
                subcategories.addAll(Arrays.asList(Util.cat5));

                break;

            default:
                break;
        }
    }


    /**
     * Checks the simulator form in field order and reports only the first problem. For example,
     * with aircraft type filled and engine empty the toast reads "Please enter engine!" and
     * nothing is sent. The comment field is optional.
     */
    public void sim() {
        int flag = 0;
        String message = "";
        String atype = ((EditText) findViewById(R.id.atype)).getText().toString();
        String engine = ((EditText) findViewById(R.id.engine)).getText().toString();
        String image = ((EditText) findViewById(R.id.imagegenerater)).getText().toString();
        String simtype = ((EditText) findViewById(R.id.type)).getText().toString();
        String autho = ((EditText) findViewById(R.id.certification)).getText().toString();
        String level = ((EditText) findViewById(R.id.certificationlevel)).getText().toString();
        String comment = ((EditText) findViewById(R.id.comment)).getText().toString();


        // At least one condition box must be checked. Both may be, and then both "con" and "con1"
        // are sent.
        boolean bnew = ((CheckBox) findViewById(R.id.cond)).isChecked();
        boolean old = ((CheckBox) findViewById(R.id.cond1)).isChecked();

        if (atype.equals("")) {
            flag = 1;
            message = "Please enter aircraft type!";
        } else if (engine.equals("")) {
            flag = 1;
            message = "Please enter engine!";
        } else if (image.equals("")) {
            flag = 1;
            message = "Please enter image generator!";
        } else if (simtype.equals("")) {
            flag = 1;
            message = "Please enter Simulator Type!";
        } else if (autho.equals("")) {
            flag = 1;
            message = "Please enter Certification Authority!";
        } else if (level.equals("")) {
            flag = 1;
            message = "Please enter Certification Level!";
        } else if (!bnew && !old) {
            flag = 1;
            message = "Please select any condition!";

        }

        if (flag == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } else {
            try {
                // getSelectedItem returns null when the spinner has no entries, so toString
                // throws. The catch below prints it and no request starts.
                params.put("cat", sub.getSelectedItem().toString());
                params.put("aircraft", atype);
                params.put("engine", engine);
                params.put("img", image);
                params.put("stype", simtype);
                if (bnew)
                    params.put("con", "new");
                if (old)
                    params.put("con1", "used");
                params.put("authority", autho);
                params.put("clevel", level);
                params.put("Comments", comment);
                // The category code sent equals the cat value that chose this form.
                params.put("category", "1");
                // A new task is created each time, since an AsyncTask instance can run only once.
                new send_rfq().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the same checks as sim for the shared fields, plus location. There are no condition
     * boxes, and the lease type comes from the spinner filled in onCreate.
     */
    public void bookasim() {
        int flag = 0;
        String message = "";
        String atype = ((EditText) findViewById(R.id.airtype)).getText().toString();
        String engine = ((EditText) findViewById(R.id.bsengine)).getText().toString();
        String image = ((EditText) findViewById(R.id.bsimagegenerater)).getText().toString();
        String simtype = ((EditText) findViewById(R.id.bssimtype)).getText().toString();
        String autho = ((EditText) findViewById(R.id.bscertification)).getText().toString();
        String level = ((EditText) findViewById(R.id.bscertificationlevel)).getText().toString();
        String comment = ((EditText) findViewById(R.id.bscomment)).getText().toString();
        String location = ((EditText) findViewById(R.id.bslocation)).getText().toString();
        // Read before validation; it holds "Dry" or "Wet".
        String lease = ((Spinner) findViewById(R.id.leaseptye)).getSelectedItem().toString();

        if (atype.equals("")) {
            flag = 1;
            message = "Please enter aircraft type!";
        } else if (engine.equals("")) {
            flag = 1;
            message = "Please enter engine!";
        } else if (image.equals("")) {
            flag = 1;
            message = "Please enter image generator!";
        } else if (simtype.equals("")) {
            flag = 1;
            message = "Please enter Simulator Type!";
        } else if (autho.equals("")) {
            flag = 1;
            message = "Please enter Certification Authority!";
        } else if (level.equals("")) {
            flag = 1;
            message = "Please enter Certification Level!";
        } else if (location.equals("")) {
            flag = 1;
            message = "Please enter location!";
        }

        if (flag == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } else {
            try {
                params.put("cat", sub.getSelectedItem().toString());
                params.put("aircraft", atype);
                params.put("engine", engine);
                params.put("img", image);
                params.put("stype", simtype);
                params.put("authority", autho);
                params.put("clevel", level);
                params.put("location", location);
                params.put("lease", lease);
                params.put("Comments", comment);
                params.put("category", "5");
                new send_rfq().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Part manufacturer, simulator manufacturer, part number and serial number are required,
     * checked in that order; the comment may be empty.
     */
    public void spares() {
        int flag = 0;
        String message = "";
        String pman = ((EditText) findViewById(R.id.partman)).getText().toString();
        String sman = ((EditText) findViewById(R.id.simman)).getText().toString();
        String pnum = ((EditText) findViewById(R.id.partnumber)).getText().toString();
        String snum = ((EditText) findViewById(R.id.serialnumber)).getText().toString();
        String comment = ((EditText) findViewById(R.id.spcomment)).getText().toString();

        if (pman.equals("")) {
            flag = 1;
            message = "Please enter Part Manufacturer!";
        } else if (sman.equals("")) {
            flag = 1;
            message = "Please Simulator Manufacturer!";
        } else if (pnum.equals("")) {
            flag = 1;
            message = "Please enter Part Number!";
        } else if (snum.equals("")) {
            flag = 1;
            message = "Please enter Serial Number!";

        }

        if (flag == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } else {
            try {
                params.put("cat", sub.getSelectedItem().toString());
                params.put("manufacture", pman);
                params.put("smanufacture", sman);
                params.put("partnumber", pnum);
                params.put("serialnumber", snum);
                params.put("Comments", comment);
                params.put("category", "2");
                new send_rfq().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the statement of work text is required. It is sent as "Comments" together with an empty
     * "doc" value.
     */
    public void expert() {

        int flag = 0;
        String message = "";
        String comment = ((EditText) findViewById(R.id.excomment)).getText().toString();

        if (comment.equals("")) {
            flag = 1;
            message = "Please Insert Statement Of Work!";
        }

        if (flag == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } else {
            try {
                params.put("cat", sub.getSelectedItem().toString());
                params.put("Comments", comment);
                params.put("category", "3");
                params.put("doc", "");
                new send_rfq().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs one submission. It shows a blocking progress dialog and sends params off the main
     * thread. The outcome is reported through successed rather than the return value.
     */
    class send_rfq extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays 0 unless the answer holds an integer "success". Any value other than 1, including
         * a missing key, ends in the server error toast.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new SweetAlertDialog(RFQ.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("Submitting.. Please Wait!");
            // Not cancelable, so the form cannot be submitted again until the answer arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // These keys and the user from SharedPrefernce are added on top of whatever the submit
            // method put, just before sending.
            params.put("get_quote", "Request For Quote");
            params.put("confirm", "ok");
            params.put("user", sharedPrefernce.user());

            // Sent as GET with every entry of params; the parsed answer is read here and not
            // passed on.
            JSONObject json = jParser.makeHttpRequest(link, "GET", params);
            try {
                successed = json.getInt(SUCCESS);
            } catch (JSONException e) {
                Log.d("All loaded data", e.toString());
            }
            // Returns null; onPostExecute relies on successed instead of its argument.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // onPostExecute already runs on the main thread, so runOnUiThread below runs its
            // action immediately. The next submit starts from the form's values alone.
            pDialog.dismiss();
            params.clear();
            if (successed == 1) {
                RFQ.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(RFQ.this, "Successfully Submitted!", Toast.LENGTH_LONG).show();
                        // Closes the form only after a successful submission; on failure the
                        // screen stays so the user can edit and retry.
                        finish();
                    }
                });

            } else {
                RFQ.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(RFQ.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

    }


}
