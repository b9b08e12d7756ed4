/*
 * Lets the user edit an existing ad as the first of two steps. onCreate reads the ad being edited
 * from Util.editad and picks a layout by its numeric category. It then starts load_ad, which shows
 * a blocking progress dialog, posts to getad.php and, on success, fills the title, description and
 * category fields. When the button is pressed, the title and description are checked first; then
 * one init_ method checks the category fields and appends them to data, and every check reports
 * through the shared msg field. A valid list gets the category, subcategory and ad id appended, is
 * stored in Util.postData and passed to EditStep2, and this activity then finishes.
 */
package cydelia.simtrader.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.irshulx.Editor;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStep1 extends AppCompatActivity {

    /**
     * Values collected for EditStep2 in a fixed order: title, description HTML, the category
     * fields, then category id, subcategory and ad id. It is rebuilt on each press that passes the
     * title and description checks.
     */
    ArrayList<String> data;
    Intent intent;
    /**
     * id is the numeric category from Util.getCategory and selects the layout and which fields are
     * loaded and validated; adID is the id of the ad being edited.
     */
    int id, adID;
    String subid;
    /**
     * Response from getad.php, set on the background thread only when success is 1 and read later
     * on the UI thread to fill the category fields.
     */
    JSONObject adData;
    /**
     * First validation error of the current button press; empty means valid. The validation
     * methods only write it, and the click handler clears it after showing it.
     */
    String msg = "";
    private static final String SUCCESS = "success";
    SweetAlertDialog pDialog;
    // JSON parser class
    JSONParser jParser = new JSONParser();

    /**
     * getad.php is appended directly to Util.webapp with no separator added.
     */
    String link = Util.webapp+"getad.php";


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category must be resolved before the switch below, because the switch calls
        // setContentView and every later findViewById depends on the chosen layout.
        id = Util.getCategory(Util.editad.category);
        subid = Util.editad.subcategory;
        adID = Util.editad.id;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Categories 1 and 5 share one layout; any other id sets no layout at all.
        switch (id) {
            case 1:
                sim_for_sale();
                break;
            case 2:
                spare_part();
                break;
            case 3:
                industry_expert();
                break;
            case 4:
                event();
                break;
            case 5:
                book_a_sim();
                break;
            default:

        }

        // Started after the layout is set, so onPostExecute can find the fields it fills.
        new load_ad().execute();

        Button edit = (Button) findViewById(R.id.button);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is built before validation but only started if msg is still empty
                // afterwards.
                intent = new Intent(EditStep1.this, EditStep2.class);
                intent.putExtra("cat", id);
                intent.putExtra("sub", subid);
                intent.putExtra("adid", adID);
                // equalsIgnoreCase with an empty string only tests for emptiness, so a title made
                // of spaces passes. The checks stop at the first failure, so only one message is
                // shown per press.
                if (((EditText) findViewById(R.id.title)).getText().toString().equalsIgnoreCase("")) {
                    msg = "Please add a title!";
                } else if (((Editor) findViewById(R.id.description)).getContentAsHTML().equalsIgnoreCase(""))
                    msg = "Please add description!";
                else {
                    // A fresh list on each press keeps values from an earlier failed attempt out
                    // of the result.
                    data = new ArrayList<>();
                    data.add(((EditText) findViewById(R.id.title)).getText().toString());
                    data.add(((Editor) findViewById(R.id.description)).getContentAsHTML());
                    // Each init_ method either sets msg or appends its fields, never both, so a
                    // failed check leaves the list partly built and unused.
                    switch (id) {
                        case 1:
                            init_sfs();
                            break;
                        case 2:
                            init_parts();
                            break;
                        case 3:
                            init_expert();
                            break;
                        case 4:
                            init_event();
                            break;
                        case 5:
                            init_bas();
                            break;
                        default:

                    }
                }

                // Example for an event ad (id 4): the list ends as title, description, location,
                // "4", subid, adID, which is six entries. For id 1 it holds 2 + 7 + 3 = 12
                // entries.
                if (msg.equalsIgnoreCase("")) {
                    data.add(id + "");
                    data.add(subid + "");
                    data.add(adID + "");
                    // The same list is kept in Util.postData and also sent as the data extra.
                    Util.postData = data;
                    intent.putStringArrayListExtra("data", data);
                    startActivity(intent);
                    // Finishing removes this step from the back stack once EditStep2 has been
                    // started.
                    finish();
                } else {
                    Toast.makeText(EditStep1.this, msg, Toast.LENGTH_LONG).show();
                    // Cleared so that the next press starts validation with no error.
                    msg = "";
                }

            }
        });
    }

    /**
     * Layout for category 1; it has to be set before any findViewById in this activity.
     */
    public void sim_for_sale() {
        setContentView(R.layout.postsfss1);
    }


    /**
     * Category 5 reuses the category 1 layout, but init_bas and load_ad skip its year-in-service
     * field.
     */
    public void book_a_sim() {
        setContentView(R.layout.postsfss1);
    }

    public void spare_part() {
        setContentView(R.layout.postspares1);
    }

    public void industry_expert() {
        setContentView(R.layout.postexperts1);
    }

    public void event() {
        setContentView(R.layout.postevents1);
    }


    /**
     * Checks the seven category 1 fields in the same order they are appended. The first empty one
     * sets msg and nothing is appended.
     */
    public void init_sfs() {

        if (((EditText) findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add manufacture!";
        else if (((EditText) findViewById(R.id.aircraft)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add aircraft!";
        else if (((EditText) findViewById(R.id.engine)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add engine!";
        else if (((EditText) findViewById(R.id.yis)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add year in service!";
        else if (((EditText) findViewById(R.id.qualification)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add qualification!";
        else if (((EditText) findViewById(R.id.visual)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add visual system!";
        else if (((EditText) findViewById(R.id.motion)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add motion system!";
        else {

            data.add(((EditText) findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText) findViewById(R.id.aircraft)).getText().toString());
            data.add(((EditText) findViewById(R.id.engine)).getText().toString());
            data.add(((EditText) findViewById(R.id.yis)).getText().toString());
            data.add(((EditText) findViewById(R.id.qualification)).getText().toString());
            data.add(((EditText) findViewById(R.id.visual)).getText().toString());
            data.add(((EditText) findViewById(R.id.motion)).getText().toString());

        }
    }


    /**
     * Category 2 needs manufacturer, part number and serial number, appended in that order.
     */
    public void init_parts() {

        if (((EditText) findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add manufacture!";
        else if (((EditText) findViewById(R.id.partnumber)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add part number!";
        else if (((EditText) findViewById(R.id.serial)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add serial number!";

        else {
            data.add(((EditText) findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText) findViewById(R.id.partnumber)).getText().toString());
            data.add(((EditText) findViewById(R.id.serial)).getText().toString());
        }

    }

    /**
     * Category 3 has a single required field, the website.
     */
    public void init_expert() {
        if (((EditText) findViewById(R.id.website)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add website URL!";
        else
            data.add(((EditText) findViewById(R.id.website)).getText().toString());
    }

    /**
     * Category 4 has a single required field, the location.
     */
    public void init_event() {

        if (((EditText) findViewById(R.id.location)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add Location!";
        else
            data.add(((EditText) findViewById(R.id.location)).getText().toString());
    }

    /**
     * Works like init_sfs without the year in service, so a category 5 list carries six category
     * fields, one fewer than category 1.
     */
    public void init_bas() {

        if (((EditText) findViewById(R.id.manufacture)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add manufacture!";
        else if (((EditText) findViewById(R.id.aircraft)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add aircraft!";
        else if (((EditText) findViewById(R.id.engine)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add engine!";
        else if (((EditText) findViewById(R.id.qualification)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add qualification!";
        else if (((EditText) findViewById(R.id.visual)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add visual system!";
        else if (((EditText) findViewById(R.id.motion)).getText().toString().equalsIgnoreCase(""))
            msg = "Please add motion system!";
        else {
            data.add(((EditText) findViewById(R.id.manufacture)).getText().toString());
            data.add(((EditText) findViewById(R.id.aircraft)).getText().toString());
            data.add(((EditText) findViewById(R.id.engine)).getText().toString());
            data.add(((EditText) findViewById(R.id.qualification)).getText().toString());
            data.add(((EditText) findViewById(R.id.visual)).getText().toString());
            data.add(((EditText) findViewById(R.id.motion)).getText().toString());
        }
    }

    /**
     * The home arrow enabled in onCreate closes this screen without passing anything on; other
     * items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        boolean ret = false;
        switch (i.getItemId()) {

            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(i);
                break;
        }
        return ret;
    }


    /**
     * Loads the full ad record. The outcome travels through the successed field and adData, not
     * through the return value, which is always null.
     */
    class load_ad extends AsyncTask<String, String, JSONObject> {

        //Successed?
        int successed = 0;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the fields cannot be edited until the load ends and onPostExecute
            // dismisses the dialog.
            pDialog = new SweetAlertDialog(EditStep1.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Category, subcategory and ad id come from the ad being edited; last_id and user are
            // sent as fixed values.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cat", id + "");
            params.put("sub", subid);
            params.put("last_id", "1");
            params.put("user", "0");
            params.put("ad", Util.editad.id + "");
            // getting ad details by making HTTP request
            JSONObject json = jParser.makeHttpRequest(link,
                    "POST", params);
            Log.d("request", "starting " + json);

            // successed keeps 0 when the success key is missing or not a number, and onPostExecute
            // then leaves the fields empty.
            try {
                // Checking for SUCCESS TAG
                successed = json.getInt(SUCCESS);
                if (successed == 1) {
                    adData = json;
                }
                Log.d("Data", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Title and description come from Util.editad, while the category fields come from
                // the response, chosen by id.
                if (successed == 1) {
                    //setup ui on the main activity

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EditText) findViewById(R.id.title)).setText(Util.editad.name);
                            ((Editor) findViewById(R.id.description)).Render(Util.editad.description);
                            // A missing key throws out of this block and is ignored, which leaves
                            // the later fields empty and Util.data unset.
                            try {
                                if (id == 3) {
                                    ((EditText) findViewById(R.id.website)).setText(adData.getString("url"));
                                }
                                else if (id == 1) {
                                    ((EditText) findViewById(R.id.manufacture)).setText(adData.getString("manufacturer"));
                                    ((EditText) findViewById(R.id.aircraft)).setText(adData.getString("aircraft"));
                                    ((EditText) findViewById(R.id.engine)).setText(adData.getString("engines"));
                                    ((EditText) findViewById(R.id.yis)).setText(adData.getString("year_service"));
                                    ((EditText) findViewById(R.id.qualification)).setText(adData.getString("qualification"));
                                    ((EditText) findViewById(R.id.visual)).setText(adData.getString("visual_system"));
                                    ((EditText) findViewById(R.id.motion)).setText(adData.getString("motion_system"));
                                }
                                else if (id == 2){
                                    ((EditText) findViewById(R.id.partnumber)).setText(adData.getString("part_number"));
                                    ((EditText) findViewById(R.id.manufacture)).setText(adData.getString("manufacturer"));
                                    ((EditText) findViewById(R.id.serial)).setText(adData.getString("serial_number"));
                                }
                                else if (id == 4){
                                    ((EditText) findViewById(R.id.location)).setText(adData.getString("location"));
                                }
                                else if (id == 5){
                                    ((EditText) findViewById(R.id.manufacture)).setText(adData.getString("manufacturer"));
                                    ((EditText) findViewById(R.id.aircraft)).setText(adData.getString("aircraft"));
                                    ((EditText) findViewById(R.id.engine)).setText(adData.getString("engines"));
                                    ((EditText) findViewById(R.id.qualification)).setText(adData.getString("qualification"));
                                    ((EditText) findViewById(R.id.visual)).setText(adData.getString("visual_system"));
                                    ((EditText) findViewById(R.id.motion)).setText(adData.getString("motion_system"));
                                }
                                Util.data=adData;
                            }catch (Exception ex){

                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
            // Reached on success and on failure alike, so the dialog opened in onPreExecute is
            // closed either way.
            pDialog.dismissWithAnimation();
        }

    }
}
