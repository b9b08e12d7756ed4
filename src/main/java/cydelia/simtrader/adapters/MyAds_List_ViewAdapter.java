/*
 * Lists the user's own ads in a RecyclerView and lets each card open, edit, delete or activate its
 * ad. onBindViewHolder fills a card and wires its tap targets. These lead to callActivate, which
 * fetches a displayed plan and opens the cart, or to callAdActivate, which posts a purchase for
 * the ad, or to show_delete_dialog and then the delete_ad background task. The flows share the
 * mutable fields pDialog, cat, deleteID and plan, so each new dialog or request overwrites what an
 * earlier one left. Successful activation and every finished delete end by asking MainActivity to
 * reload the list, so Util.getContext() must be a MainActivity.
 */
package cydelia.simtrader.adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.Cart;
import cydelia.simtrader.activities.EditStep1;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.Read_more;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.ads;
import cydelia.simtrader.data.plans;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener of the delete confirmation dialog; see onClick.
 */
public class MyAds_List_ViewAdapter extends RecyclerView.Adapter<MyAds_List_ViewAdapter.PersonViewHolder> implements SweetAlertDialog.OnSweetClickListener{

    /**
     * Read by position at bind time and again when a click fires, so a position must still be
     * valid when its listener runs.
     */
    final List<ads> ads;
    /**
     * Supplies the user id sent with each request and the stored "ads" count that decides between
     * buying a plan and activating directly.
     */
    SharedPrefernce sharedPrefernce;


    public MyAds_List_ViewAdapter(List<ads> ads) {
        this.ads = ads;

        // Uses the app-wide context from Util, not one passed in.
        sharedPrefernce=new SharedPrefernce(Util.getContext());

    }

    @Override

    public int getItemCount() {
        return ads.size();
    }

    @Override

    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false; the RecyclerView attaches the card itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override

    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {
        personViewHolder.title.setText(ads.get(i).name);
        // Shows subcategory then category in parentheses, e.g. a Spare Parts ad reads
        // "<subcategory>(Spare Parts)".
        personViewHolder.subcat.setText(ads.get(i).subcategory + "(" + ads.get(i).category + ")");
        // The author view is reused for the view count, e.g. 12 gives "12 view(s)".
        personViewHolder.author.setText(ads.get(i).views + " view(s)");
        personViewHolder.date.setText(ads.get(i).date);

        // The thumbnail path is built from the ad's logo field; the ic_st drawable shows while
        // loading and stays if the load fails.
        Picasso.with(Util.getContext()).load(Util.website + "/images/img/" + ads.get(i).logo + "/thumb_0.png")
                .error(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .placeholder(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .into(personViewHolder.logo);

        // The action buttons are always shown in this list.
        personViewHolder.buttons.setVisibility(View.VISIBLE);

        // Each listener captures the position i and looks the ad up only when tapped.
        personViewHolder.personPhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Read_more gets the ad through Util's static state, along with Util.category set
                // below.
                Util.setReadmore(ads.get(i));
                cat = ads.get(i).category;
                // Maps the category name, ignoring case, to 1 through 5; any other name leaves 0,
                // e.g. "events" gives 4.
                int catID = 0;
                if (cat.equalsIgnoreCase("Simulators For Sale")) {
                    catID = 1;
                } else if (cat.equalsIgnoreCase("Spare Parts")) {
                    catID = 2;
                } else if (cat.equalsIgnoreCase("Industry Experts")) {
                    catID = 3;
                } else if (cat.equalsIgnoreCase("Events")) {
                    catID = 4;
                } else if (cat.equalsIgnoreCase("Book A Sim")) {
                    catID = 5;
                }
                // Stored as text, e.g. "4" for Events.
                Util.category=""+catID;
                Log.d("Cat",""+catID);
                Util.getContext().startActivity(new Intent(Util.getContext(), Read_more.class));


            }
        });

