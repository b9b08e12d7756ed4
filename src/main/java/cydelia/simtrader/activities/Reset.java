/*
 * Password reset screen: the button takes the text of the uname field, requires it to be non-empty
 * and shaped like an email address, and starts app_Login with it. The task posts the text as
 * "email" to reset.php off the main thread. It shows the server's "message" text in a toast either
 * way; only a success value of 1 also closes the screen.
 */
package cydelia.simtrader.activities;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.TextView;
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

public class Reset extends AppCompatActivity {

    /**
     * Base URL only; the task appends "reset.php".
     */
    String link = Util.webapp;
    JSONParser jParser = new JSONParser();
    SharedPrefernce shared;
    SweetAlertDialog pDialog;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute afterwards; it is
     * not reset between runs.
     */
    String msg;
    private static final String SUCCESS = "success";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset);
        shared = new SharedPrefernce(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RippleView login = (RippleView) findViewById(R.id.login);
        login.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                String uname = ((TextView) findViewById(R.id.uname)).getText().toString();
                if (uname.equals("")) {
                    Toast.makeText(Reset.this, "Please insert username", Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(uname).matches()) {
                    Toast.makeText(Reset.this, "Please enter valid Email ID!", Toast.LENGTH_LONG).show();
                } else {
                    new app_Login().execute(uname);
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
     * Reads args[0] as the address, so it must be started with one string, as the button listener
     * does.
     */
    class app_Login extends AsyncTask<String, String, JSONObject> {
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Reset.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("email", args[0]);
            JSONObject json = jParser.makeHttpRequest(link + "reset.php", "POST", params);
            Log.d("data", "" + json);
            try {
                // If "success" is missing, the exception also skips the "message" read. successed
                // then stays 0, and msg keeps whatever it held, null on the first run.
                successed = json.getInt(SUCCESS);
                msg = json.getString("message");

            } catch (JSONException e) {
                Log.d("All loaded data", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Both branches toast msg; only success also finishes the screen.
            pDialog.dismiss();
            if (successed == 1) {
                Reset.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Reset.this, msg, Toast.LENGTH_LONG).show();
                        finish();

                    }
                });

            } else {
                Reset.this.runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(Reset.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

    }


}
