/*
 * Edits one section of the user's profile, chosen by the "edit" Intent extra: 1 is about details,
 * 2 contact details, 3 social links and 4 the password. init inflates that mode's layout and fills
 * its fields from SharedPrefernce. Tapping the save RippleView runs the matching update method.
 * That method validates the input, shows a non-cancelable progress dialog and posts the values
 * together with editMode to saveProfile.php. On success == 1 the values are written back to
 * SharedPrefernce, Util.updateProfile is set to the mode and the activity finishes. The args array
 * carries the submitted values from each update method into its response callback.
 */
package cydelia.simtrader.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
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
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;

import org.json.JSONObject;

public class editDetails extends AppCompatActivity {
    /**
     * init binds only the fields of the current editMode; the others stay null, so each update
     * method must run only for its own mode.
     */
    EditText fname, lname, company, designation;//1
    EditText pass, cpass, curpass;//4
    EditText emailID, contact, comanpanyCont, website;//2
    EditText facebook, twitter, gplus, linkedin, pint, insta;//3
    SharedPrefernce sharedPrefernce;
    SweetAlertDialog pDialog;
    int editMode = 0;
    /**
     * Holds the values from the latest update call; the response callback reads them to store
     * exactly what was sent.
     */
    String[] args;

    String link = Util.webapp + "saveProfile.php";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent.
        editMode = getIntent().getIntExtra("edit", 0);
        sharedPrefernce = new SharedPrefernce(this);
        // init calls setContentView, so it must run before the lookup of R.id.save below for that
        // lookup to find the button in the mode's layout.
        init();
        // Mode 0 leaves no layout set, so no save button is looked up and saving is impossible.
        if (editMode != 0)
            ((RippleView) findViewById(R.id.save))
                    .setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {

                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden first so validation toasts and the progress
                            // dialog are not covered by it.
                            imm.hideSoftInputFromWindow(rippleView.getWindowToken(), 0);

                            // Modes other than 1 to 4 do nothing on save.
                            switch (editMode) {
                                case 1:
                                    updateAbout();
                                    break;

                                case 2:
                                    updateContact();
                                    break;

                                case 3:
                                    updateSocial();
                                    break;
                                case 4:
                                    updatePassowrd();
                                    break;

                            }


                        }
                    });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // Up closes without saving; anything typed is discarded.
            case android.R.id.home:
                finish();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }


    void init() {
        // Each case inflates its own layout and binds only that layout's fields. The keys read
        // here are the keys the matching success callback writes, so reopening a section shows the
        // values last saved.
        switch (editMode) {
//            1 for basic information
            case 1:
                setContentView(R.layout.edit_aboutme);
                getSupportActionBar().setTitle("Edit About Details");
                fname = (EditText) findViewById(R.id.e_fname);
                lname = (EditText) findViewById(R.id.e_lname);
                company = (EditText) findViewById(R.id.e_cname);
                designation = (EditText) findViewById(R.id.e_design);

                fname.setText(sharedPrefernce.getUserData("fname"));
                lname.setText(sharedPrefernce.getUserData("lname"));
                company.setText(sharedPrefernce.getUserData("company"));
                designation.setText(sharedPrefernce.getUserData("designation"));
                break;

//            2 for contact informaion
            case 2:
                setContentView(R.layout.edit_contact);
                getSupportActionBar().setTitle("Edit Contact Details");
                contact = (EditText) findViewById(R.id.contact_no1);
                comanpanyCont = (EditText) findViewById(R.id.contact_no2);
                emailID = (EditText) findViewById(R.id.emailID);
                website = (EditText) findViewById(R.id.websiteadd);

                contact.setText(sharedPrefernce.getUserData("contact"));
                comanpanyCont.setText(sharedPrefernce.getUserData("contact2"));
                emailID.setText(sharedPrefernce.getUserData("email"));
                website.setText(sharedPrefernce.getUserData("website"));
                break;

//            3 for social information
            case 3:
                setContentView(R.layout.edit_social);
                getSupportActionBar().setTitle("Edit Social Details");
                facebook = (EditText) findViewById(R.id.facebookID);
                twitter = (EditText) findViewById(R.id.twitterID);
                gplus = (EditText) findViewById(R.id.googleID);
                linkedin = (EditText) findViewById(R.id.linkedID);
                pint = (EditText) findViewById(R.id.pintID);
                insta = (EditText) findViewById(R.id.instaID);


                // Some local keys differ from the request parameter names used in updateSocial:
                // google versus google-plus, pintrest versus pinterest and insta versus instagram.
                // Renaming a key here means renaming it in the success callback as well.
                facebook.setText(sharedPrefernce.getUserData("facebook"));
                twitter.setText(sharedPrefernce.getUserData("twitter"));
                gplus.setText(sharedPrefernce.getUserData("google"));
                linkedin.setText(sharedPrefernce.getUserData("linkedin"));
                pint.setText(sharedPrefernce.getUserData("pintrest"));
                insta.setText(sharedPrefernce.getUserData("insta"));
                break;

//            4 for update password
            case 4:
                // The password fields start empty; nothing is prefilled for this mode.
                getSupportActionBar().setTitle("Update Password");
                setContentView(R.layout.edit_password);

                curpass = (EditText) findViewById(R.id.opass);
                pass = (EditText) findViewById(R.id.pass);
                cpass = (EditText) findViewById(R.id.cppass);
                break;

        }
    }

    void updateAbout() {

        // errors[i] names the field held in args[i], so the two arrays must stay in the same
        // order.
        String[] errors = {
                "First name!",
                "Last name!",
                "Company name!",
                "Designation"
        };

        args = new String[4];

        args[0] = fname.getText().toString();
        args[1] = lname.getText().toString();

        args[2] = company.getText().toString();
        args[3] = designation.getText().toString();

        // Stops at the first empty field. For example, a filled first name with a blank last name
        // shows "Please insert Last name!". Text made of spaces counts as filled.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("")) {
                Toast.makeText(this, "Please insert " + errors[i], Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The user cannot cancel this dialog; it is closed by the success path or by showErrorMsg.
        pDialog = new SweetAlertDialog(editDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Updating..Please Wait!");
        pDialog.setCancelable(false);
        pDialog.show();

        // editMode is sent with the fields so the server can tell which group of profile fields
        // the request carries.
        AndroidNetworking.post(link)
                .addBodyParameter("user", sharedPrefernce.user())
                .addBodyParameter("first_name", args[0])
                .addBodyParameter("last_name", args[1])
                .addBodyParameter("company", args[2])
                .addBodyParameter("desc", args[3])
                .addBodyParameter("editMode", "" + editMode)
                .setTag("saveProfile")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismissWithAnimation();
                        try {
                            if (response.getInt("success") == 1) {
                                Toast.makeText(Util.getContext(), "Details Updated Successfully!", Toast.LENGTH_LONG).show();
                                // Values are stored locally only after the server confirms them,
                                // so the local copy follows the server.
                                sharedPrefernce.setUserData("fname", args[0]);
                                sharedPrefernce.setUserData("lname", args[1]);
                                sharedPrefernce.setUserData("company", args[2]);
                                sharedPrefernce.setUserData("designation", args[3]);
                                // Records which section was just saved, read from the shared Util
                                // state.
                                Util.updateProfile = editMode;
                                editDetails.this.finish();
                            } else
                                showErrorMsg();

                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorMsg();
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        showErrorMsg();
                    }
                });
    }

    void updateContact() {
        // Only the email is required and validated; both phone numbers are sent as typed, empty or
        // not.
        args = new String[4];

        args[0] = contact.getText().toString();

        args[1] = comanpanyCont.getText().toString();
        args[2] = emailID.getText().toString();
        args[3] = website.getText().toString();

        // Checks run in order and only the first failure shows its toast: empty email, malformed
        // email, then a website that is filled in but fails WEB_URL. For example, a blank website
        // passes, while "not a site" is rejected.
        if (args[2].equalsIgnoreCase(""))
            Toast.makeText(this, "Please enter your Email ID!", Toast.LENGTH_LONG).show();
        else
        if (!Patterns.EMAIL_ADDRESS.matcher(args[2]).matches())
            Toast.makeText(this, "Please enter valid Email ID!", Toast.LENGTH_LONG).show();
        else
            if (!args[3].equalsIgnoreCase("") && !Patterns.WEB_URL.matcher(args[3]).matches())
                    Toast.makeText(this, "Please enter valid website address!", Toast.LENGTH_LONG).show();

                else {
                    pDialog = new SweetAlertDialog(editDetails.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("Updating..Please Wait!");
                    pDialog.setCancelable(false);
                    pDialog.show();

                    AndroidNetworking.post(link)
                            .addBodyParameter("user", sharedPrefernce.user())
                            .addBodyParameter("phone", args[0])
                            .addBodyParameter("phone2", args[1])
                            .addBodyParameter("email", args[2])
                            .addBodyParameter("website", args[3])
                            .addBodyParameter("editMode", "" + editMode)
                            .setTag("saveProfile")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The dialog is dismissed here before the reply is examined,
                                    // so the failure branches below run with it already closed.
                                    pDialog.dismissWithAnimation();
                                    try {
                                        if (response.getInt("success") == 1) {
                                            Toast.makeText(Util.getContext(), "Details Updated Successfully!", Toast.LENGTH_LONG).show();
                                            sharedPrefernce.setUserData("contact", args[0]);
                                            sharedPrefernce.setUserData("contact2", args[1]);
                                            sharedPrefernce.setUserData("email", args[2]);
                                            sharedPrefernce.setUserData("website", args[3]);
                                            Util.updateProfile = editMode;
                                            editDetails.this.finish();
                                        } else
                                            Toast.makeText(Util.getContext(), "Unable to update details. Try again later!", Toast.LENGTH_LONG).show();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showErrorMsg();
                                    }


                                }

                                @Override
                                public void onError(ANError error) {
                                    error.printStackTrace();
                                    showErrorMsg();
                                }
                            });

                }
    }


    void updateSocial() {
        // No validation here: any of the six links may be empty and is sent as is. Only the first
        // six slots of args are filled and used.
        args = new String[10];

        args[0] = facebook.getText().toString();
        args[1] = twitter.getText().toString();
        args[2] = gplus.getText().toString();
        args[3] = linkedin.getText().toString();
        args[4] = pint.getText().toString();
        args[5] = insta.getText().toString();


        pDialog = new SweetAlertDialog(editDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Updating..Please Wait!");
        pDialog.setCancelable(false);
        pDialog.show();

        AndroidNetworking.post(link)
                .addBodyParameter("user", sharedPrefernce.user())
                .addBodyParameter("facebook", args[0])
                .addBodyParameter("twitter", args[1])
                .addBodyParameter("google-plus", args[2])
                .addBodyParameter("linkedin", args[3])
                .addBodyParameter("pinterest", args[4])
                .addBodyParameter("instagram", args[5])
                .addBodyParameter("editMode", "" + editMode)
                .setTag("saveProfile")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismissWithAnimation();
                        try {
                            if (response.getInt("success") == 1) {
                                Toast.makeText(Util.getContext(), "Details Updated Successfully!", Toast.LENGTH_LONG).show();
                                sharedPrefernce.setUserData("facebook", args[0]);
                                sharedPrefernce.setUserData("twitter", args[1]);
                                sharedPrefernce.setUserData("google", args[2]);
                                sharedPrefernce.setUserData("linkedin", args[3]);
                                sharedPrefernce.setUserData("pintrest", args[4]);
                                sharedPrefernce.setUserData("insta", args[5]);
                                Util.updateProfile = editMode;
                                editDetails.this.finish();
                            } else
                                showErrorMsg();

                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorMsg();
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        showErrorMsg();
                    }
                });
    }


    void updatePassowrd() {
        // These labels line up with args[0..2]: current, new and confirm.
        String[] errors = {
                "Current Password!",
                "New Password!",
                "Confirm Password!",
        };

        args = new String[3];

        args[0] = curpass.getText().toString();
        args[1] = pass.getText().toString();
        args[2] = cpass.getText().toString();

        // Same first-empty-field check as in updateAbout, run before the password rules below.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("")) {
                Toast.makeText(this, "Please insert " + errors[i], Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Rules apply in order. The new password needs at least 5 characters, so "abcd" is
        // rejected and "abcde" accepted. The confirmation must equal it exactly, case included.
        // The current password must equal the copy stored in SharedPrefernce.
        if (args[1].length() < 5)
            Toast.makeText(this, "Password is too short!", Toast.LENGTH_LONG).show();
        else if (!args[1].equals(args[2]))
            Toast.makeText(this, "Confirm Password is not match!", Toast.LENGTH_LONG).show();
        else if (!args[0].equals(sharedPrefernce.getUserData("password")))
            Toast.makeText(this, "Current Password is wrong!", Toast.LENGTH_LONG).show();
        else {

            pDialog = new SweetAlertDialog(editDetails.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Updating..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();

            AndroidNetworking.post(link)
                    .addBodyParameter("user", sharedPrefernce.user())
                    .addBodyParameter("current", args[0]) // the server checks it too
                    .addBodyParameter("confirm2", args[2])
                    .addBodyParameter("editMode", "" + editMode)
                    .setTag("saveProfile")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pDialog.dismissWithAnimation();
                            Log.d("response", "" + response);
                            try {
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(Util.getContext(), "Password Updated Successfully!", Toast.LENGTH_LONG).show();
                                    // The new password is stored so the next change compares
                                    // against it.
                                    sharedPrefernce.setUserData("password", args[2]);
                                    Util.updateProfile = editMode;
                                    editDetails.this.finish();
                                } else
                                    showErrorMsg();

                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorMsg();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            showErrorMsg();
                        }
                    });
        }
    }

    /**
     * Shared failure path for all modes. It relies on pDialog having been created by the update
     * method that sent the request.
     */
    void showErrorMsg() {
        Toast.makeText(Util.getContext(), "Unable to update details. Try again later!", Toast.LENGTH_LONG).show();
        pDialog.dismiss();
    }

}
