/*
 * Loads the logged-in user's profile each time the view is created, caches it in SharedPrefernce
 * and fills fourteen labelled text views from that cache. onCreateView wires the three Edit
 * buttons to editDetails and starts load_profile. The task posts the user id and copies each
 * returned field into its key, then hides the loader and shows the section. On returning, onResume
 * repaints from the cache only when Util.updateProfile is non-zero.
 */
package cydelia.simtrader.frames;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.editDetails;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's profile in three sections (about, contact, social), loaded from getProfile.php
 * into SharedPrefernce. Each section's Edit opens editDetails with "edit" 1, 2 or 3.
 */
public class editProfile extends Fragment {

    // the SharedPrefernce keys that editDetails reads and writes, the getProfile.php names of the
    // same values, their labels and the views that show them
    String[] keys = {"fname", "lname", "company", "designation", "contact", "contact2", "email", "website",
            "facebook", "twitter", "google", "linkedin", "pintrest", "insta"};
    /**
     * keys, fields, labels and ids are parallel arrays, so all four must keep the same length and
     * order. For example, index 3 stores json "desc" under "designation" and shows it as
     * "Designation: ..." in R.id.designation.
     */
    String[] fields = {"first_name", "last_name", "company", "desc", "phone", "phone2", "email", "website",
            "facebook", "twitter", "google-plus", "linkedin", "pinterest", "instagram"};
    String[] labels = {"First Name", "Last Name", "Company", "Designation", "Contact No.", "Contact No. 2", "Email", "Website",
            "Facebook", "Twitter", "Google+", "LinkedIn", "Pinterest", "Instagram"};
    int[] ids = {R.id.fname, R.id.lname, R.id.company, R.id.designation, R.id.contact, R.id.contact2, R.id.email, R.id.website,
            R.id.facebook, R.id.twitter, R.id.google, R.id.linkedin, R.id.pintrest, R.id.insta};
    View lv;
    ProgressBar loader;
    SharedPrefernce sharedPrefernce;

    JSONParser jParser = new JSONParser();
    String link = Util.webapp + "getProfile.php";
    private static final String SUCCESS = "success";

    public editProfile() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        lv = inflater.inflate(R.layout.edit_profile, container, false);
        loader = (ProgressBar) lv.findViewById(R.id.loader);
        sharedPrefernce = new SharedPrefernce(Util.getContext());

        int[] edits = {R.id.about_edit, R.id.contact_edit, R.id.social_edit};
        for (int i = 0; i < edits.length; i++) {
            // mode is copied on each pass so each listener keeps its own value: about_edit sends
            // 1, contact_edit 2 and social_edit 3.
            final int mode = i + 1;
            lv.findViewById(edits[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent act = new Intent(getActivity(), editDetails.class);
                    act.putExtra("edit", mode);
                    startActivity(act);
                }
            });
        }

        // The request runs off the main thread, and the layout is returned at once. The profile
        // section only becomes visible when onPostExecute runs.
        new load_profile().execute();
        return lv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // editDetails sets updateProfile to the mode it saved
        if (Util.updateProfile != 0) {
            showProfile();
            // Reset after repainting, so that a later resume with no edit does not repaint again.
            Util.updateProfile = 0;
        }
    }

    /**
     * Reads every key from SharedPrefernce rather than from the last response, so it shows
     * whatever editDetails or load_profile stored last.
     */
    void showProfile() {
        for (int i = 0; i < keys.length; i++) {
            ((TextView) lv.findViewById(ids[i])).setText(labels[i] + ": " + sharedPrefernce.getUserData(keys[i]));
        }
    }

    /**
     * Stores the profile from getProfile.php under the keys editDetails uses, then shows it. On a
     * failure the values stored before are shown.
     */
    class load_profile extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user", "" + sharedPrefernce.user());

            try {
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);
                Log.d("request", "starting " + link + "   " + json);
                // Only a success of 1 writes the cache. If a field is missing, JSONException stops
                // the loop partway, and the keys before it are already updated.
                if (json.getInt(SUCCESS) == 1) {
                    for (int i = 0; i < keys.length; i++) {
                        sharedPrefernce.setUserData(keys[i], json.getString(fields[i]));
                    }
                }
            } catch (JSONException e) {
                Log.d("Error", e.toString());
            }
            // The result goes unused: onPostExecute shows the cached profile whether or not the
            // request succeeded.
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            loader.setVisibility(View.GONE);
            lv.findViewById(R.id.profile).setVisibility(View.VISIBLE);
            showProfile();
        }
    }
}
