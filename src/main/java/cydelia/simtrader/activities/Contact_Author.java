/*
 * Form for messaging an author. It checks that subject and message are non-empty, then
 * contactAuthor posts them, together with the stored display name and email and the launching
 * intent's "title" and "user" extras, to contactAuthor.php under Util.webapp. A "success" value of
 * 1 shows a confirmation and closes the screen; any other value shows an error toast. A
 * non-cancelable progress dialog covers the request, and the home arrow closes the screen.
 */
package cydelia.simtrader.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Author extends AppCompatActivity {

    SharedPrefernce shared;
    EditText subject,message;
    String subjectV,messageV;
    JSONParser jParser = new JSONParser();
    /**
     * The base address is read once, when the activity is constructed; the endpoint name is
     * appended per request.
     */
    String link = Util.webapp;
    private static final String SUCCESS = "success";
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_author);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shared = new SharedPrefernce(this);

        subject = (EditText) findViewById(R.id.editText2);
        message = (EditText) findViewById(R.id.editText3);

        RippleView send = (RippleView) findViewById(R.id.more1);
        send.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                subjectV = subject.getText().toString();
                messageV = message.getText().toString();

                // The message is checked before the subject, so when both are empty only the
                // message prompt appears.
                if(messageV.equalsIgnoreCase("")){
                    Toast.makeText(Contact_Author.this,"Please enter your message!",Toast.LENGTH_LONG).show();
                }
                else if(subjectV.equalsIgnoreCase("")){
                    Toast.makeText(Contact_Author.this,"Please enter subject!",Toast.LENGTH_LONG).show();
                }
                else {
                    new contactAuthor().execute();
                }
            }
        });
    }

    class contactAuthor extends AsyncTask<String,String,JSONObject> {

        /**
         * Holds the reply's "success" integer; stays 0 if it cannot be read.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Contact_Author.this,SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("Please Wait!");
            // Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
            // dismisses it whatever the outcome.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Subject and message come from fields captured on the UI thread before execute; name
            // and email come from SharedPrefernce.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("contactName",shared.getUserData("display_name"));
            params.put("subject",subjectV);
            params.put("email", shared.getUserData("email"));
            params.put("comments",messageV);
            params.put("title",getIntent().getStringExtra("title"));
            params.put("user",getIntent().getStringExtra("user"));

            Log.d("All loaded data", getIntent().getStringExtra("user")+"   "+getIntent().getStringExtra("title")+"  "+shared.getUserData("display_name")+"   "+
            subjectV+"   "+shared.getUserData("email")+"   "+messageV);

            // Runs on the background thread; JSONParser returns the reply parsed as a JSONObject.
            JSONObject json = jParser.makeHttpRequest(link+"contactAuthor.php", "POST", params);

            try {
                 // Any value other than 1 counts as failure. Toasts are posted with runOnUiThread
                 // because doInBackground runs off the UI thread; a missing "success" key throws
                 // JSONException, which is only logged, with no toast.
                 successed = json.getInt(SUCCESS);

                if(successed == 1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Contact_Author.this,"Message Successfully Sent!",Toast.LENGTH_LONG).show();
                            // The form closes only on success, so after a failure the typed text
                            // stays for a retry.
                            finish();
                        }
                    });

                }
                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Contact_Author.this,"Unable to contact author, Please try again later!",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            catch (JSONException e) {
                Log.d("All loaded data", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The up arrow enabled in onCreate simply finishes the activity instead of navigating
            // to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
