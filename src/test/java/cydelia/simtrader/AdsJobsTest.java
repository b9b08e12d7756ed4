/*
 * Exercises the ad screens end to end under Robolectric. Ads are posted straight to the back end
 * with postAd or call, then the app's own views are driven and read. bound reads a RecyclerView by
 * binding each row with the list's own adapter, without waiting for layout. Tests check visible
 * text, toasts and started intents, and cross-check getFavAds.php and getQuotes.php.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.jsibbold.zoomage.ZoomageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cydelia.simtrader.activities.Contact_Author;
import cydelia.simtrader.activities.ImageFullview;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.RFQ;
import cydelia.simtrader.activities.Read_more;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.Home;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse, search, ad details, favourites, contact the author, quotes; and their rules. */
public class AdsJobsTest extends JobTestBase {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The ads' owner: another user than the one main() logs in. */
    private String seller() throws Exception {
        // The id is read right after logIn(), before a later login changes userId.
        logIn();
        return userId;
    }

    /** Posts an ad: a plain form, or multipart with a picture as file_upload1 (as PostStep2 sends it). */
    private static String postAd(boolean picture, String owner, String cat, String sub, String title, String... more) throws Exception {
        // fields alternates names and values, and the title doubles as the default description.
        // Pairs from more are appended after the defaults.
        List<String> fields = new ArrayList<>(Arrays.asList("user", owner, "cat", cat, "sub", sub, "title", title, "description", title));
        fields.addAll(Arrays.asList(more));
        if (!picture) return call("postAd.php", fields.toArray(new String[0])).getString("id");
        // The picture is the first part, named file_upload1 with file name 0.png; the details test
        // expects the path main_pngs/0.png for this reason.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file_upload1", "0.png", RequestBody.create(MediaType.parse("image/png"), PNG));
        // Walks the flat list in pairs: i = 0 adds user = owner, i = 2 adds cat = cat, and so on.
        for (int i = 0; i < fields.size(); i += 2) form.addFormDataPart(fields.get(i), fields.get(i + 1));
        Request post = new Request.Builder().url(Util.webapp + "postAd.php").post(form.build()).build();
        // The answer must carry an id, or getString throws.
        return new JSONObject(new OkHttpClient().newCall(post).execute().body().string()).getString("id");
    }

    private static String unique(String name) {
        // The nano clock keeps titles distinct across tests and runs, so a row lookup finds only
        // this test's ad.
        return name + " " + System.nanoTime();
    }

    private List<String> ids(String endpoint) throws Exception {
        JSONArray list = call(endpoint, "user", userId).getJSONArray("ads");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
        return ids;
    }

