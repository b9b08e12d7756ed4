/*
 * Robolectric tests that drive the posting and My Ads screens against the back end that the base
 * class starts, then read the stored result back through call(). Each test logs in a new user,
 * moves through the hub, the posting steps and dialogs with drawer, ripple, next and press, and
 * checks the toasts. The Gallery provider answers picture picks. Some steps send the app to a
 * local HttpServer made by answering(), either through Util.webapp or through an adapter's link,
 * and a latch decides when it replies. Every such redirect is undone in a finally block, so the
 * steps after it reach the real back end again.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import cydelia.simtrader.activities.Cart;
import cydelia.simtrader.activities.EditStep1;
import cydelia.simtrader.activities.EditStep2;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.PostStep1;
import cydelia.simtrader.activities.PostStep2;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.frames.Blog;
import cydelia.simtrader.frames.MyAccount;
import cydelia.simtrader.frames.MyQutes;
import cydelia.simtrader.frames.OrderHistory;
import cydelia.simtrader.tabs.Favourite;
import cydelia.simtrader.tabs.MyAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post an ad, manage my ads; the hub's reloads, posting an Event, the posting screens' refusals. */
public class PostAdJobsTest extends JobTestBase {

    /** The gallery as PostStep2 reads a pick: content://media/.../n answers the n-th picture's file in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The position of a path in this list is the number that ends the URI pick() returns, and
         * query() reads it back by that number; the list is static, so it is shared by all tests
         * in the run.
         */
        static final List<String> pictures = new ArrayList<>();

        /**
         * Writes a real 48x32 PNG so the app gets a file it can decode; only pixel (0,0) takes
         * rgb, so picks with different colours give different files. The first pick in a run
         * stores index 0 and returns a URI ending in "/0".
         */
        static Intent pick(int rgb) throws Exception {
            File f = File.createTempFile("picked", ".png");
            BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, rgb);
            ImageIO.write(image, "png", f);
            // The file stays on disk until the JVM exits, so query() can still hand out its path
            // after the pick has returned.
            f.deleteOnExit();
            pictures.add(f.getPath());
            // size() - 1 is the index of the path just added: after two picks the URIs end in "/0"
            // and "/1".
            return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (pictures.size() - 1)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; the answer is always one row with the
            // DATA column. A last segment that is not a number makes parseInt throw, and an index
            // with no picture makes get() throw.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pictures.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        /**
         * The rest of the provider is not used by a pick; it stores nothing and only returns null
         * or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // helpers, BillingJobsTest uses them too

