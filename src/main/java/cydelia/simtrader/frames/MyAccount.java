/*
 * Shows the signed-in user's plan on an account screen and lets them cancel a subscription.
 * Creating the view starts load_packages, which posts the user id to getUserPackage.php, stores
 * the returned fields through SharedPrefernce.setUserPlans and fills the text views on the UI
 * thread; a swipe reloads it after five seconds. The unsubscribe button opens a yes/no dialog, and
 * a confirm starts the unsubscribe task. That task cancels the stored subscription through the
 * Stripe library, then posts the ids to unsubscribed.php. It reads the subscribe and customer ids
 * from the same SharedPrefernce object, and pDialog is reused for both the confirm and the
 * progress dialog.
 */
package cydelia.simtrader.frames;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.stripe.Stripe;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.APIException;
import com.stripe.exception.AuthenticationException;
import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.adapters.Home_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;
import cydelia.simtrader.tabs.Purchase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SweetAlertDialog.OnSweetClickListener {
	@Nullable
	TextView name, date, avail, unavail, status;
	RippleView purchase, unsubs;
	/**
	 * Holds the confirm dialog from show_dialog until unsubscribe's onPreExecute replaces it with
	 * the progress dialog, which the Stripe and network callbacks later dismiss.
	 */
	SweetAlertDialog pDialog;
	Home_List_ViewAdapter adapter;
	JSONParser jParser = new JSONParser();
	/**
	 * link is read by load_packages for the plan; link2 is told about a cancellation only after
	 * the Stripe call has returned without an exception.
	 */
	String link = Util.webapp + "getUserPackage.php",
			link2 = Util.webapp + "unsubscribed.php";
	private static final String SUCCESS = "success";
	ProgressBar loader;
	SwipeRefreshLayout srl;
	View setting;
	SharedPrefernce sharedPrefernce;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setting = inflater.inflate(R.layout.myaccount, container, false);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		sharedPrefernce = new SharedPrefernce(Util.getContext());
		srl = setting.findViewById(R.id.refresher);
		loader = setting.findViewById(R.id.loader);
		name = setting.findViewById(R.id.person_name);
		date = setting.findViewById(R.id.date);
		avail = setting.findViewById(R.id.person_age);
		unavail = setting.findViewById(R.id.notavail);
		status = setting.findViewById(R.id.status);
		purchase = setting.findViewById(R.id.more1);
		unsubs = setting.findViewById(R.id.more2);


		srl.setOnRefreshListener(this);
		// The first load starts at once, without the refresh delay; the loader view is hidden
		// again by whichever branch of load_packages finishes.
		new load_packages().execute();

		purchase.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				// Swaps this screen for the Purchase fragment in the activity's content_frame;
				// commit is called without addToBackStack.
				getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame,
						new Purchase()).commit();

			}
		});
		unsubs.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				// Only asks for confirmation; nothing is cancelled until the user confirms in
				// onClick.
				show_dialog(0);
			}
		});

		return setting;
	}

	public void show_dialog(int type) {

		// Builds a fresh warning dialog on each call, with this fragment as listener for both
		// buttons, so onClick receives both the No and the Yes taps; tapping outside or pressing
		// back just closes it.
		pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.WARNING_TYPE);
		pDialog.setTitleText("Are you Sure to Unsubscribe?");
		pDialog.setNutralText("No");
		pDialog.setConfirmText("Yes");
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.setNutralClickListener(this);
		pDialog.setConfirmClickListener(this);
		pDialog.setCancelable(true);

		pDialog.show();

	}

	@Override
	public void onClick(SweetAlertDialog sweetAlertDialog, View view, int which, String tag) {
		// Only which equal to 1 starts the cancellation; any other button just closes the dialog.
		// execute runs onPreExecute right away, which points pDialog at the new progress dialog,
		// so the confirm dialog must be dismissed through the parameter rather than through
		// pDialog.
		if (which == 1) {
			new unsubscribe().execute();
		}
		sweetAlertDialog.dismissWithAnimation();
	}


	@Override
	public void onRefresh() {

		// Waits five seconds before reloading, so the refresh spinner stays up at least that long;
		// the spinner is cleared by load_packages, not here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new load_packages().execute();
			}
		}, 5000);

	}

	/**
	 * Cancels the user's Stripe subscription and reports it to the server
	 */
	class unsubscribe extends AsyncTask<String, String, JSONObject> {


		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText("Unsubscribing.. Please Wait!");
			// Cancelable, so the user can close the progress dialog while the cancellation is
			// still running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {

			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// The Stripe library reads its key from this static field, so it has to be set
					// before the retrieve call.
					Stripe.apiKey = Util.secKey;

					// With no stored subscribe id, nothing is cancelled or posted.
					if (!sharedPrefernce.getSubscribeID().equalsIgnoreCase("")) {
						try {

							// Fetches the subscription by the stored id and cancels it; any Stripe
							// exception skips the server post, so the server only hears about
							// cancellations that Stripe accepted.
							com.stripe.model.Subscription sub = com.stripe.model.Subscription.retrieve(sharedPrefernce.getSubscribeID());
							sub.cancel(null);
							getActivity().runOnUiThread(new Runnable() {
								// Reports the user, customer id and subscribe id to link2; the
								// reply text is not parsed, so any response counts as success.
								public void run() {
									// Building Parameters
									AndroidNetworking.post(link2).addBodyParameter("user", "" + sharedPrefernce.user()).addBodyParameter("customer_id", sharedPrefernce.getCustomerID()).addBodyParameter("subscribe_id", sharedPrefernce.getSubscribeID()).setTag("unsubscribe").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
										@Override
										public void onResponse(String response) {
											// On any reply the button is hidden so the
											// cancellation is not offered again, the progress
											// dialog closes, and MainActivity is asked to reload
											// through ReloadMyADSList.
											Toast.makeText(getActivity(), "Unsubscribed Successfully!", Toast.LENGTH_LONG).show();
											unsubs.setVisibility(View.GONE);
											pDialog.dismissWithAnimation();
											((MainActivity) Util.getContext()).ReloadMyADSList(6, 0);
										}

										@Override
										public void onError(ANError anError) {
											// A network failure only closes the progress dialog;
											// the user gets no message and the button stays
											// visible.
											anError.printStackTrace();
											pDialog.dismissWithAnimation();
										}
									});
								}
							});
						} catch (AuthenticationException e) {
							// Each Stripe failure shows the same message and closes the progress
							// dialog, and no request is sent to link2.
							e.printStackTrace();
							Toast.makeText(getActivity(), "Any internal Error occurs, Please contact admin!", Toast.LENGTH_LONG).show();
							pDialog.dismissWithAnimation();
						} catch (InvalidRequestException e) {
							Toast.makeText(getActivity(), "Any internal Error occurs, Please contact admin!", Toast.LENGTH_LONG).show();
							pDialog.dismissWithAnimation();
							e.printStackTrace();
						} catch (APIConnectionException e) {
							Toast.makeText(getActivity(), "Any internal Error occurs, Please contact admin!", Toast.LENGTH_LONG).show();
							pDialog.dismissWithAnimation();
							e.printStackTrace();
						} catch (CardException e) {
							Toast.makeText(getActivity(), "Any internal Error occurs, Please contact admin!", Toast.LENGTH_LONG).show();
							pDialog.dismissWithAnimation();
							e.printStackTrace();
						} catch (APIException e) {
							Toast.makeText(getActivity(), "Any internal Error occurs, Please contact admin!", Toast.LENGTH_LONG).show();
							pDialog.dismissWithAnimation();
							e.printStackTrace();
						}
					}
				}
			});

			return null;
		}

		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
		}
	}

	/**
	 * Loads the user's package details and shows them
	 */
	class load_packages extends AsyncTask<String, String, JSONObject> {

		/**
		 * Written in doInBackground and read in onPostExecute; stays 0 unless the server's success
		 * field is 1, and is set back to 0 on a JSON error.
		 */
		int successed = 0;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected JSONObject doInBackground(String... args) {
			String userdata[];

			// Building Parameters
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("user", "" + sharedPrefernce.user());

			Log.d("request", "starting " + link);

			// Posting user data to script
			try {
				// Sends the user id from preferences as the only POST parameter.
				JSONObject json = jParser.makeHttpRequest(link, "POST", params);

				this.successed = json.getInt(SUCCESS);
				if (successed == 1) {
					Log.d("data", json.toString());
					// the array holds 14 slots, the last four stay empty
					userdata = new String[]{json.getString("user_pic"),
							json.getString("subscribe_id"),
							json.getString("customer_id"),
							json.getString("ads"),
							json.getString("status"),
							json.getString("plan_date"),
							json.getString("plan"),
							json.getString("unsubscribe_plan"),
							json.getString("plan_name"),
							json.getString("plan_type"),
							null, null, null, null};
					// Saved before the views are filled, so the ids are stored even when the
					// fragment has already detached.
					sharedPrefernce.setUserPlans(userdata);
					Log.d("value s or c", sharedPrefernce.getCustomerID() + "    " + sharedPrefernce.getSubscribeID());

					// Skipped when the fragment is detached, because there is no activity to post to.
					if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							loader.setVisibility(View.GONE);
							srl.setRefreshing(false);
							srl.setVisibility(View.VISIBLE);
							// Hidden first; only the paid-plan branch shows it again, so a basic
							// or blank plan never shows a status line.
							status.setVisibility(View.GONE);

							// A plan name that is neither blank nor basic (ignoring case) counts
							// as a paid plan. For example, plan_name Gold, unsubscribe_plan 0 and
							// plan_type monthly show Gold and Status: Active and keep the
							// unsubscribe button; unsubscribe_plan 1 or plan_type daily hides the
							// button.
							if (!userdata[8].equalsIgnoreCase("") && !userdata[8].equalsIgnoreCase("basic")) {
								name.setText("" + userdata[8]);
								avail.setText("Ads Available: " + userdata[3]);
								// The all-zero date string from the server is shown as no date.
								if (userdata[5].equalsIgnoreCase("0000-00-00")) {
									date.setText("Date: Not Available");
								} else
									date.setText("Date: " + userdata[5]);
								status.setVisibility(View.VISIBLE);
								if (userdata[9].equalsIgnoreCase("daily") || userdata[7].equalsIgnoreCase("1")) {
									unsubs.setVisibility(View.GONE);
								}
								if (userdata[7].equalsIgnoreCase("0"))
									status.setText("Status: Active");
								else
									status.setText("Status: Unsubscribed");
							} else
								// set basic membership information
							{

								// For basic or blank plans, the ads count decides the view: 0
								// leaves only the not-available text, while any other count, such
								// as 3, shows Single Ads Plan with Ads Available: 3.
								if (userdata[3].equalsIgnoreCase("0")) {
									unavail.setVisibility(View.VISIBLE);
									name.setVisibility(View.GONE);
									date.setVisibility(View.GONE);
									avail.setVisibility(View.GONE);
									unsubs.setVisibility(View.GONE);

								} else {
									name.setText("Single Ads Plan");
									avail.setText("Ads Available: " + userdata[3]);
									date.setText("Date: Not Available");
									unsubs.setVisibility(View.GONE);
								}
							}
						}
					});

				}
			} catch (JSONException e) {
				Log.d("Error", e.toString());
				this.successed = 0; // nothing shown: onPostExecute tells it
			}

			return null;
		}

		protected void onPostExecute(JSONObject json) {


			try {
				// On success the UI runnable has already hidden the loader and the spinner, so
				// this only handles failure; any exception here, for instance from building the
				// toast without an activity, is logged.
				if (successed != 1) {
					loader.setVisibility(View.GONE);
					srl.setRefreshing(false);
					Toast.makeText(getActivity(), "Something went wrong. Please try again later!", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Log.d("Error", e.toString());
			}
		}
	}
}