    /** Drawer -> Categories, then an entry of the popup (sim_cat). */
    private static void category(MainActivity main, int entry) {
        drawer(main, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void search(MainActivity main, String query) {
        drawer(main, 2);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        input(dialog).setText(query);
        text(dialog, "Search").performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText input(View root) {
        // Searches depth-first, trying children before the root itself. It returns the first
        // EditText in layout order, or null if there is none.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = input(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return root instanceof EditText ? (EditText) root : null;
    }

    /** Home's tab at the position, made the current one. */
    private static Fragment tab(MainActivity main, int position) {
        Home.viewPager.setCurrentItem(position);
        // Uses the tag a FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, inside the shown fragment's child manager.
        return shown(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static List<String> tabs() {
        // Idles first, so that tab changes posted by a category or search click are applied before
        // titles are read.
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < Home.tabLayout.getTabCount(); i++) titles.add(Home.tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    private static boolean rfqShown(MainActivity main) {
        // isShown also turns false when a parent is hidden, so a hidden container counts as no
        // RFQ.
        return tab(main, 0).getView().findViewById(R.id.rfq).isShown();
    }

    /** Binds the rows in turn with the list's adapter: the row whose view id shows the text, else null. */
    @SuppressWarnings("unchecked")
    private static View bound(Fragment screen, int id, String text, List<String> texts) {
        // One view holder of type 0 is rebound for each position, so every item is read whatever
        // the RecyclerView has laid out.
        RecyclerView rv = screen.getView().findViewById(R.id.rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter == null ? null : adapter.createViewHolder(rv, 0);
        // If there is no adapter yet, the loop never runs and the result is null, which row()
        // treats as not listed.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            String shown = ((TextView) holder.itemView.findViewById(id)).getText().toString();
            // With text null nothing matches, because equals(null) is false, so listed() collects
            // every row's text.
            if (shown.equals(text)) return holder.itemView;
            texts.add(shown);
        }
        return null;
    }

    private static List<String> listed(Fragment screen) {
        List<String> titles = new ArrayList<>();
        bound(screen, R.id.title, null, titles);
        return titles;
    }

    /** Waits for the row whose view id shows the text. */
    private static View row(Fragment screen, int id, String text) throws Exception {
        // Polls until the row binds, then binds once more to return it, because the predicate
        // keeps no result.
        waitFor(text + " listed", () -> bound(screen, id, text, new ArrayList<>()) != null);
        return bound(screen, id, text, new ArrayList<>());
    }

    private static void loaded(Fragment screen) throws Exception {
        // The list counts as loaded once its loader is GONE, whether or not any rows came back.
        waitFor("the list", () -> screen.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    /** Taps the ad in the home listing's All Ads tab. */
    private static Read_more open(MainActivity main, String title) throws Exception {
        row(tab(main, 0), R.id.title, title).findViewById(R.id.backimage).performClick();
        return next(main, Read_more.class);
    }

    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    @Test
    public void browseListsEachSubCategorysAdsAndAPullShowsANewOne() throws Exception {
        String owner = seller(), first = unique("Avionics rack"), added = unique("Avionics panel");
        postAd(false, owner, "2", "Avionics", first);
        MainActivity main = main();
        // Avionics is index 2 of the tab list below.
        View row = row(tab(main, 0), R.id.title, first); // the home listing's All Ads
        assertEquals("Avionics", ((TextView) row.findViewById(R.id.subcat)).getText().toString());
        assertEquals("Ann Pilot", ((TextView) row.findViewById(R.id.author)).getText().toString());
        category(main, R.id.sp);
        assertEquals(Arrays.asList("Visual Systems", "Motion Systems", "Avionics", "Computers"), tabs());
        Fragment visual = tab(main, 0);
        loaded(visual);
        // The Visual Systems tab is waited on until loaded, so the ad's absence is not just a list
        // that has not loaded yet.
        assertFalse(listed(visual).contains(first));
        Fragment avionics = tab(main, 2);
        row(avionics, R.id.title, first);
        postAd(false, owner, "2", "Avionics", added);
        // The second ad was posted after the tab loaded, so it can only appear through a new
        // fetch.
        pull(avionics);
        row(avionics, R.id.title, added);
        assertFalse(((SwipeRefreshLayout) avionics.getView().findViewById(R.id.refresher)).isRefreshing());
    }

    @Test
    public void searchListsTheMatchingAdsUnderATabOfTheQueryAndNoDataForNone() throws Exception {
        String owner = seller(), word = "zq" + System.nanoTime(), title = unique("Six axis base");
        // The query is lowercase, but the ad holds it only uppercased inside HTML. Finding it
        // shows the search ignores case and looks into the description.
        postAd(false, owner, "2", "Motion Systems", title, "description", "<p>" + word.toUpperCase() + "</p>");
        logIn();
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        search(hub.get(), word);
        assertEquals(Collections.singletonList(word), tabs());
        Fragment found = tab(hub.get(), 0);
        row(found, R.id.title, title);
        // Exactly one row, because the unique word matches only this ad.
        assertEquals(1, listed(found).size());
        hub.recreate(); // the device turned: the screens are rebuilt by the system
        MainActivity main = hub.get();
        // After recreation the single query tab and its result must still be there.
        assertEquals(Collections.singletonList(word), tabs());
        row(tab(main, 0), R.id.title, title);
        // Appending x gives a word no ad holds, so the screen must show nodata and an empty list.
        search(main, word + "x");
        Fragment none = tab(main, 0);
        loaded(none);
        assertTrue(none.getView().findViewById(R.id.nodata).isShown());
        assertTrue(listed(none).isEmpty());
    }

    @Test
    public void adDetailsShowItsFieldsImageFullViewShareLinkAndOwnersLinks() throws Exception {
        String owner = seller(), title = unique("A320 full flight");
        // editMode 3 saves social handles and editMode 2 contact details for the owner, and the
        // icon links checked at the end are built from them.
        call("saveProfile.php", "user", owner, "editMode", "3", "facebook", "simfb", "twitter", "simtw", "linkedin", "in/simli");
        call("saveProfile.php", "user", owner, "editMode", "2", "email", username + "@example.com", "website", "http://sims.example");
        String id = postAd(true, owner, "1", "Full Flight Simulators", title,
                "used", "Used", "manufacturer", "CAE", "aircraft", "A320", "price", "-999", "engines", "CFM56", "year_service", "2009",
                "qualification", "Level D", "visual_system", "Tropos", "motion_system", "Electric");
        Read_more read = open(main(), title);
        waitFor("the details", () -> read.findViewById(R.id.readmore).isShown());
        List<String> fields = new ArrayList<>();
        // Keeps only the shown prop/value slots among 1 to 10, found by resource name. Hidden
        // slots drop out, and the list follows screen order.
        for (int i = 1; i <= 10; i++) {
            TextView prop = read.findViewById(id(read, "prop" + i)), value = read.findViewById(id(read, "value" + i));
            if (prop.isShown()) fields.add(prop.getText() + ": " + value.getText());
        }
        // The price sent was -999, and it must show as Please Contact! rather than a number.
        assertEquals(Arrays.asList("Condition: Used", "Manufacturer: CAE", "Aircraft: A320", "Price: Please Contact!", "Engines: CFM56",
                "Year in Service: 2009", "Qualification: Level D", "Visual System: Tropos", "Motion System: Electric",
                "Posted Date: " + Util.getReadmore().date), fields);
        String image = Util.website + "/images/img/" + Util.getReadmore().logo + "/main_pngs/0.png";
        SliderLayout slider = read.findViewById(R.id.slider);
        assertEquals(image, slider.getCurrentSlider().getUrl());
        slider.getCurrentSlider().getView().performClick();
        ImageFullview full = next(read, ImageFullview.class);
        ShadowLooper.idleMainLooper();
        Fragment page = full.getSupportFragmentManager().getFragments().get(0);
        assertEquals(image, page.getArguments().getString("img"));
        ZoomageView zoom = page.getView().findViewById(R.id.myZoomageView);
        waitFor("the full-screen picture", () -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // Picasso hands results over in batches, 200 ms apart
            return zoom.getDrawable() != null;
        });
        shadowOf(read).clickMenuItem(R.id.simtrader);
        Intent share = shadowOf(read).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the ad's category, 1, and its id.
        assertEquals("https://www.listings.example/sharing/?cat=1&id=" + id, share.getStringExtra(Intent.EXTRA_TEXT));
        int[] icons = {R.id.fb, R.id.twitter, R.id.linkedin, R.id.web};
        String[] links = {"https://www.facebook.com/simfb", "https://twitter.com/simtw", "https://www.linkedin.com/in/simli", "http://sims.example"};
        for (int i = 0; i < icons.length; i++) {
            read.findViewById(icons[i]).performClick();
            assertEquals(links[i], shadowOf(read).getNextStartedActivity().getDataString());
        }
        // Google+ and Instagram were never saved, so their icons must be hidden.
        assertFalse(read.findViewById(R.id.gp).isShown() || read.findViewById(R.id.insta).isShown());
    }

    @Test
    public void aStarredRowIsAmongMyFavouritesAndItsBinRemovesIt() throws Exception {
        String owner = seller(), title = unique("Visual system");
        String id = postAd(false, owner, "2", "Visual Systems", title);
        MainActivity main = main();
        row(tab(main, 0), R.id.title, title).findViewById(R.id.bookmarks).performClick();
        waitFor("the favourite stored", () -> ids("getFavAds.php").contains(id));
        // mySim entry 2 lists favourites, and the same bookmarks view there removes the ad.
        row(mySim(main, 2), R.id.title, title).findViewById(R.id.bookmarks).performClick();
        toast("Removed from favourites.");
        assertFalse(ids("getFavAds.php").contains(id));
        Fragment reloaded = shown(main);
        loaded(reloaded);
        assertTrue(listed(reloaded).isEmpty());
    }

    @Test
    public void contactTheAuthorSendsTheMessageToTheAdsOwner() throws Exception {
        String owner = seller(), title = unique("Instructor");
        postAd(false, owner, "3", "Instructors", title);
        Read_more read = open(main(), title);
        ripple(read, R.id.more1);
        Contact_Author contact = next(read, Contact_Author.class);
        // The user extra is the owner's id, so the message goes to the ad's owner.
        assertEquals(owner, contact.getIntent().getStringExtra("user"));
        type(contact, R.id.editText3, "Are you free in May?");
        type(contact, R.id.editText2, title);
        ripple(contact, R.id.more1);
        toast("Message Successfully Sent!");
        assertTrue(contact.isFinishing());
    }

    @Test
    public void aQuoteRequestedFromACategoryIsInMyQuotesAndItsBinRemovesIt() throws Exception {
        MainActivity main = main();
        // R.id.sfs opens Simulators For Sale, whose first tab offers the rfq button.
        category(main, R.id.sfs);
        tab(main, 0).getView().findViewById(R.id.rfq).performClick();
        RFQ form = next(main, RFQ.class);
        int[] ids = {R.id.atype, R.id.engine, R.id.imagegenerater, R.id.type, R.id.certification, R.id.certificationlevel};
        // Fills the six fields pairwise by index: atype gets A320, engine gets CFM56, and so on.
        for (int i = 0; i < ids.length; i++) type(form, ids[i], new String[]{"A320", "CFM56", "Tropos", "FFS", "EASA", "Level D"}[i]);
        ((CheckBox) form.findViewById(R.id.cond1)).setChecked(true);
        ripple(form, R.id.more1);
        toast("Successfully Submitted!");
        assertTrue(form.isFinishing());
        String name = "Simulators For Sale - Full Flight Simulators";
        JSONObject quote = call("getQuotes.php", "user", userId).getJSONArray("ads").getJSONObject(0);
        // name joins category and sub-category with a dash. main lists the six answers in form
        // order and ends with used, matching the checked cond1.
        assertEquals(name + " / A320, CFM56, Tropos, FFS, EASA, Level D, used", quote.getString("name") + " / " + quote.getString("main"));
        // mySim entry 6 lists quotes, and person_name shows the quote's name.
        row(mySim(main, 6), R.id.person_name, name).findViewById(R.id.bookmarks).performClick();
        toast("Quote removed.");
        assertTrue(ids("getQuotes.php").isEmpty());
    }

    @Test
    public void categoryNamesMapToCodesAndEachTabSetShowsItsTabs() throws Exception {
        String[] names = {"Simulators For Sale", "spare parts", "INDUSTRY EXPERTS", "Events", "Book a Sim", "Spares"};
        // Names in mixed case must map to 1 through 5, and Spares to 0: (i + 1) % 6 gives 1, 2, 3,
        // 4, 5, 0.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], (i + 1) % 6, Util.getCategory(names[i]));
        MainActivity main = main();
        assertEquals(Arrays.asList("All Ads", "Simulators For Sale", "Book A Sim", "Spare Parts", "Industry Experts", "Events"), tabs());
        assertFalse(rfqShown(main));
        int[] entries = {R.id.sfs, R.id.bas, R.id.sp, R.id.ie, R.id.ev};
        String[][] subs = {{"Full Flight Simulators", "Flight Training Devices", "Fixed Base Simulators", "Procedure Trainers"},
                {"Airline Simulators", "Helicopter Simulators", "Business Jet Simulators"}, {"Visual Systems", "Motion Systems", "Avionics", "Computers"},
                {"Instructors", "Engineers", "Consultants", "Staffing"}, {"Events"}};
        for (int i = 0; i < entries.length; i++) {
            category(main, entries[i]);
            assertEquals(Arrays.asList(subs[i]), tabs());
            // Every category except Events (i = 4) offers an RFQ on its first tab.
            assertEquals("RFQ offered on " + subs[i][0], i != 4, rfqShown(main));
        }
    }

    @Test
    public void aCachedTabShowsWithoutARequestAndAPullReplacesItsCache() throws Exception {
        String owner = seller(), first = unique("Consultant"), added = unique("Consultant");
        postAd(false, owner, "3", "Consultants", first);
        MainActivity main = main();
        category(main, R.id.ie);
        row(tab(main, 2), R.id.title, first);
        // A size above two means index 2, the Consultants tab, is stored.
        waitFor("the tab cached", () -> Util.experts.size() > 2);
        // The second ad is posted after caching. A reopened tab that lacks it shows it was drawn
        // from the cache.
        postAd(false, owner, "3", "Consultants", added);
        category(main, R.id.ie);
        Fragment cached = tab(main, 2);
        assertTrue(listed(cached).contains(first));
        assertFalse(listed(cached).contains(added));
        pull(cached);
        row(cached, R.id.title, added);
        waitFor("the cache replaced", () -> Util.experts.get(2).stream().anyMatch(ad -> ad.name.equals(added)));
        category(main, R.id.ie);
        List<String> again = listed(tab(main, 2));
        assertTrue(again.contains(added));
        // first appears once, so the pull replaced the cached list instead of adding to it.
        assertEquals(1, Collections.frequency(again, first));
    }

    @Test
    public void anUnreachableServerOrANonJsonAnswerShowsTheFailureMessage() throws Exception {
        MainActivity main = main();
        // Util.webapp is static and every later test reads it, so it is restored in finally.
        String webapp = Util.webapp;
        int closed;
        // Binding port 0 takes a free port, and closing it at once leaves a port where nothing
        // listens.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            // There are two failures: a refused connection, and a page under Util.website that
            // does not answer with JSON.
            for (String bad : new String[]{"http://localhost:" + closed + "/webapp/", Util.website + "?"}) {
                Util.webapp = bad;
                drawer(main, 0);
                View home = tab(main, 0).getView();
                waitFor("the failure from " + bad, () -> text(home, "No ads available in this category!") != null);
                View favourites = mySim(main, 2).getView();
                waitFor("no favourites", () -> text(favourites, "No favoruites available at this time!") != null);
                mySim(main, 0);
                toast("Something went wrong. Please try again later!");
                // more1 on the mySim entry 0 screen opens plans, which must show its error with
                // the loader hidden.
                ripple(main, R.id.more1);
                View plans = shown(main).getView();
                waitFor("no plans", () -> text(plans, "Any internal error occurs. Please try after sometime!") != null
                        && plans.findViewById(R.id.loader).getVisibility() == View.GONE);
                View subscriptions = mySim(main, 5).getView();
                toast("Failed to Load, Try again later!");
                assertFalse(subscriptions.findViewById(R.id.subs).isShown());
            }
        } finally {
            Util.webapp = webapp;
        }
    }

    @Test
    public void readMoresStarAddsAnUnstarredAdAndRemovesAStarredOne() throws Exception {
        String owner = seller(), title = unique("Motion platform");
        String id = postAd(false, owner, "2", "Motion Systems", title);
        Read_more read = open(main(), title);
        // imageView5 toggles: the first click stars the ad, the second removes it, each confirmed
        // through getFavAds.php.
        read.findViewById(R.id.imageView5).performClick();
        waitFor("starred", () -> ids("getFavAds.php").contains(id));
        read.findViewById(R.id.imageView5).performClick();
        waitFor("unstarred", () -> !ids("getFavAds.php").contains(id));
    }

    private static RFQ rfq(int cat) {
        // The cat extra picks the form: 1 sale, 2 parts, 3 experts, 4 events and 5 book a sim, as
        // the refusals below show.
        return Robolectric.buildActivity(RFQ.class, new Intent(Util.getContext(), RFQ.class).putExtra("cat", cat)).setup().get();
    }

    private static void refused(RFQ form, String message) {
        ripple(form, R.id.more1);
        // The toast is read right after the tap, without waiting.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rfqRefusesIncompleteFormsAndShowsTheServersRefusal() throws Exception {
        main();
        RFQ sim = rfq(1);
        refused(sim, "Please enter aircraft type!");
        // With all six fields filled, only the condition check remains.
        for (int id : new int[]{R.id.atype, R.id.engine, R.id.imagegenerater, R.id.type, R.id.certification, R.id.certificationlevel}) type(sim, id, "x");
        refused(sim, "Please select any condition!");
        RFQ book = rfq(5);
        for (int id : new int[]{R.id.airtype, R.id.bsengine, R.id.bsimagegenerater, R.id.bssimtype, R.id.bscertification, R.id.bscertificationlevel}) {
            type(book, id, "x");
        }
        refused(book, "Please enter location!");
        refused(rfq(2), "Please enter Part Manufacturer!");
        RFQ expert = rfq(3);
        refused(expert, "Please Insert Statement Of Work!");
        refused(rfq(4), "Please Insert Statement Of Work!"); // Events has no form: its button sends and says nothing
        type(expert, R.id.excomment, "   "); // the server finds nothing requested
        ripple(expert, R.id.more1);
        // Blank text passes the form's check, but the server refuses it. The form shows
        // server_error, stays open, and no quote is stored.
        toast(expert.getString(R.string.server_error));
        assertFalse(expert.isFinishing());
        assertTrue(ids("getQuotes.php").isEmpty());
    }
}
