/*
 * Lets the user view and change five subscription flags shown as check boxes. On creation,
 * get_subs posts the stored user to getSubs.php; if success is 1, it copies the five values into
 * the int fields and ticks the matching boxes. Tapping the update ripple rebuilds those fields
 * from the boxes, and update_subs posts them to updateSubs.php behind a progress dialog. The int
 * fields are shared state: get_subs writes them on a background thread, the click handler
 * overwrites them on the main thread, and update_subs reads them in the background.
 */
package cydelia.simtrader.frames;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class MSubs extends Fragment {

    /**
     * One 0 or 1 value per check box, matched by name. These fields are the only channel between
     * the boxes and both tasks.
     */
    int sim1,bas1,expert1,spare1,event1;
    CheckBox sim,bas,expert,spare,event;
    SharedPrefernce sharedPrefernce;
    ProgressBar loader;
    LinearLayout subs;
    // Progress Dialog
    SweetAlertDialog pDialog;
    RippleView update;

    // JSON parser class
    JSONParser jParser = new JSONParser();

    String  link = Util.webapp+"getSubs.php";
    String  link2 = Util.webapp+"updateSubs.php";

    // php response
    private static final String SUCCESS = "success";

    public MSubs() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View lv = inflater.inflate(R.layout.msubs, container, false);
        loader = (ProgressBar) lv.findViewById(R.id.loader);
        subs=(LinearLayout) lv.findViewById(R.id.subs);
        sim=(CheckBox) lv.findViewById(R.id.sim);
        bas=(CheckBox) lv.findViewById(R.id.bas);
        expert=(CheckBox) lv.findViewById(R.id.expert);
        event=(CheckBox) lv.findViewById(R.id.event);
        spare=(CheckBox) lv.findViewById(R.id.spare);
        sharedPrefernce=new SharedPrefernce(Util.getContext());
        update=(RippleView) lv.findViewById(R.id.more2);

        update.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // All five are reset first, so an unticked box sends 0 whatever get_subs loaded
                // earlier.
                sim1=bas1=expert1=spare1=event1=0;
                if(sim.isChecked())
                    sim1=1;
                if(bas.isChecked())
                    bas1=1;
                if(expert.isChecked())
                    expert1=1;
                if(event.isChecked())
                    event1=1;
                if(spare.isChecked())
                    spare1=1;

                new update_subs().execute();
            }
        });

        new get_subs().execute();
        return lv;
    }
    class update_subs extends AsyncTask<String, String, JSONObject> {
        int successed=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so it is closed only by the dismissWithAnimation call in
            // onPostExecute.
            pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Updating..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Each flag is sent as "0" or "1" alongside the user id. For example, ticking only sim
            // and event sends sim=1, bas=0, expert=0, spare=0, event=1.
            HashMap<String, String> params = new HashMap<>();
            params.put("user", ""+sharedPrefernce.user());
            params.put("sim",""+sim1);
            params.put("bas",""+bas1);
            params.put("expert",""+expert1);
            params.put("spare",""+spare1);
            params.put("event",""+event1);

            try {
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest(link2, "POST", params);
                Log.d("request", "starting "+link+"   "+json);
                // successed stays 0 when the reply has no readable success field, and any value
                // other than 1 leads to the failure toast.
                successed = json.getInt(SUCCESS);

            } catch (JSONException e) {
                Log.d("Error", e.toString());
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            try {
               if(successed==1)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                      Toast.makeText(getActivity(),"Updated Successfully",Toast.LENGTH_LONG).show();
                    }
                });
                else
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(),"Failed to Update, Try again later!",Toast.LENGTH_LONG).show();
                        }
                    });
                pDialog.dismissWithAnimation();
            }catch (Exception e){
                Log.d("Error",e.toString());
            }
        }
    }


    class get_subs extends AsyncTask<String, String, JSONObject> {
        /**
         * The success code from getSubs.php, written in the background and checked by
         * onPostExecute.
         */
        int successed=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user", ""+sharedPrefernce.user());

            try {
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);
                Log.d("request", "starting "+link+"   "+json);
                int success = json.getInt(SUCCESS);
                successed=success;
                // The keys are read one at a time, so a JSONException partway through leaves the
                // earlier flags updated, the later ones at their previous values, and successed
                // already set to 1.
                if (success == 1) {
                   sim1=json.getInt("sim");
                    bas1=json.getInt("bas");
                    spare1=json.getInt("spare");
                    expert1=json.getInt("expert");
                    event1=json.getInt("event");

                }
            } catch (JSONException e) {
                Log.d("Error", e.toString());
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                // The boxes are revealed only on success. A flag of 1 ticks its box, while a 0
                // leaves the box in its layout state rather than unticking it.
                if(successed==1)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                           subs.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            if(sim1==1) sim.setChecked(true);
                            if(bas1==1) bas.setChecked(true);
                            if(expert1==1) expert.setChecked(true);
                            if(event1==1) event.setChecked(true);
                            if(spare1==1) spare.setChecked(true);
                        }
                    });
                else
                    // the boxes are not offered: unknown flags must not be saved over the real ones
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(),"Failed to Load, Try again later!",Toast.LENGTH_LONG).show();
                            loader.setVisibility(View.GONE);
                        }
                    });

            }catch (Exception e){
                Log.d("Error",e.toString());
            }
        }
    }
}
