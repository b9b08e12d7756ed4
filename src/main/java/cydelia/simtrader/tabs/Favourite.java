/*
 * Loads the current user's favourite ads from getFavAds.php and shows them in a swipe-to-refresh
 * list. Both onCreateView and onRefresh create a new ads list and then start a load_ads task. Each
 * task keeps the list that existed when it was constructed. The background step posts the user id,
 * parses every returned entry into an ads object and adds it to that list. It then posts the
 * adapter update to the UI thread. onPostExecute then sets which views are visible, or shows a
 * no-favourites message when the response did not report success.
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
import cydelia.simtrader.adapters.Fav_List_ViewAdapter;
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

public class Favourite extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    RecyclerView rv;
    ArrayList<Person> persons;
    SharedPrefernce sharedPrefernce;
    SwipeRefreshLayout srl;
    ProgressBar loader;
    TextView nodata;
    /**
     * Shared by every load task and overwritten by each response.
     */
    JSONArray IDS = null;
    Fav_List_ViewAdapter adapter;
    JSONParser jParser = new JSONParser();
    String link= Util.webapp+"getFavAds.php";
    private static final String SUCCESS = "success";
    /**
     * Replaced before each load, so a task that is still running keeps filling its own list rather
     * than the new one.
     */
    ArrayList<ads> ads = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View lv= inflater.inflate(R.layout.adslist, container, false);

        rv=(RecyclerView)lv.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        sharedPrefernce = new SharedPrefernce(Util.getContext());
        srl=(SwipeRefreshLayout)lv.findViewById(R.id.refresher);
        srl.setOnRefreshListener(this);
        loader=(ProgressBar)lv.findViewById(R.id.loader);
        nodata=(TextView) lv.findViewById(R.id.nodata);
        ads = new ArrayList<ads>();
        // The loader stays visible until a load task hides it.
        new load_ads().execute();
        return  lv;
    }

    @Override
    public void onRefresh() {
        // Must be assigned before the task is constructed, because load_ads copies this field
        // while it is being created.
        ads = new ArrayList<ads>();
        new load_ads().execute();
    }

    class load_ads extends AsyncTask<String, String, JSONObject>
    {
        /**
         * Written in the background and read in onPostExecute. It stays 0 if an exception happens
         * before the success value is read, which leads to the failure message.
         */
        int successed=0;
        ArrayList<ads> ads = Favourite.this.ads; // the list made for this load
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<String, String>();
            // The user id comes from shared preferences and is sent as a string form parameter.
            params.put("user",""+sharedPrefernce.user());
            Log.d("request","starting "+ link );
            try {
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);
                Log.d("request","starting "+ link +"   "+json);
                // Any value other than 1 skips parsing, leaves the list empty and makes
                // onPostExecute show the failure text.
                int success = json.getInt(SUCCESS);
                successed=success;
                if (success == 1) {
                    IDS = json.getJSONArray("ads");

                    for (int i = 0; i < IDS.length(); i++) {
                        JSONObject c = IDS.getJSONObject(i);

                        int id = c.getInt("id");
                        String name = c.getString("title");
                        String description = c.getString("description");
                        String subcategory = c.getString("sub_category");
                        String category = c.getString("category");
                        String author = c.getString("user_id");
                        String user = c.getString("user");
                        String date = c.getString("date");
                        String views = c.getString("views");
                        String logo = c.getString("pictures");
                        String images = c.getString("pictures_dir");
                        int numberImages= c.getInt("filescount");
                        JSONArray list=c.getJSONArray("ilist");

                        ads adItem =
                                new ads(id,name,description,subcategory,views,logo,images,numberImages,date,author,true,"Active",category,user,list);
                        ads.add(adItem);
                    }
                }
                // Skipped when the fragment is detached, because there is no activity to post to.
                if(successed==1 && getActivity() != null) {
                    // Views may only be changed on the UI thread, so the adapter is built and
                    // attached there. This step is the only place a new adapter is made.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ads.size() > 0) {
                                adapter = new Fav_List_ViewAdapter(ads);
                                rv.setAdapter(adapter);
                                rv.setVisibility(View.VISIBLE);
                            } else {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);
                        }
                    });
                }
            }catch(JSONException e) {

                // If parsing throws after success was read as 1, the adapter step is skipped, but
                // onPostExecute still takes the success branch with whatever entries were added.
                Log.d("Error",e.toString());
            }
            // The result is always null; onPostExecute works from successed and the task's list
            // instead.
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // This repeats the visibility changes already posted from the background, without
                // rebuilding the adapter.
                if(successed==1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ads.size() > 0) {

                                rv.setVisibility(View.VISIBLE);
                            } else {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);
                        }
                    });


                }else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The custom text is set only here, so every response that does not
                            // report success shows this message.
                            nodata.setText("No favoruites available at this time!");
                            nodata.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);
                        }
                    });
                }
            }catch(Exception e){
                // Catches any exception, including the one thrown when getActivity() returns null
                // because the fragment has been detached.
                Log.d("Error",e.toString());
            }
        }
    }
}
