/*
 * Signs a user in. The login ripple checks that the username and password are not empty, then
 * starts app_Login. app_Login shows a blocking progress dialog, posts both values to login.php
 * and, when the response reports success 1, stores the user record through SharedPrefernce.
 * onPostExecute then either opens MainActivity and closes this screen, or shows an error toast.
 * Two other controls open Registration and Reset.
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
import android.view.View;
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

public class Login extends AppCompatActivity {
    SharedPrefernce shared;
    SweetAlertDialog pDialog;
    // JSON parser class
    JSONParser jParser = new JSONParser();

    /**
     * Base address only; the endpoint name is appended in doInBackground.
     */
    String link = Util.webapp;

    private static final String SUCCESS = "success";
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        shared = new SharedPrefernce(this);
        RippleView go = (RippleView)findViewById(R.id.login);
        go.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String uname = ((TextView) findViewById(R.id.uname)).getText().toString();
                String pass = ((TextView) findViewById(R.id.password)).getText().toString();

                // equals("") only rejects an empty string, so whitespace is accepted. The task
                // starts only when both values are filled in.
                if (uname.equals("")) {

                    Toast.makeText(Login.this, "Please insert username", Toast.LENGTH_LONG).show();

                } else if (pass.equals("")) {
                    Toast.makeText(Login.this, "Please insert password", Toast.LENGTH_LONG).show();
                }
                else {
                    // The username and password arrive as args[0] and args[1] in doInBackground.
                    new app_Login().execute(uname,pass);
                }
            }
        });

        RippleView more = (RippleView)findViewById(R.id.more1);
        more.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                startActivity(new Intent(Login.this,Registration.class));
            }
        });
        TextView reset = (TextView) findViewById(R.id.textView4);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Login.this,Reset.class));
            }
        });


    }


    /**
     * The outcome is reported through the successed field, because doInBackground always returns
     * null.
     */
    class app_Login extends AsyncTask<String, String, JSONObject> {

        //Successed?
        int successed=0;
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("Login..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<String, String>();
            // Sent as the id and pass form fields.
            params.put("id",args[0]);
            params.put("pass",args[1]);

            JSONObject json = jParser.makeHttpRequest(link+"login.php",
                    "POST", params);
            try {
                // Checking for SUCCESS TAG
                successed = json.getInt(SUCCESS);
                if (successed == 1) {
                   JSONObject data = json.getJSONObject("user").getJSONObject("data");
                    // Fourteen slots, of which indexes 0 to 6 are filled here: the typed username
                    // and password, then ID, user_nicename, user_email, user_url and display_name.
                    // The other slots stay null.
                    String [] userdata = new String[14];
                    userdata[0] = args[0];
                    userdata[1] = args[1];
                    userdata[2] = data.getString("ID");
                    userdata[3] = data.getString("user_nicename");
                    userdata[4] = data.getString("user_email");
                    userdata[5] = data.getString("user_url");
                    userdata[6] = data.getString("display_name");
                    shared.setLogin(userdata);
                }
            } catch (JSONException e) {
                Log.d("All loaded data", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed first, whichever outcome follows.
            pDialog.dismiss();
            if (successed == 1) {
                //setup ui on the main activity
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Login Successful!", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Login.this,MainActivity.class));
                        // Finishing keeps the login screen off the back stack after a successful
                        // sign-in.
                        finish();
                    }
                });


            } else {
                // Any value other than 1, including a failed parse, shows the same message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                             Toast.makeText(Login.this, "Incorrect Details! Try Again.", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }

    }


}