        // op2 is the delete action.
        personViewHolder.op2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Briefly holds the row index; show_delete_dialog then replaces it with the ad id.
                // cat is kept so delete_ad can map it to a number.
                deleteID=i;
                cat = ads.get(i).category;
                show_delete_dialog(ads.get(i).id);
            }
        });
        // op1 either edits or activates, depending on the label bound further down.
        personViewHolder.op1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Only Active ads get the "Edit" label, so only they open the editor.
                if(personViewHolder.activate.getText().toString().equalsIgnoreCase("edit")) {
                    // EditStep1 takes the ad from Util.editad.
                    Util.editad=ads.get(i);
                    Util.getContext().startActivity(new Intent(Util.getContext(), EditStep1.class));

                }
                else{
                    // A stored count of zero or less means no ad allowance is left, so the user is
                    // sent to buy a plan instead of activating directly.
                    int adsCount=sharedPrefernce.getUserDataInt("ads");
                    if(adsCount<=0){

                        pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("You have to purchase to activate ad?");
                        // The neutral "Purchase Now" button starts the plan lookup; the confirm
                        // button, labelled Cancel, only closes the dialog.
                        pDialog.setNutralText("Purchase Now");
                        pDialog.setConfirmText("Cancel");
                        pDialog.setCanceledOnTouchOutside(true);
                        pDialog.setNutralClickListener( new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog,View view,int which,String text) {
                                sweetAlertDialog.dismissWithAnimation();
                                // Passes the row position, not the ad id; callActivate looks the
                                // ad up itself.
                                callActivate(i);
                            }
                        });
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog,View view,int which,String text) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.setCancelable(true);
                        pDialog.show();

                    }
                    else{
                        pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText("Are you sure to Activate?");
                        pDialog.setConfirmText("Yes");
                        pDialog.setCancelText("Cancel");
                        pDialog.setCanceledOnTouchOutside(true);

                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog,View view,int which,String text) {
                                sweetAlertDialog.dismissWithAnimation();
                                // With allowance left, a confirmed activation posts the purchase
                                // for this ad straight away.
                                callAdActivate(i);
                            }
                        });
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog,View view,int which,String text) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.setCancelable(true);
                        pDialog.show();

                    }

                }
            }
        });

        // The bookmark icon is hidden and the status text is shown instead.
        personViewHolder.bookmarks.setVisibility(View.GONE);
        personViewHolder.status.setVisibility(View.VISIBLE);
        personViewHolder.status.setText(ads.get(i).status);
        personViewHolder.activate.setText("Activate"); // a recycled row may have said Edit

        // "Active" turns green and gets Edit; "expired" turns pink; any other status turns orange
        // and keeps Activate.
        if(ads.get(i).status.equalsIgnoreCase("Active")) {
            personViewHolder.status.setTextColor(Util.getContext().getResources().getColor(R.color.green));
            personViewHolder.activate.setText("Edit");
        }
        else if(ads.get(i).status.equalsIgnoreCase("expired")) {
            personViewHolder.status.setTextColor(Util.getContext().getResources().getColor(R.color.pink));
        }
        else{
            personViewHolder.status.setTextColor(Util.getContext().getResources().getColor(R.color.orange));
        }


    }

    /**
     * Shows a blocking progress dialog and posts to getPlans.php. When success is 1, it opens Cart
     * with a plan whose display field is "1", plus the ad id and a category number for the ad at
     * counter.
     */
    private void callActivate(final int counter) {

        pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Loading..Please Wait!");
        // Not cancelable, so it closes only through the dismiss calls in onResponse and onError.
        pDialog.setCancelable(false);
        pDialog.show();

        AndroidNetworking.post(singlePlanLink)
                .setTag("Single Plan Loading")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing success key throws to the outer catch, which only logs;
                            // the dialog is still dismissed afterwards.
                            int success=response.getInt(SUCCESS);
                            if(success==1){
                                try {
                                    JSONArray plans = response.getJSONArray("plan");

                                    // Each plan with display "1" overwrites the field, so the last
                                    // such entry in the array wins.
                                    for (int i = 0; i < plans.length(); i++) {
                                        JSONObject p = plans.getJSONObject(i);

                                        if(p.getString("display").equalsIgnoreCase("1")) {
                                            plan = new plans(
                                                    p.getInt("id"),
                                                    p.getString("name"),
                                                    p.getString("plan_type"),
                                                    p.getString("description"),
                                                    p.getDouble("plan_price"),
                                                    p.getInt("discount"));

                                        }

                                    }
                                    // While plan is still null, this throws into the inner catch,
                                    // which shows InternalError instead of opening the cart.
                                    if(plan==null) throw new JSONException("No plan is on display");

                                    Intent act=new Intent(Util.getContext(),Cart.class);
                                    act.putExtra("id",plan.plan_id);
                                    act.putExtra("name",plan.name);
                                    act.putExtra("price",plan.price);
                                    act.putExtra("ad_id",ads.get(counter).id);

                                    Util.setReadmore(ads.get(counter));
                                    cat = ads.get(counter).category;

                                    // The number comes from Util.getCategory, where its meaning is
                                    // defined.
                                    int catID = Util.getCategory(cat);

                                    act.putExtra("category",catID);
                                    // "Daily" plans reach the cart labelled "Ad Package"; any
                                    // other type is passed unchanged.
                                    if(plan.type.equalsIgnoreCase("Daily"))
                                        act.putExtra("type","Ad Package");
                                    else
                                        act.putExtra("type",plan.type);

                                    Util.getContext().startActivity(act);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Util.getContext(),R.string.InternalError,Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after either catch, so the progress dialog closes on every
                        // response.
                        pDialog.dismissWithAnimation();
                    }
                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        pDialog.dismissWithAnimation();
                    }
                });

    }
    /**
     * Activates the ad at counter without the cart. It posts to purchase.php with the user, a
     * fixed plan_id "1", zero customer, subscribe and discount values, the ad id and its category
     * number.
     */
    private void callAdActivate(final int counter) {

        pDialog = new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Activating... Please wait!");
        pDialog.setCancelable(false);
        pDialog.show();

        // Also updates the shared cat field.
        cat=ads.get(counter).category;

        int catID = Util.getCategory(cat);

        AndroidNetworking.post(Util.webapp+"purchase.php")
                .addBodyParameter("user", sharedPrefernce.user())
                .addBodyParameter("plan_id", "1")
                .addBodyParameter("customer_id", "0")
                .addBodyParameter("subscribe_id", "0")
                .addBodyParameter("discount", "0")
                .addBodyParameter("ad_id", ""+ads.get(counter).id)
                .addBodyParameter("category", ""+catID)
                .setTag("Activating Ad")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes whatever the body holds.
                        pDialog.dismissWithAnimation();
                        try {
                            // the server answers success 1 only when it activated the ad
                            if(new JSONObject(response).getInt(SUCCESS)==1) {
                                Toast.makeText(Util.getContext(),"Ad Activated Successfully.",Toast.LENGTH_LONG).show();
                                ((MainActivity)Util.getContext()).ReloadMyADSList(1,2);
                                // Skips the error toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when success is not 1 or the body is not JSON with a success
                        // key.
                        Toast.makeText(Util.getContext(),R.string.InternalError,Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        // Covers network and HTTP failures.
                        Toast.makeText(Util.getContext(),R.string.InternalError,Toast.LENGTH_LONG).show();
                        pDialog.dismissWithAnimation();
                    }
                });

    }



    /**
     * Looks up each view of one ad card once, when the card is created.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;
        TextView subcat;
        TextView author;
        TextView date;
        ImageView logo;
        RelativeLayout personPhoto;
        ImageView bookmarks;
        RelativeLayout buttons;
        RippleView op1,op2;
        TextView status;
        TextView activate;


        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.title);
            subcat = (TextView) itemView.findViewById(R.id.subcat);
            author = (TextView) itemView.findViewById(R.id.author);
            date = (TextView) itemView.findViewById(R.id.date);
            // The logo sits in imageView4; backimage is the area that opens the ad.
            logo = (ImageView) itemView.findViewById(R.id.imageView4);
            personPhoto = (RelativeLayout) itemView.findViewById(R.id.backimage);
            bookmarks = (ImageView) itemView.findViewById(R.id.bookmarks);
            buttons = (RelativeLayout) itemView.findViewById(R.id.OPbuttons);
            // more1 is edit/activate and more2 is delete.
            op1 = (RippleView) itemView.findViewById(R.id.more1);
            op2 = (RippleView) itemView.findViewById(R.id.more2);
            status = (TextView) itemView.findViewById(R.id.status);
            // Its text decides which branch op1 takes.
            activate = (TextView) itemView.findViewById(R.id.activate);
        }
    }

    /**
     * Set to the row index on a delete tap and then to the ad id by show_delete_dialog; delete_ad
     * sends it as "id".
     */
    public int deleteID=0;
    /**
     * Category name of the last ad acted on; delete_ad reads it on its background thread.
     */
    public String cat="";

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * One field serves every dialog. Each new dialog replaces it, and later callbacks dismiss
     * whichever dialog it holds at that moment.
     */
    SweetAlertDialog pDialog;
    /**
     * Delete endpoint, called through JSONParser in delete_ad.
     */
    String link=Util.webapp+"deleteMyAd.php";
    String singlePlanLink=Util.webapp+"getPlans.php";

    /**
     * Makes a blocking HTTP call, so it is used only inside doInBackground.
     */
    JSONParser jParser= new JSONParser();
    private static final String SUCCESS = "success";
    /**
     * Set by callActivate and kept between calls.
     */
    plans plan;

    /**
     * The parameter is the ad id, which is stored in deleteID for delete_ad.
     */
    public void show_delete_dialog(int i){
        deleteID=i;

        pDialog=new SweetAlertDialog(Util.getContext(),SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Confirm To Delete This Ad?");
        pDialog.setNutralText("Cancel");
        pDialog.setConfirmText("Delete");
        pDialog.setCanceledOnTouchOutside(true);

        // Both buttons go to onClick below, which tells them apart by which.
        pDialog.setNutralClickListener(this);
        pDialog.setConfirmClickListener(this);
        pDialog.setCancelable(true);

        pDialog.show();




    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog,View view,int which,String text) {
        sweetAlertDialog.dismissWithAnimation();
        // Only which equal to 1 starts deletion; any other value just closes the dialog.
        if(which==1){
            new delete_ad().execute();
        }
    }

    /**
     * Deletes ad deleteID of category cat off the main thread and leaves the outcome in successed
     * for onPostExecute.
     */
    class delete_ad extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays 0 unless the server replies with success 1.
         */
        int successed=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog=new SweetAlertDialog(Util.getContext(),SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Deleting..Please Wait!");
            // Cancelable, but closing it does not stop the task.
            pDialog.setCancelable(true);

            pDialog.show();


        }
        protected JSONObject doInBackground(String... args) {

            // Same name-to-number mapping as the card tap; unknown names send 0.
            int catID = 0;
            if (cat.equalsIgnoreCase("Simulators For Sale")) {
                catID = 1;
            } else if (cat.equalsIgnoreCase("Spare Parts")) {
                catID = 2;
            } else if (cat.equalsIgnoreCase("Industry Experts")) {
                catID = 3;
            } else if (cat.equalsIgnoreCase("Events")) {
                catID = 4;
            } else if (cat.equalsIgnoreCase("Book A Sim")) {
                catID = 5;
            }

            HashMap<String,String> params=new HashMap<>();
            params.put("user",""+ sharedPrefernce.user());
            params.put("id",""+ deleteID);
            params.put("cat",""+ catID);


            Log.d("request", "starting "+ deleteID);
            // Blocking request, which is why it runs in doInBackground.
            JSONObject json = jParser.makeHttpRequest(link,
                    "POST", params);


            // A null reply or a missing success key lands in the catch and leaves successed at 0.
            try {
                successed = json.getInt(SUCCESS);
            }catch (Exception e){
                Log.d("All loaded data", e.toString());
            }
            // The outcome travels through successed, not the return value, so onPostExecute
            // ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            pDialog.dismiss();
            // The second argument is 1 after a successful delete and 0 otherwise; the first is 1
            // either way. MainActivity defines what they mean.
            if(successed==1){
                ((MainActivity)Util.getContext()).ReloadMyADSList(1,1);
            }
            else{
                ((MainActivity)Util.getContext()).ReloadMyADSList(1,0);
            }
        }
    }
}
