/*
 * Lists the ads posted by the current user as a pull-to-refresh list. Each view creation and each
 * pull starts load_ads on a new empty list, and nothing is cached between loads. load_ads posts
 * only the user id from SharedPrefernce to getMyAds.php. It reads each entry of "ads" into an ads
 * object that keeps the server's status and category, and shows the result with
 * MyAds_List_ViewAdapter on the UI thread. The file also declares the Callbacks interface for
 * reloading a list screen.
 */
package cydelia.simtrader.tabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.MyAds_List_ViewAdapter;
import cydelia.simtrader.adapters.Person;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.ads;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAds extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rv;
    MyAds_List_ViewAdapter adapter;
    ArrayList<Person> persons;

    private static final String SUCCESS = "success";
    JSONArray IDS;
    /**
     * Set in onCreateView, which must run before any load, because doInBackground reads the user
     * id from it.
     */
    SharedPrefernce sharedPrefernce;

    JSONParser jParser = new JSONParser();
    String link = Util.webapp + "getMyAds.php";
    ArrayList<ads> ads = null;
    ProgressBar loader;
    TextView nodata;
    SwipeRefreshLayout srl;

    public MyAds() {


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
        srl.setOnRefreshListener(this);
        loader = (ProgressBar) lv.findViewById(R.id.loader);
        nodata = (TextView) lv.findViewById(R.id.nodata);

        // A fresh list is made before each load, because load_ads captures the field when it is
        // created.
        ads = new ArrayList<>();
        new load_ads().execute();
        return lv;
    }

    @Override
    public void onRefresh() {
        // Each load fills a list of its own, so reloaded ads are not added after the ones already
        // shown, nor twice when a pull comes while a load runs.
        ads = new ArrayList<>();

        new load_ads().execute();
    }

    class load_ads extends AsyncTask<String, String, JSONObject> {


        /**
         * Stays 0 unless the server returns success 1, and chooses the message onPostExecute
         * shows.
         */
        int successed = 0;
        ArrayList<ads> ads = MyAds.this.ads; // the list made for this load

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user", sharedPrefernce.user() + "");


            Log.d("request", "starting " + link);

            try {
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);


                Log.d("request", "starting " + link + "   " + json);

                // Set before the ads are read, so a failure partway through the loop still counts
                // as a success for onPostExecute.
                successed = json.getInt(SUCCESS);

                if (successed == 1) {
                    // Here IDS holds the "ads" array itself.
                    IDS = json.getJSONArray("ads");
                    for (int i = 0; i < IDS.length(); i++) {
                        JSONObject jason = IDS.getJSONObject(i);
                        int id = jason.getInt("id");

                        String name = jason.getString("title");

                        String description = jason.getString("description");
                        String subcategory = jason.getString("sub_category");
                        String category = jason.getString("category");
                        String author = jason.getString("user_id");
                        String date = jason.getString("date");
                        String views = jason.getString("views");
                        String logo = jason.getString("pictures");
                        String user = jason.getString("user");
                        String images = jason.getString("pictures_dir");
                        JSONArray list = jason.getJSONArray("ilist");

                        // Unlike the category listing, each ad keeps the status sent by the
                        // server.
                        String status = jason.getString("status");
                        int
                                numberImages = jason.getInt("filescount");
                        // A sub_category of the text "null" is shown as empty.
                        if (subcategory.equalsIgnoreCase("null")) {
                            subcategory = "";
                        }

                        // The like flag is always false for the user's own ads, and the category
                        // string is kept as sent.
                        ads p = new ads(id, name, description, subcategory, views, logo,
                                images, numberImages, date, author, false, status, category, user, list);
                        ads.add(p);
                    }
                }
                if (successed == 1) {
                    // Skips the early update when the fragment is no longer attached to an
                    // activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ads.size() > 0) {
                                    adapter = new MyAds_List_ViewAdapter(ads);
                                    rv.setAdapter(adapter);
                                    rv.setVisibility(View.VISIBLE);
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    nodata.setVisibility(View.VISIBLE);
                                    // Text shown when the early update finds an empty list.
                                    nodata.setText("No post in My Ads!");
                                }
                                loader.setVisibility(View.GONE);
                                srl.setRefreshing(false);
                            }
                        });
                    }

                }
            } catch (JSONException ex) {
                Log.d("Error", ex.toString());
            }
            return null;
        }

        /**
         * After completing background task
         */

        protected void onPostExecute(JSONObject json) {

            try {
                if (successed == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is set here too, for the ads read before one that
                            // could not be read.
                            if (ads.size() > 0) {
                                adapter = new MyAds_List_ViewAdapter(ads);
                                rv.setAdapter(adapter);

                                rv.setVisibility(View.VISIBLE);
                                nodata.setVisibility(View.GONE);

                            } else {
                                Log.d("size", ads.size() + "");
                                nodata.setVisibility(View.VISIBLE);
                                nodata.setText("No Posted Ads in My Ads!");
                            }
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);
                        }
                    });
                } else {
                    // Failure path: a success value other than 1, or a request that threw before
                    // success was read.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);
                            nodata.setVisibility(View.VISIBLE);
                            nodata.setText("No Posted Ads in My Ads!");
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }
    }

    /**
     * Callback that puts a list screen back with fresh data: which picks the screen, outcome tells
     * what happened.
     */
    public interface Callbacks {
        void ReloadMyADSList(int which, int outcome);
    }

}
