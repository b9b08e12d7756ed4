/*
 * Lists the purchase plans offered to the current user. onCreateView builds the views, turns off
 * pull-to-refresh and sends a single high-priority AndroidNetworking POST with the user id to
 * getPlans.php, so plans load once per view creation. A response with success 1 is parsed on the
 * UI thread: only plans whose display field is "0" are kept, and they are shown through
 * Plan_List_ViewAdapter. Any other success value, a response without a success field, or a request
 * error shows a message in nodata instead.
 */
package cydelia.simtrader.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.MyAds_List_ViewAdapter;
import cydelia.simtrader.adapters.Plan_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.plans;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends Fragment {
    RecyclerView rv;
    MyAds_List_ViewAdapter adapter;
    /**
     * Holds the plans shown; it is refilled from an empty list on every view creation.
     */
    ArrayList<plans> plan;
    private static final String SUCCESS = "success";
    JSONArray IDS;
    SharedPrefernce sharedPrefernce;

    JSONParser jParser = new JSONParser();
    String link = Util.webapp + "getPlans.php";
    ProgressBar loader;
    TextView nodata;
    SwipeRefreshLayout srl;

    public Purchase() {


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View lv = inflater.inflate(R.layout.adslist, container, false);
        rv = (RecyclerView) lv.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        sharedPrefernce = new SharedPrefernce(Util.getContext());
        srl = (SwipeRefreshLayout) lv.findViewById(R.id.refresher);
        loader = (ProgressBar) lv.findViewById(R.id.loader);
        nodata = (TextView) lv.findViewById(R.id.nodata);
        // A new list on each view creation, so plans from an earlier view are not shown twice.
        plan = new ArrayList<>();
        // No refresh listener is set, so pulling the list does nothing and only the request below
        // fills it.
        srl.setEnabled(false);
        AndroidNetworking.post(link)
                .addBodyParameter("user", sharedPrefernce.user())
                .setTag("Purchasedata")
                .setPriority(Priority.HIGH)

                .build()


                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // getInt throws JSONException when success is missing or not a number;
                            // the outer catch then shows the error text.
                            if (response.getInt(SUCCESS) == 1) {

                                // Parsing runs inside the UI runnable. A malformed plan ends the
                                // loop, and the plans read before it are still shown because the
                                // adapter is built after the catch. Skipped when the fragment is
                                // detached, because there is no activity to post to.
                                if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray plans = response.getJSONArray("plan");


                                            for (int i = 0; i < plans.length(); i++) {
                                                JSONObject o = plans.getJSONObject(i);

                                                // only plans flagged with display "0" are listed
                                                if (o.getString("display").equalsIgnoreCase("0")) {
                                                    // Each plan is built from its id, name, plan_type,
                                                    // description, plan_price as a double and discount
                                                    // as an int; a missing field ends the loop.
                                                    Purchase.this.plan.add(new plans(o.getInt("id"), o.getString("name"), o.getString("plan_type"), o.getString("description"), o.getDouble("plan_price"), o.getInt("discount")));

                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Built even when no plan passed the display filter, so
                                        // the list is visible but empty and the no-data text stays
                                        // hidden.
                                        Plan_List_ViewAdapter adapter = new Plan_List_ViewAdapter(plan);

                                        rv.setVisibility(View.VISIBLE);
                                        rv.setAdapter(adapter);
                                        loader.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                // A success value other than 1 shows the text that no plans are
                                // available.
                                nodata.setVisibility(View.VISIBLE);
                                loader.setVisibility(View.GONE);
                                nodata.setText("No Plans Available");
                            }
                        } catch (JSONException e) {
                            nodata.setText("Any internal error occurs. Please try after sometime!");
                            nodata.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        nodata.setText("Any internal error occurs. Please try after sometime!");
                        nodata.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }
                });

        return lv;
    }


}
