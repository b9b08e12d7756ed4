/*
 * Account sign-up screen. When the email or username field loses focus, its current text is posted
 * to a check endpoint, and the answer sets isEmail or isUsername for the submit button to consult.
 * Submit hides the keyboard and requires all six fields. It then checks the email pattern, a
 * password of at least five characters and both flags. If all pass, it posts every field to
 * register.php behind a blocking progress dialog. A server success of 1 closes the screen; any
 * other answer shows a toast and keeps the form.
 */
package cydelia.simtrader.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity {

    /**
     * Bound once in onCreate; the focus listeners and the submit handler read their text at the
     * moment they run.
     */
    EditText fname, lname, company, email, username, password;

    SweetAlertDialog pDialog;
    /**
     * Registration endpoint; the two check endpoints are built inline in the focus listeners.
     */
    String link = Util.webapp + "register.php";
    /**
     * Each flag is set to 1 when its check reports the value as taken and back to 0 when it does
     * not. Both start at 0 and change only when a check response arrives, so a submit before any
     * answer treats the email and username as free.
     */
    int isEmail = 0, isUsername = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        fname = (EditText) findViewById(R.id.fname);
        lname = (EditText) findViewById(R.id.lname);
        company = (EditText) findViewById(R.id.company);
        email = (EditText) findViewById(R.id.email);
        username = (EditText) findViewById(R.id.uname);
        password = (EditText) findViewById(R.id.password);

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs each time focus leaves the field, so editing and leaving again rechecks the
                // new text.
                if (!hasFocus) {


                    // Sends the text as it stands, even when empty; the email format is checked
                    // only on submit.
                    AndroidNetworking.post(Util.webapp + "checkMail.php").addBodyParameter("email", email.getText().toString())
                            .setTag("Check MAil")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        // For this endpoint, success 1 means the email is already
                                        // registered, and any other integer clears the flag. A
                                        // missing or non-integer "success" throws, and the flag
                                        // keeps its earlier value.
                                        if (response.getInt("success") == 1) {
                                            Toast.makeText(Registration.this, "Email ID is already register.!", Toast.LENGTH_LONG).show();
                                            isEmail = 1;
                                        } else {
                                            isEmail = 0;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // A failed request leaves isEmail as it was and shows nothing.
                                @Override
                                public void onError(ANError anError) {

                                }
                            });


                }
            }
        });

        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AndroidNetworking.post(Util.webapp + "checkUsername.php").addBodyParameter("username", username.getText().toString())
                            .setTag("Check Username")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Same rule as the email check: 1 marks the username
                                        // taken, and any other integer clears it.
                                        if (response.getInt("success") == 1) {
                                            Toast.makeText(Registration.this, "Username is already register.!", Toast.LENGTH_LONG).show();
                                            isUsername = 1;
                                        } else {
                                            isUsername = 0;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {

                                }
                            });

                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RippleView more = (RippleView) findViewById(R.id.more);
        more.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                // Labels are paired by index with data below; e.g. an empty email at index 3 gives
                // "Please Enter Email ID!".
                String[] errors = {"Frist Name!", "Last Name!", "Company!",
                        "Email ID!", "Username!", "Password!"};

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rippleView.getWindowToken(), 0);

                String fname1 = fname.getText().toString();
                String lname1 = lname.getText().toString();
                String company1 = company.getText().toString();
                String email1 = email.getText().toString();
                String username1 = username.getText().toString();
                String password1 = password.getText().toString();
                String[] data = {fname1, lname1, company1, email1, username1, password1};

                // Stops at the first empty field in form order, so only one message shows per tap.
                for (int i = 0; i < data.length; i++) {
                    if (data[i].equalsIgnoreCase("")) {
                        Toast.makeText(Registration.this, "Please Enter " + errors[i], Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Checked in this order once all fields are filled. For example, a valid email
                // with password "abcd" (4 characters) is rejected, while "abcde" passes.
                if (!Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
                    Toast.makeText(Registration.this, "Please enter valid Email ID!", Toast.LENGTH_LONG).show();
                } else if (password1.length() < 5) {
                    Toast.makeText(Registration.this, "Password is too Short!", Toast.LENGTH_LONG).show();

                } else if (isEmail == 1) {
                    Toast.makeText(Registration.this, "Email ID is already registered!", Toast.LENGTH_LONG).show();

                } else if (isUsername == 1) {
                    Toast.makeText(Registration.this, "Username is already registered. Please try diffrent!", Toast.LENGTH_LONG).show();

                } else {

                    // The dialog cannot be cancelled by the user; each listener callback below
                    // dismisses it.
                    pDialog = new SweetAlertDialog(Registration.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("Registering..Please Wait!");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    AndroidNetworking.post(link)
                            .addBodyParameter("fname", fname1)
                            .addBodyParameter("lname", lname1)
                            .addBodyParameter("company", company1)
                            .addBodyParameter("email", email1)
                            .addBodyParameter("username", username1)
                            .addBodyParameter("password", password1)
                            .setTag("registration")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    pDialog.dismissWithAnimation();
                                    try {

                                        // Any value other than 1 is reported as a taken username,
                                        // whatever the server's reason.
                                        if (response.getInt("success") == 1) {
                                            Toast.makeText(Registration.this, "Regitered Successfully!", Toast.LENGTH_LONG).show();
                                            finish();
                                        } else {
                                            Toast.makeText(Registration.this, "Username is already registered!", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pDialog.dismissWithAnimation();
                                    }

                                }

                                @Override
                                public void onError(ANError error) {
                                    // On a network or server error the dialog closes without a
                                    // toast, and the form keeps its input.
                                    error.printStackTrace();
                                    pDialog.dismissWithAnimation();
                                }
                            });
                }


            }
        });

    }


    /**
     * The up arrow enabled in onCreate closes this screen.
     */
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


}
