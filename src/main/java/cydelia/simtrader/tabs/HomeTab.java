/*
 * Shows the ads of one category and sub-category as a pull-to-refresh list. A constructor takes
 * the category number and sub-category, copies any ads already cached in Util for that pair, and
 * saves cat, sub and the sub-category name as arguments. onCreateView reads those arguments back
 * and then either shows the copied list or starts load_ads. load_ads posts the query to getads.php
 * and turns each returned ad into an ads object. Once parsing ends, it shows the list on the UI
 * thread, and onPostExecute stores a successful result back in the Util cache. onRefresh gives
 * each new load an empty ads field.
 */
package cydelia.simtrader.tabs;

import android.content.Intent;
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
import cydelia.simtrader.activities.RFQ;
import cydelia.simtrader.adapters.Home_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.ads;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rv;
    Home_List_ViewAdapter adapter;


    private static final String SUCCESS = "success";
    JSONArray IDS;
    JSONArray ADS;


    /**
     * Null means nothing was cached for this tab, which makes onCreateView start a network load; a
     * non-null list, even an empty one, is shown as it is.
     */
    ArrayList<ads> ads = null;
    ProgressBar loader;
    SwipeRefreshLayout srl;
    TextView nodata;
    /**
     * Category number: 1 to 5 have caches in Util; 6 and 7 only pick a sub-category name.
     */
    int cat;
    /**
     * Sub-category name, not an index; it is sent as the "sub" request parameter.
     */
    String subcat;
    SharedPrefernce sharedPrefernce;
    int sub = 0;
    JSONParser jParser = new JSONParser();
    String link = Util.webapp + "getads.php";


    public HomeTab() {
    }


    /**
     * Builds a tab from a category number and a sub-category index into that category's Util name
     * array, so sub must be below the array's length.
     */
    public HomeTab(int cat, int sub) {
        this.cat = cat;
        // reuse the ads already cached for this category, if any
        switch (cat) {
            case 1:
                subcat = Util.cat1[sub];
                // The size check keeps get(sub) in range: for sub 2 the cache needs at least 3
                // entries, or ads stays null and the tab loads from the server.
                if (Util.sim != null && Util.sim.size() > sub) {
                    ads = new ArrayList<>();
                    // The cached ads are copied into a list of this tab's own, so adding to
                    // this.ads leaves the cached list unchanged.
                    this.ads.addAll(Util.sim.get(sub));
                }


                break;
            case 2:
                subcat = Util.cat2[sub];
                if (Util.spare != null && Util.spare.size() > sub) {
                    ads = new ArrayList<>();

                    ads.addAll(Util.spare.get(sub));
                }


                break;
            case 3:
                subcat = Util.cat3[sub];
                if (Util.experts != null && Util.experts.size() > sub) {
                    ads = new ArrayList<>();
                    this.ads.addAll(Util.experts.get(sub));
                }

                break;
            case 4:
                subcat = Util.cat4[sub];
                if (Util.events != null && Util.events.size() > sub) {
                    ads = new ArrayList<>();
                    this.ads.addAll(Util.events.get(sub));
                }

                break;
            case 5:
                subcat = Util.cat5[sub];
                if (Util.bas != null && Util.bas.size() > sub) {
                    ads = new ArrayList<>();
                    this.ads.addAll(Util.bas.get(sub));
                }

                break;
            case 6:
                // Categories 6 and 7 have no cache here, so ads stays null and every view creation
                // loads from the server.
                subcat = Util.cat6[sub];
                break;
            case 7:
                // Category 7 takes its name from the same array as category 6.
                subcat = Util.cat6[sub];

                break;

            default:


                break;
        }
        // Set before keep(), which writes sub into the arguments.
        this.sub = sub;

        sharedPrefernce = new SharedPrefernce(Util.getContext());
        keep();
    }

    /**
     * Uses the given tab name as the sub-category and reads no cache, so this tab always loads on
     * first view creation.
     */
    public HomeTab(int cat, int sub, String tabname) {
        this.cat = cat;
        subcat = tabname;
        this.sub = sub;

        sharedPrefernce = new SharedPrefernce(Util.getContext());
        keep();
    }

    /** Keeps the tab's category in its arguments, which a tab the system rebuilds (e.g. after rotation) gets back. */
    private void keep() {
        Bundle args = new Bundle();
        args.putInt("cat", cat);
        args.putInt("sub", sub);
        args.putString("subcat", subcat);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View lv = inflater.inflate(R.layout.adslist, container, false);
        // For a tab built with the no-argument constructor and no arguments, cat and sub stay 0
        // and subcat stays null.
        if (getArguments() != null) {
            cat = getArguments().getInt("cat");
            sub = getArguments().getInt("sub");
            subcat = getArguments().getString("subcat");
        }
        rv = (RecyclerView) lv.findViewById(R.id.rv);
        loader = (ProgressBar) lv.findViewById(R.id.loader);
        srl = (SwipeRefreshLayout) lv.findViewById(R.id.refresher);
        nodata = (TextView) lv.findViewById(R.id.nodata);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        srl.setOnRefreshListener(this);
        // Each view creation overwrites these shared values with this tab's category, for example
        // "3" for cat 3.
        Util.category = cat + "";
        Util.subcat = subcat;

        // The request-for-quote button is shown for categories 1, 2, 3 and 5, and hidden for 4, 6
        // and 7.
        if (cat != 4 && cat != 6 && cat != 7) {
            lv.findViewById(R.id.rfq).

                    setVisibility(View.VISIBLE);
        } else {
            lv.findViewById(R.id.rfq).

                    setVisibility(View.GONE);
        }

        // A new empty list is made before the load starts, because load_ads captures the field
        // when it is created.
        if (ads == null) {
            ads = new ArrayList<>();
            new load_ads().execute(cat + "", subcat);
        } else {

            // Cached path: no request is made, and an empty cached list shows the no-data text at
            // once.
            if (ads.size() > 0) {
                adapter = new Home_List_ViewAdapter(ads);
                rv.setAdapter(adapter);
                rv.setVisibility(View.VISIBLE);

            } else {
                nodata.setVisibility(View.VISIBLE);
            }
            loader.setVisibility(View.GONE);
            srl.setRefreshing(false);
        }
        lv.findViewById(R.id.rfq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the RFQ screen with this tab's category number and sub-category index as
                // extras.
                Intent activity = new Intent(Util.getContext(), RFQ.class);
                activity.putExtra("cat", cat);
                activity.putExtra("sub", sub);
                Util.getContext().startActivity(activity);
            }
        });
        srl.setColorSchemeColors(getActivity().getResources().getColor(R.color.pink),
                getActivity().getResources().

                        getColor(R.color.colorPrimary),

                getActivity().getResources().

                        getColor(R.color.colorAccent));


        return lv;
    }

    @Override
    public void onRefresh() {
        // Each load fills a list of its own, so reloaded ads are not added after those already
        // shown, nor twice when a pull comes while a load runs.
        ads = new ArrayList<>();

        new load_ads().execute(cat + "", subcat);
    }

    class load_ads extends AsyncTask<String, String, JSONObject> {


        /**
         * Stays 0 unless the server answers with success 1; onPostExecute reads it to choose
         * between the list and the no-data message.
         */
        int successed = 0;
        ArrayList<ads> ads = HomeTab.this.ads; // the list made for this load

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<>();
            // args[0] is the category number as text and args[1] the sub-category name; last_id is
            // always sent as "1".
            params.put("cat", args[0]);
            params.put("sub", args[1]);
            params.put("last_id", "1");
            // Prefers the preference object shared through Util and otherwise builds one from the
            // activity; either way it replaces the fragment's own field.
            if (Util.sharedPrefernce != null) {
                sharedPrefernce = Util.sharedPrefernce;
            } else {
                sharedPrefernce = new SharedPrefernce(getActivity());
            }
            params.put("user", sharedPrefernce.user() + "");


            try {
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);


                Log.d("request data", "starting " + json + "  " + subcat);


                // successed is set before any ad is read, so it is already 1 if reading an ad
                // fails later.
                successed = json.getInt(SUCCESS);

                if (successed == 1) {
                    IDS = json.getJSONArray("ids");
                    ADS = json.getJSONArray("ads");
                    // A missing or mistyped field throws JSONException, which ends the loop and
                    // skips the UI update below. The ads read before it stay in the list, and
                    // onPostExecute still shows and caches them because successed is 1.
                    for (int i = 0; i < ADS.length(); i++) {
                        JSONObject jason = ADS.getJSONObject(i);
                        int id = jason.getInt("id");

                        String name = jason.getString("title");

                        String description = jason.getString("description");
                        String subcategory = jason.getString("sub_category");
                        String author = jason.getString("user_id");
                        String date = jason.getString("date");
                        String views = jason.getString("views");
                        String user = jason.getString("user");
                        String logo = jason.getString("pictures");
                        String images = jason.getString("pictures_dir");
                        int numberImages = jason.getInt("filescount");
                        JSONArray list = jason.getJSONArray("ilist");
                        // The category text from the server is turned into a number by
                        // Util.getCategory and stored in the ad as a string.
                        int catID = Util.getCategory(jason.getString("category"));
                        boolean like = jason.getBoolean("like");
                        // Listing ads always get the status "Active"; the like flag comes from the
                        // server.
                        ads p = new ads(id, name, description, subcategory, views, logo, images,
                                numberImages, date, author, like, "Active", catID + "", user, list);
                        ads.add(p);
                    }
                }
                if (successed == 1) {
                    try {
                        // Shows the list from the background thread via the UI thread;
                        // onPostExecute makes the same update again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ads.size() > 0) {
                                    adapter = new Home_List_ViewAdapter(ads);
                                    rv.setAdapter(adapter);
                                    rv.setVisibility(View.VISIBLE);
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    nodata.setVisibility(View.VISIBLE);

                                }
                                loader.setVisibility(View.GONE);
                                srl.setRefreshing(false);

                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
                // The success path shows the list, or the no-data text for an empty list; any
                // other outcome, including a request that threw before success was read, takes the
                // else branch.
                if (successed == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ads.size() > 0) {
                                adapter = new Home_List_ViewAdapter(ads);
                                rv.setAdapter(adapter);
                                rv.setVisibility(View.VISIBLE);
                                nodata.setVisibility(View.GONE);
                            } else {
                                nodata.setVisibility(View.VISIBLE);

                            }
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);

                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nodata.setText("No ads available in this category!");
                            nodata.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            srl.setRefreshing(false);

                        }
                    });
                }
                Log.d("cat and sub", cat + " And  " + sub);
                // cache the loaded ads for this category and sub-category; a failed load is not
                // kept, so the tab asks again next time
                if (successed == 1)
                switch (cat) {
                    // For example, cat 2 with sub 1 stores the list through Util.setSpare(ads, 1).
                    // A later HomeTab(2, 1) copies that list only if Util.spare then holds more
                    // than one entry.
                    case 1:
                        Util.setSim(ads, sub);
                        break;
                    case 2:
                        Util.setSpare(ads, sub);
                        break;
                    case 3:
                        Util.setExperts(ads, sub);
                        break;
                    case 4:
                        Util.setEvents(ads, sub);
                        break;
                    case 5:
                        Util.setBas(ads, sub);
                        break;
                    // Categories 6 and 7, and any other number, have no cache and are only logged.
                    default:
                        Log.d("Error", "cat not found");
                        break;
                }

            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }
    }

}
