/*
 * Supplies the entries of the account menu: eight icons and titles kept in two arrays matched by
 * index. getView inflates or reuses an entry view, fills it for its position and tints the icon
 * with the accent colour. Tapping an entry sets the action bar title and swaps the matching
 * fragment into content_frame, adding the change to the back stack. The constructor's context must
 * be a MainActivity, because taps cast it to one.
 */
package cydelia.simtrader.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.MSubs;
import cydelia.simtrader.frames.MyAccount;
import cydelia.simtrader.frames.MyQutes;
import cydelia.simtrader.frames.OrderHistory;
import cydelia.simtrader.frames.Settings;
import cydelia.simtrader.frames.editProfile;
import cydelia.simtrader.tabs.Favourite;
import cydelia.simtrader.tabs.MyAds;

/**
 * Plain adapter-view adapter; getView reuses convertView when it is given one.
 */
public class MySimAdaptor extends BaseAdapter {
    /**
     * Used for inflating, for resources, and as the MainActivity that taps cast it to.
     */
    private Context mContext;

    public MySimAdaptor(Context c){
        mContext = c;
    }

    public int getCount() {
        // The count comes from the icon array, so name must have at least as many entries.
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        // Returns the boxed drawable resource id for the position.
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every entry reports id 0.
        return 0;
    }

    /**
     * Index order is menu order and must match name and the switch cases 0 to 7.
     */
    public Integer[] mThumbIds = {
            R.drawable.ic_account_circle_white_48dp,
            R.drawable.ic_briefcase,
            R.drawable.ic_toggle_star,
            R.drawable.ic_editor_mode_edit,
            R.drawable.ic_action_history,
            R.drawable.ic_action_subscription,
            R.drawable.ic_editor_format_quote,
            R.drawable.ic_action_settings


    };
    /**
     * Titles for the same indexes; a tap also puts the title in the action bar.
     */
    public String[] name = {
            "My Account",
            "My Ads",
            "My Favourites",
            "Edit Profile",
            "Order History",
            "Mail Subscription",
            "My Quotes",
            "Settings"
    };

    // inflate a menu entry and open its screen when it is clicked
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li=(LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View grid;

        if (convertView == null) {

            // Inflated with no parent; the adapter view adds it itself.
            grid=li.inflate(R.layout.my_simtrader_view,null);

        } else {
            grid = convertView;
        }
        // a recycled entry shows this position's name and icon too
        TextView text=(TextView) grid.findViewById(R.id.name);
        ImageView logo=(ImageView) grid.findViewById(R.id.logo);


        text.setText(name[position]);
        // MULTIPLY multiplies the icon's colours by colorAccent, so white parts take the accent
        // colour and transparent parts stay clear.
        Drawable mDrawable = mContext.getResources().getDrawable(mThumbIds[position]);
        mDrawable.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        logo.setImageDrawable(mDrawable);

        // Each call sets a fresh listener, replacing any left on a reused view, and captures this
        // call's position.
        grid.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ((MainActivity)mContext).getSupportActionBar().setTitle(name[position]);

                // Cases follow the array order. Each one replaces content_frame and adds the
                // change to the back stack under the name "10", so Back returns to the menu. Any
                // other position only changes the title.
                switch (position){
                    case 0:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new MyAccount())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 1:
                        // Only My Ads and My Favourites call Util.setTabs(4) before their fragment
                        // is shown.
                        Util.setTabs(4);
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new MyAds())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 2:
                        Util.setTabs(4);
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new Favourite())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 3:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new editProfile())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 4:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new OrderHistory())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 5:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new MSubs())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 6:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new MyQutes())
                                .addToBackStack("10")
                                .commit();
                        break;

                    case 7:
                        ((MainActivity)mContext).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new Settings())
                                .addToBackStack("10")
                                .commit();
                        break;

                }
            }
        });
        return grid;
    }

    /**
     * Holds the lr, person_name and imageView views of one item; getView looks its views up
     * directly.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        TextView personName;
        ImageView logo;
        LinearLayout lr;

        PersonViewHolder(View itemView) {
            super(itemView);
            lr = (LinearLayout) itemView.findViewById(R.id.lr);
            personName = (TextView) itemView.findViewById(R.id.person_name);
            logo = (ImageView) itemView.findViewById(R.id.imageView);

        }
    }

}