    /** The row that shows the text, with every row laid out. */
    static View row(RecyclerView rv, String text) {
        // A Robolectric view is not laid out unless asked, so the RecyclerView may have no child
        // rows. An exact 480x4000 measure and layout binds the rows that fit in that height, and
        // rows beyond it are not searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // text() only matches views that are shown. The row is returned, not the TextView, so
            // callers can find that row's own buttons in it.
            if (text(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        }
        throw new AssertionError(text + " is not listed");
    }

    static RecyclerView myAds(MainActivity main, int count) throws Exception {
        // Until the list screen has set its adapter, getAdapter() returns null and the call throws
        // NullPointerException, which waitFor takes as "not yet" and retries.
        waitFor("My Ads", () -> ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount() == count);
        return main.findViewById(R.id.rv);
    }

    static JSONObject getAd(String id) {
        return call("getad.php", "ad", id, "user", "0");
    }

    @Test
    public void postAnAdWithTwoImages() throws Exception {
        // Robolectric does not put MediaStore's "media" authority here by itself, so registering
        // Gallery under it sends the app's query for a picked image URI to Gallery.
        logIn();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The controller is kept so the hub can be paused and resumed once the post is done.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = hub.get();
        drawer(main, 3);
        ((Spinner) main.findViewById(R.id.cat)).setSelection(1);
        // Runs what the category selection posted, which fills the sub-category spinner; without
        // it, index 1 of the sub-category spinner might not exist yet.
        ShadowLooper.idleMainLooper();
        ((Spinner) main.findViewById(R.id.subc)).setSelection(1);
        ripple(main, R.id.more1);

        PostStep1 step1 = next(main, PostStep1.class);
        // nanoTime makes the title unique on the shared back end, so the contains() checks below
        // cannot match another test's ad.
        String title = "Full flight sim " + System.nanoTime();
        type(step1, R.id.title, title);
        type(step1, R.id.description, "Level D, low hours");
        int[] fields = {R.id.manufacture, R.id.aircraft, R.id.engine, R.id.yis, R.id.qualification, R.id.visual, R.id.motion};
        for (int field : fields) type(step1, field, "2009");
        ripple(step1, R.id.more1);

        PostStep2 step2 = next(step1, PostStep2.class);
        type(step2, R.id.price, "125000");
        for (int rgb : new int[]{0xFF0000, 0x00FF00}) {
            ripple(step2, R.id.pick);
            // Hands Gallery's intent back as the RESULT_OK answer to the pick activity that
            // PostStep2 just started, as a chosen picture would.
            shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivity(), Activity.RESULT_OK, Gallery.pick(rgb));
        }
        ripple(step2, R.id.submit);
        // The answer to the post comes on another thread; PostStep2 finishes once it has been
        // handled.
        waitFor("the post", step2::isFinishing);
        assertTrue(ShadowToast.showedToast("Ad Successfully Posted!"));

        hub.pause().resume(); // back on the hub, PostNewAd shows My Ads
        assertTrue(shown(main) instanceof MyAds);
        assertNotNull(row(myAds(main, 1), title));
        // The user is new, so the single ad in getMyAds is the one just posted.
        JSONObject ad = call("getMyAds.php", "user", userId).getJSONArray("ads").getJSONObject(0);
        assertEquals(2, ad.getInt("filescount"));
        // Two picks give main_pngs/0.png and 1.png under the ad's pictures folder, plus
        // thumb_0.png. ImageIO.read returns null for something that is not an image, so each
        // assertion checks for a readable picture.
        for (String image : new String[]{"main_pngs/0.png", "main_pngs/1.png", "thumb_0.png"}) {
            assertNotNull(image, ImageIO.read(new URL(Util.ads + ad.getString("pictures") + "/" + image)));
        }
        assertEquals("125000", getAd(ad.getString("id")).getString("price"));
        // The same ad must be listed under both category and sub-category pairs.
        assertTrue(call("getads.php", "cat", "1", "sub", "Full Flight Simulators").toString().contains(title));
        assertTrue(call("getads.php", "cat", "6", "sub", "Simulators For Sale").toString().contains(title));
    }

    /**
     * Posts straight to postAd.php without the screens. optString gives "" when the answer has no
     * id.
     */
    static String ad(String user, String sub, String title) {
        return call("postAd.php", "user", user, "cat", "2", "sub", sub, "title", title, "description", "<p>d</p>", "price", "900",
                "manufacturer", "CAE", "part_number", "P-1", "serial_number", "S-1").optString("id");
    }

    @Test
    public void manageMyAds() throws Exception {
        logIn();
        String a = "Visual " + System.nanoTime(), b = "Motion " + System.nanoTime();
        String idA = ad(userId, "Visual Systems", a), idB = ad(userId, "Motion Systems", b);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menus = drawer(main, 5).getView().findViewById(R.id.menus);
        // Entry 0's view is passed back as the convertView for entry 1, so the check proves the
        // adapter rebinds a reused view and does not keep the old label.
        View reused = menus.getAdapter().getView(1, menus.getAdapter().getView(0, null, menus), menus); // a recycled entry
        assertEquals("My Ads", ((TextView) reused.findViewById(R.id.name)).getText().toString());
        reused.performClick();

        // no plan on display to buy: told
        RecyclerView.Adapter<?> adapter = myAds(main, 2).getAdapter();
        // The adapter's link is saved so the finally block can restore it.
        String plans = ReflectionHelpers.getField(adapter, "singlePlanLink");
        // A latch of 0 never waits, so this server answers at once, with success and an empty plan
        // list.
        HttpServer none = answering(new JSONObject().put("success", 1).put("plan", new JSONArray()).toString(), new CountDownLatch(0));
        ReflectionHelpers.setField(adapter, "singlePlanLink", "http://localhost:" + none.getAddress().getPort() + "/getPlans.php");
        try {
            ripple(row(myAds(main, 2), a).findViewById(R.id.more1));
            press("Purchase Now");
            toast(main.getString(R.string.InternalError));
        } finally {
            // Stopped and restored even if the assertions fail, so the purchase below reaches the
            // real plans.
            none.stop(0);
            ReflectionHelpers.setField(adapter, "singlePlanLink", plans);
        }

        // no credit: the single-ad plan, Cart, Payment
        ripple(row(myAds(main, 2), a).findViewById(R.id.more1));
        press("Purchase Now");
        // The plans arrive on another thread, so Cart starts only later; next() would fail if it
        // were called before any activity was started.
        waitFor("the cart", () -> shadowOf(main).peekNextStartedActivity() != null);
        Cart cart = next(main, Cart.class);
        assertEquals(a, ((TextView) cart.findViewById(R.id.adtitle)).getText().toString());
        ripple(cart, R.id.more1);
        BillingJobsTest.paid(BillingJobsTest.card(next(cart, cydelia.simtrader.activities.Payment.class)));
        assertTrue(ShadowToast.showedToast("Payment Made Successfully. Ad Activated."));
        assertEquals("Active", getAd(idA).getString("status"));
        // Opening My Ads again reloads it from the server, where ad a is now active.
        mySim(main, 1);
        RecyclerView list = myAds(main, 2);
        assertNotNull(text(row(list, a), "Edit"));
        // The active ad's holder is bound to ad b's position. The button must read "Activate"
        // again, and must not keep "Edit" from its last binding.
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row(list, a)); // the active ad's row, bound to the other
        list.getAdapter().bindViewHolder(recycled, list.getChildViewHolder(row(list, b)).getAdapterPosition());
        assertEquals("Activate", ((TextView) recycled.itemView.findViewById(R.id.activate)).getText().toString());

