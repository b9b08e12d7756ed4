/*
 * Shows the full details of one ad whose summary already sits in the shared Util.readmore object.
 * onCreate sizes and fills an image slider from that object, sets the title, and hides the contact
 * and bookmark controls when the ad belongs to the signed-in user. It also wires the bookmark star
 * to like() and finally starts load_ad. load_ad posts to getad.php off the main thread, keeps a
 * successful reply in adData and rewrites Util.category, then fills the property rows by category
 * and reveals the owner's social links on the main thread. The share menu reads Util.category too,
 * so the category it shares depends on whether load_ad has already run.
 */
package cydelia.simtrader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.Home;
import cydelia.simtrader.helper.pophelper;
import cydelia.simtrader.online.JSONParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders one ad taken from Util.getReadmore() rather than from its Intent, and writes
 * Util.category back for the other screens that read it.
 */
public class Read_more extends AppCompatActivity {

    /**
     * Ten label views paired index by index with value; init_textviews fills both from the
     * prop1..prop10 and value1..value10 ids, so index i of each array is one row of the details
     * table.
     */
    TextView[] prop = new TextView[10];
    TextView[] value = new TextView[10];
    TextView title;
    WebView content;
    ScrollView readmore;
    /**
     * Used by load_ad for the blocking getad.php request, so the call must stay off the main
     * thread.
     */
    JSONParser jParser = new JSONParser();
    /**
     * link fetches the ad's details and link2 adds or removes a favourite; both are built on
     * Util.webapp.
     */
    String link = Util.webapp + "getad.php";
    String link2 = Util.webapp + "favourites.php";
    ProgressBar loader;
    /**
     * Nine row ids, id2 through id10, that onPostExecute reveals after filling details: all nine
     * for categories 1 and 5, the first four for category 2, and only tabs[0] for the rest.
     */
    int[] tabs = {R.id.id2, R.id.id3, R.id.id4, R.id.id5, R.id.id6, R.id.id7, R.id.id8, R.id.id9, R.id.id10};
    /**
     * Set only when the getad.php reply has success 1; onPostExecute and the social link listeners
     * read fields from it, so it stays null when loading fails.
     */
    JSONObject adData;
    SharedPrefernce sharedPrefernce;
    JSONArray IDS;
    JSONArray ADS;
    /**
     * Key of the integer status in the getad.php reply, where 1 means the details were returned.
     */
    private static final String SUCCESS = "success";
    ImageView bookmarks;
    String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The slider height is derived from the screen width alone: h = width - 770 + 480, that is
        // width minus 290, so a 1080-pixel-wide display gives 790 pixels; the screen height is
        // only logged.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int h = width - 770 + 480;
        Log.d("height ", h + "  w" + width + "   h" + height);
        final SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
        // The height is written into the existing params and set again, and requestLayout makes
        // the slider pick it up.
        sliderShow.getLayoutParams().height = h;
        ViewGroup.LayoutParams params = sliderShow.getLayoutParams();
        params.height = h;
        sliderShow.setLayoutParams(params);
        sliderShow.requestLayout();
        Log.d("URl", Util.website + "/images/img/" + Util.readmore.logo + "/main_pngs/0.png");
        // An ad with no images hides the slider entirely instead of leaving an empty frame.
        if(Util.readmore.imagesList.length()==0){
           sliderShow.setVisibility(View.GONE);
        }
        // Each entry of imagesList names a file under the ad's logo folder, giving Util.website +
        // "/images/img/" + logo + "/main_pngs/" + name. An entry that fails to parse is logged and
        // skipped, and later entries are still added.
        for (int i = 0; i < Util.readmore.imagesList.length(); i++) {

            try {
                JSONObject image = Util.readmore.imagesList.getJSONObject(i);

                TextSliderView textSliderView = new TextSliderView(Read_more.this);

                textSliderView
                        .description("")
                        .image(Util.website + "/images/img/" + Util.readmore.logo + "/main_pngs/" + image.getString("image"));

                // Tapping any slide opens ImageFullview with no extras attached.
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        startActivity(new Intent(Read_more.this, ImageFullview.class));
                    }
                });
                sliderShow.addSlider(textSliderView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Auto cycling is stopped once all slides are added, so the user pages through the images
        // by hand.
        sliderShow.stopAutoCycle();

        // The name is wrapped in a font tag and parsed with Html.fromHtml so the action bar title
        // is drawn in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + Util.readmore.name + "</font>"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefernce = new SharedPrefernce(Read_more.this);

        title = (TextView) findViewById(R.id.title);
        content = (WebView) findViewById(R.id.content);
        // init_textviews must run after setContentView, because it looks up views in that layout,
        // and before load_ad finishes, because onPostExecute writes into prop and value.
        init_textviews();
        bookmarks = (ImageView) findViewById(R.id.imageView5);

        readmore = (ScrollView) findViewById(R.id.readmore);

        loader = (ProgressBar) findViewById(R.id.progressBar2);
        // The owner check ignores case. When the ad's user equals the signed-in user, the contact
        // ripple and the bookmark star are hidden, so an owner can neither message nor bookmark
        // their own ad.
        if (Util.getReadmore().user.equalsIgnoreCase(sharedPrefernce.user())) {
            findViewById(R.id.more1).setVisibility(View.GONE);
            bookmarks.setVisibility(View.GONE);
        }
        ((RippleView) findViewById(R.id.more1)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent act = new Intent(Read_more.this, Contact_Author.class);
                act.putExtra("title", Util.getReadmore().name);
                act.putExtra("user", Util.getReadmore().user);
                startActivity(act);
            }
        });

        // An ad already liked starts with a filled star tinted with colorAccent through MULTIPLY;
        // any other ad starts with the outline star.
        if (Util.getReadmore().liked) {
            Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star);

            mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
            bookmarks.setImageDrawable(mDrawable);
        } else
            bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star_outline));

        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category is read before the toggle so like() receives the ad's current
                // category string.
                String cat = Util.getReadmore().category;
                bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star));
                Log.d("Likes", "" + Util.getReadmore().liked);
                // The flag is flipped before the request is sent. An unliked ad sends op 1 (add),
                // and a liked ad sends op 0 (remove).
                if (!Util.getReadmore().liked) {
                    Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                    bookmarks.setImageDrawable(mDrawable);
                    Util.getReadmore().liked = true;
                    like(cat, Util.getReadmore().id, 1);
                } else {
                    bookmarks.setImageDrawable(Util.getContext().getResources().getDrawable(R.drawable.ic_toggle_star_outline));
                    Util.getReadmore().liked = false;
                    like(cat, Util.getReadmore().id, 0);
                }
            }
        });
        // Started last, after every view that onPostExecute touches has been looked up.
        new load_ad().execute();
    }

    /**
     * Posts the favourite change to favourites.php with the signed-in user, the category, the ad
     * id as aid and op, where 1 adds and 0 removes as chosen by the bookmark listener. For
     * example, liking ad 42 in category "1" sends cat=1, aid=42, op=1. The reply is ignored and a
     * failure is only logged, so the liked flag and star icon keep the state the caller already
     * set.
     */
    public void like(String cat, final int ad, int op) {
        AndroidNetworking.post(link2).addBodyParameter("user", sharedPrefernce.user()).addBodyParameter("cat", cat + "")
                .addBodyParameter("aid", ad + "").addBodyParameter("op", op + "").setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
            }
            @Override
            public void onError(ANError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Looks up the ten label/value pairs. propID and valueID must stay aligned index by index, or
     * labels end up beside the wrong values.
     */
    void init_textviews() {
        int[] propID = {R.id.prop1, R.id.prop2, R.id.prop3, R.id.prop4, R.id.prop5, R.id.prop6, R.id.prop7, R.id.prop8, R.id.prop9, R.id.prop10};
        int[] valueID = {R.id.value1, R.id.value2, R.id.value3, R.id.value4, R.id.value5, R.id.value6, R.id.value7, R.id.value8, R.id.value9, R.id.value10};
        for (int i = 0; i < 10; i++) {
            prop[i] = (TextView) findViewById(propID[i]);
            value[i] = (TextView) findViewById(valueID[i]);
        }
    }

    /**
     * The ad_sharing menu supplies the share item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ad_sharing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button just finishes, returning to whichever screen started this one.
            case android.R.id.home:
                finish();
                return true;
            // Builds a plain-text share link. The category comes from Util.category unless that is
            // "6", in which case the ad's own category is used. For example, with Util.category
            // "6", ad category "2" and id 57, the link ends in cat=2&id=57. Integer.parseInt
            // throws NumberFormatException if the chosen string is not a number.
            case R.id.simtrader:
                int category;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                if (!Util.category.equalsIgnoreCase("6"))
                    category = Integer.parseInt(Util.category);
                else
                    category = Integer.parseInt(Util.getReadmore().category);
                int id = Util.getReadmore().id;
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.listings.example/sharing/?cat=" + category + "&id=" + id);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a drop-down below anchorView listing five sections. Each option passes its number to
     * Util.setTabs (1 sale, 5 booking, 2 parts, 3 experts, 4 events), replaces content_frame with
     * a new Home fragment, sets the matching title and dismisses the popup.
     */
    private void showPopup(View anchorView) {
        final PopupWindow popup = pophelper.newBasicPopupWindow(getApplicationContext());

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.sim_cat, null);
        popup.setContentView(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.Animations_GrowFromTop);
        popup.showAsDropDown(anchorView);
        popupView.findViewById(R.id.sfs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.setTabs(1);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
                getSupportActionBar().setTitle("Simulator For Sale");
                popup.dismiss();

            }
        });
        popupView.findViewById(R.id.bas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.setTabs(5);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
                getSupportActionBar().setTitle("Book A Sim");
                popup.dismiss();


            }
        });
        popupView.findViewById(R.id.sp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.setTabs(2);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
                getSupportActionBar().setTitle("Spare Parts");
                popup.dismiss();

            }
        });
        popupView.findViewById(R.id.ie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.setTabs(3);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
                popup.dismiss();
                getSupportActionBar().setTitle("Industry Experts");

            }
        });
        popupView.findViewById(R.id.ev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.setTabs(4);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
                getSupportActionBar().setTitle("Events");
                popup.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    /**
     * Loads the ad's details in two phases. doInBackground makes the blocking request and records
     * the outcome in successed and adData; onPostExecute then fills the views on the main thread.
     * doInBackground returns null, so the results travel through those fields and not through the
     * json parameter.
     */
    class load_ad extends AsyncTask<String, String, JSONObject> {

        /**
         * Stays 0 until the reply's success field is read. Only 1 counts as success, so a parse
         * failure leaves it 0 and the error toast is shown.
         */
        int successed = 0;

        protected void onPreExecute() {
            super.onPreExecute();

        }


        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<>();
            Log.d("cat ", Util.getReadmore().category + "   " + Util.category + "  " + Util.subcat);
            // A category longer than two characters is passed through Util.getCategory, and the
            // result replaces it on the shared ad, so the request and every later check see the
            // converted value. Values of one or two characters, such as "1" or "12", are kept as
            // they are.
            if (Util.getReadmore().category.length() > 2)
                Util.getReadmore().category = "" + Util.getCategory(Util.getReadmore().category);

            // cat and sub both carry the ad's category; last_id is fixed at 1, user at "0", and ad
            // carries the ad id.
            params.put("cat", Util.getReadmore().category);
            // Util.category is overwritten here with the ad's category. That value picks the
            // branch onPostExecute takes and the cat the share menu puts in its link.
            Util.category = "" + Util.getReadmore().category;
            params.put("sub", Util.getReadmore().category);
            params.put("last_id", "" + 1);
            params.put("user", "0");
            params.put("ad", "" + Util.getReadmore().id);

            // Blocks until the server replies, which is why this runs in doInBackground.
            JSONObject json = jParser.makeHttpRequest(link, "POST", params);
            Log.d("request", "starting " +json);

            try {
                // getInt throws JSONException when "success" is missing or not numeric; the catch
                // below then leaves successed at 0.
                successed = json.getInt(SUCCESS);
                if (successed == 1) {
                    adData = json;

                }
                Log.d("Data", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                // On success, the category picks the rows that are filled. "3" shows only the
                // date, "1" fills all ten rows, "2" fills five, "4" fills location and date, and
                // "5" fills rows 1 to 9, leaving prop[0] as it was.
                if (successed == 1) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            title.setText(Util.getReadmore().name);

                            // The description is rendered as HTML in the WebView using UTF-8.
                            content.loadData(Util.getReadmore().description, "text/html; charset=utf-8", "UTF-8");

                            try {
                                if (Util.category.equalsIgnoreCase("3")) {
                                    prop[0].setText("Posted Date");
                                    value[0].setText(Util.getReadmore().date);

                                } else if (Util.category.equalsIgnoreCase("1")) {
                                    prop[0].setText("Condition");
                                    value[0].setText(adData.getString("used"));
                                    prop[1].setText("Manufacturer");
                                    value[1].setText(adData.getString("manufacturer"));
                                    prop[2].setText("Aircraft");
                                    value[2].setText(adData.getString("aircraft"));
                                    prop[3].setText("Price");
                                    // A price of "-999" is shown as "Please Contact!" instead of a
                                    // number, and any other string is shown as it is; categories 2
                                    // and 5 follow the same rule.
                                    if (adData.getString("price").equalsIgnoreCase("-999"))
                                        value[3].setText("Please Contact!");
                                    else
                                        value[3].setText(adData.getString("price"));
                                    prop[4].setText("Engines");
                                    value[4].setText(adData.getString("engines"));
                                    prop[5].setText("Year in Service");
                                    value[5].setText(adData.getString("year_service"));
                                    prop[6].setText("Qualification");
                                    value[6].setText(adData.getString("qualification"));
                                    prop[7].setText("Visual System");
                                    value[7].setText(adData.getString("visual_system"));
                                    prop[8].setText("Motion System");
                                    value[8].setText(adData.getString("motion_system"));
                                    prop[9].setText("Posted Date");
                                    value[9].setText(Util.getReadmore().date);
                                    // Reveals all nine rows in tabs for the ten-row layout.
                                    for (int k = 0; k < 9; k++) {

                                        findViewById(tabs[k]).setVisibility(View.VISIBLE);
                                    }
                                } else if (Util.category.equalsIgnoreCase("2")) {
                                    prop[0].setText("Part Number");
                                    value[0].setText(adData.getString("part_number"));
                                    prop[1].setText("Manufacturer");
                                    value[1].setText(adData.getString("manufacturer"));
                                    prop[2].setText("Serial Number");
                                    value[2].setText(adData.getString("serial_number"));
                                    prop[3].setText("Price");
                                    if (adData.getString("price").equalsIgnoreCase("-999"))
                                        value[3].setText("Please Contact!");
                                    else
                                        value[3].setText(adData.getString("price"));
                                    prop[4].setText("Posted Date");
                                    value[4].setText(Util.getReadmore().date);
                                    // Only the first four entries of tabs are revealed for the
                                    // five-row parts layout.
                                    for (int k = 0; k < 4; k++) {

                                        findViewById(tabs[k]).setVisibility(View.VISIBLE);
                                    }
                                } else if (Util.category.equalsIgnoreCase("4")) {
                                    prop[0].setText("Location");
                                    value[0].setText(adData.getString("location"));
                                    prop[1].setText("Posted Date");
                                    value[1].setText(Util.getReadmore().date);
                                } else if (Util.category.equalsIgnoreCase("5")) {

                                    prop[1].setText("Manufacturer");
                                    value[1].setText(adData.getString("manufacturer"));
                                    prop[2].setText("Aircraft");
                                    value[2].setText(adData.getString("aircraft"));
                                    prop[3].setText("Per Hour Price");
                                    if (adData.getString("price").equalsIgnoreCase("-999"))
                                        value[3].setText("Please Contact!");
                                    else value[3].setText(adData.getString("price"));
                                    prop[4].setText("Engines");
                                    value[4].setText(adData.getString("engines"));
                                    prop[5].setText("Location");
                                    value[5].setText(adData.getString("location"));
                                    prop[6].setText("Qualification");
                                    value[6].setText(adData.getString("qualification"));
                                    prop[7].setText("Visual System");
                                    value[7].setText(adData.getString("visual_system"));
                                    prop[8].setText("Motion System");
                                    value[8].setText(adData.getString("motion_system"));
                                    prop[9].setText("Posted Date");
                                    value[9].setText(Util.getReadmore().date);


                                    for (int k = 0; k < 9; k++) {

                                        findViewById(tabs[k]).setVisibility(View.VISIBLE);
                                    }
                                }


                                // The owner's picture path is appended to Util.website; ic_st is
                                // shown while it loads and stays if loading fails.
                                Picasso.with(Util.getContext()).load(Util.website + adData.getString("user_pic")).error(Util.getContext().getResources().getDrawable(R.drawable.ic_st)).placeholder(Util.getContext().getResources().getDrawable(R.drawable.ic_st)).into(((ImageView) findViewById(R.id.user_logo)));

                                ImageView fb = (ImageView) findViewById(R.id.fb);
                                ImageView insta = (ImageView) findViewById(R.id.insta);
                                ImageView li = (ImageView) findViewById(R.id.linkedin);
                                ImageView tw = (ImageView) findViewById(R.id.twitter);
                                ImageView web = (ImageView) findViewById(R.id.web);
                                ImageView gp = (ImageView) findViewById(R.id.gp);

                                // Each social icon appears only when its field is non-empty.
                                // getString throws when a key is absent, which jumps to the catch
                                // and skips the remaining icons, but the steps after that catch
                                // still run.
                                if (!adData.getString("fb").equalsIgnoreCase("")) {
                                    fb.setVisibility(View.VISIBLE);
                                    fb.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                                            try {
                                                // getFacebookPageURL decides whether the link opens
                                                // in the Facebook app or in a browser.
                                                facebookIntent.setData(Uri.parse(getFacebookPageURL(Read_more.this, adData.getString("fb"))));
                                                startActivity(facebookIntent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                                if (!adData.getString("url").equalsIgnoreCase("")) {
                                    web.setVisibility(View.VISIBLE);
                                    web.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getString("url"))));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                }
                                if (!adData.getString("tw").equalsIgnoreCase("")) {
                                    tw.setVisibility(View.VISIBLE);
                                    tw.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = null;
                                            try {
                                                getPackageManager().getPackageInfo("com.twitter.android", 0);
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + adData.getString("tw")));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            } catch (Exception e) {
                                                try {
                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + adData.getString("tw")));
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            startActivity(intent);
                                        }
                                    });

                                }
                                if (!adData.getString("li").equalsIgnoreCase("")) {
                                    li.setVisibility(View.VISIBLE);
                                    li.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            try {
                                                // The field is appended straight to the LinkedIn
                                                // root URL, so it has to hold the profile path.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/" + adData.getString("li")));
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                                if (!adData.getString("gp").equalsIgnoreCase("")) {
                                    gp.setVisibility(View.VISIBLE);
                                }
                                if (!adData.getString("in").equalsIgnoreCase("")) {
                                    insta.setVisibility(View.VISIBLE);
                                    insta.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            try {
                                                Uri uri = Uri.parse("http://www.instagram.com/" + adData.getString("in"));
                                                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                                                // setPackage restricts this intent to the Instagram
                                                // app.
                                                likeIng.setPackage("com.instagram.android");

                                                startActivity(likeIng);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/" + adData.getString("in"))));
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }

                                        }
                                    });

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // These three steps sit outside the inner try, so the first row, the
                            // scroll view and the loader still change state when filling a field
                            // throws.
                            findViewById(tabs[0]).setVisibility(View.VISIBLE);
                            readmore.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                        }
                    });

                } else {
                    // On failure the loader stops and the failure is told; the scroll view stays
                    // hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(Read_more.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                    // Logged after either branch, showing the category value that load_ad wrote.
                    Log.d("category", Util.category);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public String getFacebookPageURL(Context context, String URL) {
        final String FACEBOOK_URL = "https://www.facebook.com/" + URL;
        String FACEBOOK_PAGE_ID = URL;
        String addURL;

        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                addURL = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                addURL = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            addURL = FACEBOOK_URL; //normal web url
        }
        return addURL;
    }
}
