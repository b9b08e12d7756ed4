/*
 * Lists the user's favourite ads, each with a pink bin icon. Tapping the card opens Read_more;
 * tapping the bin removes the favourite through removeFav.php. The tap handlers pass the ad id and
 * category name to the remove_fav task through the deleteID and cat fields, set just before
 * execute. The task shows a blocking progress dialog and posts the request. It then asks
 * MainActivity to reload the list with a flag for success or failure; the adapter never removes
 * the row itself.
 */
package cydelia.simtrader.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.Read_more;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.ads;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Fav_List_ViewAdapter extends RecyclerView.Adapter<Fav_List_ViewAdapter.PersonViewHolder> {
    List<ads> ads;
    /**
     * Endpoint for removing a favourite, built from Util.webapp when the adapter is created.
     */
    String link= Util.webapp + "removeFav.php";


    private static final String SUCCESS = "success";
    SharedPrefernce sharedPrefernce;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each removal holds one dialog for
     * its lifetime.
     */
    SweetAlertDialog pDialog;
    JSONParser jParser = new JSONParser();

    /**
     * deleteID and cat are the hand-off from a bin tap to remove_fav. They are written on the UI
     * thread and read in doInBackground, and each later tap overwrites them.
     */
    public int deleteID = 0;
    public String cat="";

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;
        TextView subcat;
        TextView author;
        TextView date;
        ImageView logo;
        RelativeLayout personPhoto;
        ImageView bookmarks;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            title = (TextView)itemView.findViewById(R.id.title);
            subcat = (TextView)itemView.findViewById(R.id.subcat);
            author = (TextView)itemView.findViewById(R.id.author);
            date = (TextView)itemView.findViewById(R.id.date);
            logo = (ImageView)itemView.findViewById(R.id.imageView4);
            personPhoto =(RelativeLayout) itemView.findViewById(R.id.backimage);
            bookmarks=(ImageView)itemView.findViewById(R.id.bookmarks);
        }
    }




    public Fav_List_ViewAdapter(List<ads> ads){
        this.ads = ads;
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int counter) {
        personViewHolder.title.setText(ads.get(counter).name);
        personViewHolder.subcat.setText(ads.get(counter).subcategory);
        personViewHolder.author.setText(ads.get(counter).author);
        personViewHolder.date.setText(ads.get(counter).date);


        // The bin icon is loaded and tinted pink with MULTIPLY on every bind.
        Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_bin);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.MULTIPLY));

        personViewHolder.bookmarks.setImageDrawable(mDrawable);
        personViewHolder.bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteID=ads.get(counter).id;
                cat=ads.get(counter).category;
                Log.d("execute","1111");
                new remove_fav().execute();

            }
        });

        // For a logo value L the URL is Util.website + "/images/img/L/thumb_0.png". ic_st is shown
        // while loading and when the load fails.
        Picasso.with(Util.getContext()).load(Util.website + "/images/img/" +ads.get(counter).logo+ "/thumb_0.png")
                .error(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .placeholder(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .into(personViewHolder.logo);

        // Before Read_more starts, the chosen ad is stored through Util.setReadmore and
        // Util.category is set to a numeric code as text. The match ignores case: "Spare Parts"
        // gives "2", and any name outside the five listed gives "0".
        personViewHolder.personPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.setReadmore(ads.get(counter));
                cat=ads.get(counter).category;
                int cate=0;
                if(cat.equalsIgnoreCase("Simulators For Sale")){
                    cate=1;
                }else if(cat.equalsIgnoreCase("Spare Parts")){
                    cate=2;
                }else if(cat.equalsIgnoreCase("Industry Experts")){
                    cate=3;
                }else if(cat.equalsIgnoreCase("Events")){
                    cate=4;
                }else if(cat.equalsIgnoreCase("Book A Sim")){
                    cate=5;
                }

                Util.category=""+cate;
                Log.d("cat ",cate+"  "+cat);

                Util.getContext().startActivity(new Intent(Util.getContext(), Read_more.class));
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * Runs one removal: the dialog on the UI thread, the blocking request in the background, then
     * the reload through MainActivity.
     */
    class remove_fav extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays 0 unless the reply holds "success", so any failure reaches the failure branch of
         * onPostExecute.
         */
        int successed=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(Util.getContext(),SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Removing..Please Wait!");

            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            // Uses the same name-to-code mapping as the card tap. Both must change together so the
            // server and Read_more see the same codes.
            int catID=0;
            if(cat.equalsIgnoreCase("Simulators For Sale")){
                catID=1;
            }else if(cat.equalsIgnoreCase("Spare Parts")){
                catID=2;
            }else if(cat.equalsIgnoreCase("Industry Experts")){
                catID=3;
            }else if(cat.equalsIgnoreCase("Events")){
                catID=4;
            }else if(cat.equalsIgnoreCase("Book A Sim")){
                catID=5;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("user", "" + sharedPrefernce.user());
            params.put("id", "" + deleteID);
            params.put("cat",""+catID);
            Log.d("request","starting "+deleteID);


            // Any failure reading "success", including a null reply, is caught below and leaves
            // successed at 0.
            JSONObject json = jParser.makeHttpRequest(link,
                    "POST", params);

            try {
                successed = json.getInt(SUCCESS);


            } catch (Exception e) {
                Log.d("All loaded data", e.toString());
            }
            // The result travels in the successed field, not in the return value.
            return null;
        }

        /**
         * Runs on the UI thread. The cast needs Util.getContext() to be a MainActivity, or it
         * throws ClassCastException. The second argument is 1 on success and 0 otherwise.
         */
        protected void onPostExecute(JSONObject json) {
            pDialog.dismissWithAnimation();
            if (successed == 1) {
                ((MainActivity) Util.getContext()).ReloadMyADSList(2,1);

            } else {
                ((MainActivity) Util.getContext()).ReloadMyADSList(2,0);

            }

        }

    }


}