        // credit kept here that the server doesn't have: the activation is refused, and told
        new SharedPrefernce(main).setUserData("ads", "1");
        // The app is now told there is one ad of credit, but the server holds none for this user.
        ripple(recycled.itemView.findViewById(R.id.more1));
        press("Yes");
        toast(main.getString(R.string.InternalError));
        // The server refused, so ad b stays unpaid.
        assertEquals("Pending", getAd(idB).getString("status"));

        // with credit (My Account loads it): purchase.php from credit
        call("purchase.php", "user", userId, "plan_id", "4", "customer_id", "", "subscribe_id", "", "discount", "0", "ad_id", "0", "category", "0");
        // My Account reloads the credit from the server, the credit that the purchase.php call
        // above has just added.
        mySim(main, 0);
        waitFor("the credit", () -> text(main.findViewById(R.id.content_frame), "Ads Available: 5") != null);
        mySim(main, 1);
        ripple(row(myAds(main, 2), b).findViewById(R.id.more1));
        press("Yes");
        waitFor("the activation", () -> ShadowToast.showedToast("Ad Activated Successfully."));
        assertEquals("Active", getAd(idB).getString("status"));
        // Five ads of credit less the one activation leaves four.
        assertEquals("4", call("getUserPackage.php", "user", userId).getString("ads"));

        // edit
        ripple(row(myAds(main, 2), a).findViewById(R.id.more1));
        EditStep1 edit1 = next(main, EditStep1.class);
        // EditStep1 loads the ad over the network; the part number "P-1" that ad() posted shows
        // that the fields are filled.
        waitFor("the ad's fields", () -> ((TextView) edit1.findViewById(R.id.partnumber)).getText().toString().equals("P-1"));
        type(edit1, R.id.title, a + " edited");
        // This button is clicked directly, with no ripple listener in between.
        edit1.findViewById(R.id.button).performClick();
        EditStep2 edit2 = next(edit1, EditStep2.class);
        type(edit2, R.id.price, "750");
        ripple(edit2, R.id.submit);
        waitFor("the update", edit2::isFinishing);
        JSONObject edited = getAd(idA);
        assertEquals(a + " edited", edited.getString("title"));
        assertEquals("750", edited.getString("price"));
        // The edit kept the sub-category it was given by ad().
        assertEquals("Visual Systems", edited.getString("sub_category"));

