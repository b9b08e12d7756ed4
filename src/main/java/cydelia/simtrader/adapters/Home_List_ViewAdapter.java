/*
 * Lists ads as cards with a thumbnail and a star for the favourite state. Tapping the card stores
 * the ad through Util.setReadmore and opens Read_more. Tapping the star flips the ad's liked flag
 * and icon at once, then calls like, which posts the change to favourites.php. If the request
 * fails, the flag of every ad with that id is set back and all rows are redrawn.
 */
package cydelia.simtrader.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.Read_more;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.ads;

import java.util.List;

import org.json.JSONObject;

public class Home_List_ViewAdapter extends RecyclerView.Adapter<Home_List_ViewAdapter.PersonViewHolder> {

    List<ads> ads;
    private static final String SUCCESS = "success";
    SharedPrefernce sharedPrefernce;

    /**
     * Endpoint for adding or removing a favourite, built from Util.webapp when the adapter is
     * created.
     */
    String link=Util.webapp+"favourites.php";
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


        /**
         * The stored preferences supply the user value sent with every favourite request.
         */
        public Home_List_ViewAdapter(List<ads> ads){
        this.ads = ads;
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder( final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int counter) {
        personViewHolder.title.setText(ads.get(counter).name);
        personViewHolder.subcat.setText(ads.get(counter).subcategory);
        personViewHolder.author.setText(ads.get(counter).author);
        personViewHolder.date.setText(ads.get(counter).date);
        // The thumbnail URL has the same form as in the favourites list, with ic_st as both
        // placeholder and error image.
        Picasso.with(Util.getContext()).load(Util.website + "/images/img/" +ads.get(counter).logo+ "/thumb_0.png")
                .error(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .placeholder(Util.getContext().getResources().getDrawable(R.drawable.ic_st))
                .into(personViewHolder.logo);

        // Only the ad is handed over through Util; Util.category is not set here.
        personViewHolder.personPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //setting data
                Util.setReadmore(ads.get(counter));
                Util.getContext().startActivity(new Intent(Util.getContext(), Read_more.class));
            }
        });

        // The icon follows the ad's liked flag on every bind: a filled star tinted with the accent
        // colour, or an outline.
        if(ads.get(counter).liked){
            Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));

            personViewHolder.bookmarks.setImageDrawable(mDrawable);
        }else {

            personViewHolder.bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star_outline));
        }
        personViewHolder.bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The liked flag and the icon flip before the request is sent. A failed
                // request turns them back.
                String cat=ads.get(counter).category;

                personViewHolder.bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star));

                if(!ads.get(counter).liked){
                    Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));

                    personViewHolder.bookmarks.setImageDrawable(mDrawable);
                    ads.get(counter).liked=true;
                    like(cat,ads.get(counter).id,1);
                }else {
                    personViewHolder.bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star_outline));
                    ads.get(counter).liked=false;
                    like(cat,ads.get(counter).id,0);
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * op 1 adds the favourite and 0 removes it. cat receives the category name text, for example
     * "Events", not the numeric code that removeFav.php gets.
     */
    public void like(String cat, int aid, int op){

        // Posts the user, the category text, the ad id as "aid" and the operation as "op".
        AndroidNetworking.post(link)
                .addBodyParameter("user",sharedPrefernce.user())
                .addBodyParameter("cat", ""+cat)
                .addBodyParameter("aid", ""+aid)
                .addBodyParameter("op", ""+op)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // The response body is not read; an error turns the ad's star back.
                    @Override
                    public void onResponse(JSONObject response) {

        }

        @Override
        public void onError(ANError anError) {
        anError.printStackTrace();
        // The flag is reset for every ad whose id matches aid, not by position, so the reset still
        // works if the row has moved. A failed add (op 1) sets liked back to false, and a failed
        // remove (op 0) sets it back to true.
        for (ads ad : ads) if (ad.id == aid) ad.liked = op == 0;
        // Redraws all rows, since the holder that showed this ad may now hold another.
        notifyDataSetChanged();
        }
        });


    }

}
