/*
 * Lists the quotes the user has requested in a RecyclerView with pull-to-refresh. Each load posts
 * the user id to getQuotes.php, turns every entry of the returned ads array into a Person and
 * hands the list to Quote_List_ViewAdapter. onRefresh swaps in a new empty list before starting a
 * task, and each load_orders task keeps the list that was current when it was created. A reply
 * without success 1 shows the no-quote text instead of the list.
 */
package cydelia.simtrader.frames;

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
import cydelia.simtrader.adapters.Person;
import cydelia.simtrader.adapters.Quote_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQutes extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	RecyclerView rv;
	Quote_List_ViewAdapter adapter;
	ProgressBar loader;
	SwipeRefreshLayout srl;
	TextView nodata;

	JSONParser jParser = new JSONParser();
	String link = Util.webapp + "getQuotes.php";
	private static final String SUCCESS = "success";
	JSONArray IDS;
	ArrayList<Person> persons;
	SharedPrefernce sharedPrefernce;

	/**
	 * Replaced in onCreateView and onRefresh before every load, so each task fills a list of its
	 * own instead of appending to the previous one.
	 */
	ArrayList<Person> ads = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View lv = inflater.inflate(R.layout.adslist, container, false);
		rv = lv.findViewById(R.id.rv);
		loader = lv.findViewById(R.id.loader);
		srl = lv.findViewById(R.id.refresher);

		ads = new ArrayList<>();
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		rv.setLayoutManager(llm);


		srl.setOnRefreshListener(this);
		nodata = lv.findViewById(R.id.nodata);
		// Set here and again in the failure branch, so an empty list and a failed load show the
		// same text.
		nodata.setText("No Quote Requested Yet!");
		sharedPrefernce = new SharedPrefernce(Util.getContext());

		new load_orders().execute();

		return lv;
	}


	private void initializeData() {
		persons = new ArrayList<>();

	}

	@Override
	public void onRefresh() {
		// Reloads at once with no delay; without the new list, the task would add the same quotes
		// again after the old ones.
		ads = new ArrayList<>();
		new load_orders().execute();
	}


	/**
	 * Loads the quotes off the UI thread and renders them; successed and the captured list carry
	 * the result from doInBackground to onPostExecute.
	 */
	class load_orders extends AsyncTask<String, String, JSONObject> {
		int successed = 0;
		ArrayList<Person> ads = MyQutes.this.ads; // the list made for this load

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected JSONObject doInBackground(String... args) {
			// Building Parameters
			HashMap<String, String> params = new HashMap<>();

			params.put("user", "" + sharedPrefernce.user());
			String name, date, main, cno;
			try {
				JSONObject json = jParser.makeHttpRequest(link, "POST", params);
				Log.d("request", "starting " + link + "   " + json);

				// If a JSONException comes after this line, for instance from an entry lacking
				// cno, successed stays 1 and the entries read before it are still shown: with
				// three entries and the third broken, two appear.
				this.successed = json.getInt(SUCCESS);

				if (successed == 1) {
					IDS = json.getJSONArray("ads");
					for (int i = 0; i < IDS.length(); i++) {
						JSONObject ad = IDS.getJSONObject(i);
						// geting post details form post array of json

						int id = ad.getInt("id");
						name = ad.getString("name");
						date = ad.getString("date");
						main = ad.getString("main");
						cno = ad.getString("cno");

						// The third argument is always 1, cno goes fourth and main sixth; the last
						// three are blank for quotes.
						ads.add(new Person(name, date, 1, cno, id, main, "", "", ""));
					}
				}


				// Skipped when the fragment is detached, because there is no activity to post to.
				if (successed == 1 && getActivity() != null) {
					// Renders as soon as parsing ends; onPostExecute repeats the same rendering
					// afterwards, so the adapter is built twice for one successful load.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// An empty array still counts as success and shows the no-quote text
							// instead of the list.
							if (ads.size() > 0) {
								adapter = new Quote_List_ViewAdapter(ads);
								rv.setAdapter(adapter);
								rv.setVisibility(View.VISIBLE);
								nodata.setVisibility(View.GONE);
							} else {
								nodata.setVisibility(View.VISIBLE);
								rv.setVisibility(View.GONE);
							}
							loader.setVisibility(View.GONE);
							srl.setRefreshing(false);
						}
					});
				}
			} catch (JSONException e) {
				Log.d("Error", e.toString());
			}
			return null;
		}

		protected void onPostExecute(JSONObject json) {
			try {
				if (successed == 1) {
					// onPostExecute already runs on the UI thread, so runOnUiThread executes the
					// action immediately; if the fragment is detached, getActivity is null and the
					// catch logs the exception.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (ads.size() > 0) {
								adapter = new Quote_List_ViewAdapter(ads);
								rv.setAdapter(adapter);
								rv.setVisibility(View.VISIBLE);
								nodata.setVisibility(View.GONE);
							} else {
								nodata.setVisibility(View.VISIBLE);
								rv.setVisibility(View.GONE);
							}
							loader.setVisibility(View.GONE);
							srl.setRefreshing(false);
						}
					});
				} else {
					// Reached when success is not 1, or when a JSON error came before success was
					// read.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							nodata.setText("No Quote Requested Yet!");
							nodata.setVisibility(View.VISIBLE);
							loader.setVisibility(View.GONE);
							srl.setRefreshing(false);
						}
					});
				}

			} catch (Exception e) {
				Log.d("Error", e.toString());
			}
		}
	}

}
