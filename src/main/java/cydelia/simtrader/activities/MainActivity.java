package cydelia.simtrader.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.Blog;
import cydelia.simtrader.frames.Home;
import cydelia.simtrader.frames.MyAccount;
import cydelia.simtrader.frames.MyQutes;
import cydelia.simtrader.frames.MySimtrader;
import cydelia.simtrader.frames.OrderHistory;
import cydelia.simtrader.frames.PostNewAd;
import cydelia.simtrader.frames.SupportChat;
import cydelia.simtrader.helper.pophelper;
import cydelia.simtrader.tabs.Favourite;
import cydelia.simtrader.tabs.MyAds;

/**
 * The hub. Every screen goes in content_frame; the navigation drawer leads to the home listing,
 * the category chooser, search, posting an ad, the blog, My SimTrader and support. It publishes
 * itself as Util.getContext() and puts a list back when its data changed (MyAds.Callbacks).
 */
public class MainActivity extends AppCompatActivity implements MyAds.Callbacks {

    DrawerLayout drawer;
    ListView list;
    ActionBarDrawerToggle toggle;
    View anchor;
    public String[] name = {
            "Home",
            "Categories",
            "Search",
            "Post an Ad",
            "Blog",
            "My SimTrader",
            "Support"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // before any fragment runs: the screens reach this activity and the user through Util
        Util.setContext(this);
        Util.sharedPrefernce = new SharedPrefernce(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        list = (ListView) findViewById(R.id.drawer_list);
        anchor = findViewById(R.id.anchor);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, name));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                switch (position) {
                    case 0:
                        Util.setTabs(6);
                        show(new Home(), name[0]);
                        break;
                    case 1:
                        showCategories();
                        break;
                    case 2:
                        search();
                        break;
                    case 3:
                        show(new PostNewAd(), name[3]);
                        break;
                    case 4:
                        show(new Blog(), name[4]);
                        break;
                    case 5:
                        show(new MySimtrader(), name[5]);
                        break;
                    case 6:
                        show(new SupportChat(), name[6]);
                        break;
                }
            }
        });

        if (savedInstanceState == null) {
            // the home listing, at the bottom of the back stack
            Util.setTabs(6);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
            getSupportActionBar().setTitle(name[0]);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Payment bought a plan: show the account with its new credit
        if (Util.newPurchase != 0) {
            Util.newPurchase = 0;
            show(new MyAccount(), "My Account");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home opens and closes the drawer
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // back closes the drawer, else pops the screens' back stack
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Puts a screen in content_frame as MySimAdaptor does. State loss is allowed because Payment
     * calls back while this activity is stopped under it.
     */
    void show(Fragment screen, String title) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, screen)
                .addToBackStack("10")
                .commitAllowingStateLoss();
        getSupportActionBar().setTitle(title);
    }

    /**
     * The category chooser: a popup under the action bar; each entry shows Home with its
     * category's tabs (Simulators For Sale 1, Book A Sim 5, Spare Parts 2, Industry Experts 3,
     * Events 4), titled with the category.
     */
    void showCategories() {
        final PopupWindow popup = pophelper.newBasicPopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.sim_cat, null);
        popup.setContentView(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.Animations_GrowFromTop);
        popup.showAsDropDown(anchor);

        int[] entries = {R.id.sfs, R.id.bas, R.id.sp, R.id.ie, R.id.ev};
        final int[] tabs = {1, 5, 2, 3, 4};
        for (int i = 0; i < entries.length; i++) {
            final int c = i;
            popupView.findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.setTabs(tabs[c]);
                    show(new Home(), Util.cat[c]);
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Asks for the words to search (an input dialog, as Cart's coupon) and lists the matching ads.
     */
    void search() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.INPUT_TYPE);
        pDialog.setTitleText("Search Ads");
        pDialog.setCancelText("Cancel");
        pDialog.setConfirmText("Search");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog, View view, int which, String text) {
                Util.setTabs(7);
                show(new Home(text.trim()), "Search");
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    /**
     * Puts a screen back with fresh data and tells what happened: which is the screen (1 My Ads,
     * 2 Favourites, 3 Orders, 4 Quotes, 5 a new ad, 6 My Account, 8 Blog), outcome the result.
     */
    @Override
    public void ReloadMyADSList(int which, int outcome) {
        Fragment screen;
        String title, msg;
        switch (which) {
            case 1:
                screen = new MyAds();
                title = "My Ads";
                msg = new String[]{"Failed to delete the ad, try again later!", "Ad deleted.", "Ad activated.",
                        "Ad paid and activated."}[outcome];
                break;
            case 2:
                screen = new Favourite();
                title = "My Favourites";
                msg = outcome == 1 ? "Removed from favourites." : "Failed to remove from favourites, try again later!";
                break;
            case 3:
                screen = new OrderHistory();
                title = "Order History";
                msg = outcome == 1 ? "Order removed." : "Failed to remove the order, try again later!";
                break;
            case 4:
                screen = new MyQutes();
                title = "My Quotes";
                msg = outcome == 1 ? "Quote removed." : "Failed to remove the quote, try again later!";
                break;
            case 5:
                // handled: else PostNewAd.onResume asks again
                Util.newAd = 0;
                screen = new MyAds();
                title = "My Ads";
                msg = "Ad posted.";
                break;
            case 6:
                screen = new MyAccount();
                title = "My Account";
                msg = "Subscription cancelled.";
                break;
            case 8:
                screen = new Blog();
                title = "Blog";
                msg = outcome == 1 ? "Blog post deleted." : "Failed to delete the blog post, try again later!";
                break;
            default:
                return;
        }
        show(screen, title);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