        // delete
        ripple(row(myAds(main, 2), b).findViewById(R.id.more2));
        press("Delete");
        waitFor("the deletion", () -> ShadowToast.showedToast("Ad deleted."));
        // Only ad a is left on the server after the deletion.
        JSONArray mine = call("getMyAds.php", "user", userId).getJSONArray("ads");
        assertEquals(1, mine.length());
        assertEquals(idA, mine.getJSONObject(0).getString("id"));
    }

    @Test
    public void theHubPutsBackTheScreenAndTellsTheOutcome() throws Exception {
        MainActivity main = main();
        // Each case is {first argument, second argument, screen expected in content_frame, toast
        // expected} for ReloadMyADSList.
        Object[][] cases = {{1, 0, MyAds.class, "Failed to delete the ad, try again later!"}, {1, 1, MyAds.class, "Ad deleted."},
                {1, 2, MyAds.class, "Ad activated."}, {1, 3, MyAds.class, "Ad paid and activated."},
                {2, 0, Favourite.class, "Failed to remove from favourites, try again later!"}, {2, 1, Favourite.class, "Removed from favourites."},
                {3, 0, OrderHistory.class, "Failed to remove the order, try again later!"}, {3, 1, OrderHistory.class, "Order removed."},
                {4, 0, MyQutes.class, "Failed to remove the quote, try again later!"}, {4, 1, MyQutes.class, "Quote removed."},
                {6, 0, MyAccount.class, "Subscription cancelled."}, {8, 2, Blog.class, "Failed to delete the blog post, try again later!"},
                {8, 1, Blog.class, "Blog post deleted."}, {5, 0, MyAds.class, "Ad posted."}};
        // Set before the cases run so that the check after the loop proves the reloads cleared it.
        Util.newAd = 1;
        for (Object[] c : cases) {
            main.ReloadMyADSList((Integer) c[0], (Integer) c[1]);
            ShadowLooper.idleMainLooper();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The toast text is the assertion message, so a failure names the case.
            assertEquals(c[3] + "", c[2], shown(main).getClass());
        }
        assertEquals(0, Util.newAd);
        main.ReloadMyADSList(7, 1); // no such screen: nothing changes
        ShadowLooper.idleMainLooper();
        // The total number of toasts still equals the number of cases, so the call with 7 showed
        // none.
        assertEquals(cases.length, ShadowToast.shownToastCount());
    }

    @Test
    public void aListPulledOrLeftWhileItLoadsListsEachAdOnceAndTheAppGoesOn() throws Exception {
        logIn();
        ad(userId, "Avionics", "Radio " + System.nanoTime());
        ad(userId, "Avionics", "Panel " + System.nanoTime());
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = hub.get();
        String webapp = Util.webapp;
        // Holds every answer of the local server until countDown().
        CountDownLatch answer = new CountDownLatch(1);
        // The server replays the back end's real answer, so the rows shown are the two ads posted
        // above.
        HttpServer slow = answering(call("getMyAds.php", "user", userId).toString(), answer);
        // Only requests made inside this try go to the slow server; the old address is put back
        // right after.
        Util.webapp = "http://localhost:" + slow.getAddress().getPort() + "/";
        try {
            // Opening My Ads starts one load and the pull starts another, and both wait on the
            // latch.
            pull(mySim(main, 1));
        } finally {
            Util.webapp = webapp;
        }
        answer.countDown();
        Thread.sleep(1000); // both loads answered
        // Two answers arrived, yet the list must hold two rows, not four: each ad is listed once.
        myAds(main, 2);
        slow.stop(0);

        // the list screens opened, then the app left before their answers come (success, and no items): no thread may fail
        String answered = "{\"success\":1,\"ads\":[],\"plan\":[],\"user_pic\":\"\",\"subscribe_id\":\"\",\"customer_id\":\"\","
                + "\"status\":\"\",\"plan_date\":\"\",\"unsubscribe_plan\":\"0\",\"plan_name\":\"\",\"plan_type\":\"\"}";
        // A second held server, whose one answer carries every field the list screens read, each
        // one empty.
        CountDownLatch later = new CountDownLatch(1);
        slow = answering(answered, later);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the loading threads are collected here, where they would otherwise
        // go unseen; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Util.webapp = "http://localhost:" + slow.getAddress().getPort() + "/";
        try {
            for (int item : new int[]{2, 4, 6, 0}) mySim(main, item); // My Favourites, Order History, My Quotes, My Account
            ripple(main, R.id.more1); // Purchase
            shown(main);
            // The hub is destroyed while every load is still held, so each answer arrives after
            // its screen is gone.
            hub.pause().stop().destroy();
            later.countDown();
            // Runs the main looper for 1.5 seconds so the answers posted back to the destroyed
            // screens are handled.
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
        } finally {
            Util.webapp = webapp;
            Thread.setDefaultUncaughtExceptionHandler(handler);
            slow.stop(0);
        }
        // Comparing with an empty list makes a failure print every collected exception.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void anEventGoesWithoutSubCategoryOrPriceAndIsListedUnderEvents() throws Exception {
        MainActivity main = main();
        drawer(main, 3);
        ((Spinner) main.findViewById(R.id.cat)).setSelection(5);
        ShadowLooper.idleMainLooper();
        // The Events category offers no real sub-category, and posting goes on without one.
        assertEquals(1, ((Spinner) main.findViewById(R.id.subc)).getCount()); // "Select Sub-Category" alone
        ripple(main, R.id.more1);
        PostStep1 step1 = next(main, PostStep1.class);
        String title = "Sim expo " + System.nanoTime();
        type(step1, R.id.title, title);
        type(step1, R.id.description, "Two days of simulators");
        type(step1, R.id.location, "Montreal");
        ripple(step1, R.id.more1);
        PostStep2 step2 = next(step1, PostStep2.class);
        // An Event is posted without the price row.
        assertFalse(step2.findViewById(R.id.price_row).isShown());
        ripple(step2, R.id.submit);
        waitFor("the post", step2::isFinishing);
        assertEquals(1, Util.newAd); // the hub shows My Ads when it is back
        JSONObject ad = call("getMyAds.php", "user", userId).getJSONArray("ads").getJSONObject(0);
        // The posting screens filed the ad under Events.
        assertEquals("Events", ad.getString("category"));
        assertEquals("Montreal", getAd(ad.getString("id")).getString("location"));
        assertTrue(call("getads.php", "cat", "4", "sub", "Events").toString().contains(title));
    }

    @Test
    public void postingRefusesWhatIsMissing() throws Exception {
        MainActivity main = main();
        drawer(main, 3);
        ripple(main, R.id.more1);
        // Pressing on with nothing chosen gives the category refusal first.
        assertEquals("Please Select Any Category!", ShadowToast.getTextOfLatestToast());
        ((Spinner) main.findViewById(R.id.cat)).setSelection(3);
        ShadowLooper.idleMainLooper();
        ripple(main, R.id.more1);
        assertEquals("Please Select Any Sub-Category!", ShadowToast.getTextOfLatestToast());
        // Both refusals kept the hub from starting PostStep1.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The extras PostStep1 is started with, given directly so the hub screen is not needed.
        Intent spares = new Intent().putExtra("cat", 2).putExtra("sub", "Avionics");
        PostStep1 step1 = Robolectric.buildActivity(PostStep1.class, spares).setup().get();
        // 0 marks the last refusal, after which no field is filled in.
        int[] fields = {R.id.title, R.id.description, R.id.manufacture, 0};
        String[] refusals = {"Please add a title!", "Please add description!", "Please add manufacture!", "Please add part number!"};
        // Each press is refused for the first empty field, which is then filled with "x": press
        // one refuses the title, press two the description, press three the manufacture and press
        // four the part number.
        for (int i = 0; i < fields.length; i++) {
            ripple(step1, R.id.more1);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            if (fields[i] != 0) type(step1, fields[i], "x");
        }
        assertNull(shadowOf(step1).getNextStartedActivity());

        // What PostStep1 passes on in "data", given directly so PostStep2 can be tested alone.
        ArrayList<String> data = new ArrayList<>(Arrays.asList("T", "<p>D</p>", "CAE", "P-1", "S-1", "2", "Avionics"));
        PostStep2 step2 = Robolectric.buildActivity(PostStep2.class, new Intent(spares).putExtra("data", data)).setup().get();
        ripple(step2, R.id.submit);
        assertEquals("Please enter the price!", ShadowToast.getTextOfLatestToast());
        Intent bas = new Intent().putExtra("cat", 5).putExtra("sub", "Airline Simulators").putExtra("data", data);
        // Category 5 is the case in which PostStep2 asks for a location once the price is taken
        // care of.
        step2 = Robolectric.buildActivity(PostStep2.class, bas).setup().get();
        ((CheckBox) step2.findViewById(R.id.contact)).setChecked(true); // "Please contact" stands for the price
        ripple(step2, R.id.submit);
        assertEquals("Please add location!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent
    }
}
