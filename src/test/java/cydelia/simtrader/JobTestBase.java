package cydelia.simtrader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackEnd;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the back-end stand-in, a registered and logged-in user, the hub, and
 * waiting for the answers that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    private static final AtomicInteger users = new AtomicInteger();
    protected String username;
    protected String userId;

    @Before
    public void startBackEnd() {
        BackEnd.start();
        // the app's static state as a new process has it: each test starts the app anew
        Util.sim = Util.spare = Util.experts = Util.events = Util.bas = null;
        Util.newAd = Util.newPurchase = Util.newBlog = 0;
        Util.blogIndex = -1;
    }

    /** Calls the back end as the app does (form POST) and gives its answer. */
    protected static JSONObject call(String endpoint, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new JSONParser().makeHttpRequest(Util.webapp + endpoint, "POST", params);
    }

    /** Registers a new user on the back end and logs them in as Login does. */
    protected void logIn() throws Exception {
        username = "user" + System.nanoTime() % 1000000 + users.incrementAndGet();
        call("register.php", "fname", "Ann", "lname", "Pilot", "company", "Sims Inc", "email", username + "@example.com",
                "username", username, "password", "secret1");
        JSONObject data = call("login.php", "id", username, "pass", "secret1").getJSONObject("user").getJSONObject("data");
        userId = data.getString("ID");
        new SharedPrefernce(RuntimeEnvironment.getApplication()).setLogin(new String[]{username, "secret1", userId,
                data.getString("user_nicename"), data.getString("user_email"), data.getString("user_url"),
                data.getString("display_name"), null, null, null, null, null, null, null});
    }

    /** Logs a new user in and opens the hub, as Splashscreen does for a logged-in user. */
    protected MainActivity main() throws Exception {
        logIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) return;
            } catch (RuntimeException notYet) {
                // a view or an answer is not there yet
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(25);
        }
    }

    /** A pull on the list: the SwipeRefreshLayout calls its listener. */
    protected static void pull(Fragment screen) {
        SwipeRefreshLayout srl = screen.getView().findViewById(R.id.refresher);
        srl.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
    }

    /** A RippleView calls its listener when its animation ends, which Robolectric doesn't draw. */
    protected static void ripple(View view) {
        RippleView.OnRippleCompleteListener listener = ReflectionHelpers.getField(view, "onCompletionListener");
        listener.onComplete((RippleView) view);
    }

    protected static void ripple(Activity activity, int id) {
        ripple(activity.findViewById(id));
    }

    /** Opens the activity that `from` started, with its intent, after checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void toast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen in the hub's content_frame. */
    protected static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A drawer entry of the hub: 0 Home, 1 Categories, 2 Search, 3 Post an Ad, 4 Blog, 5 My SimTrader, 6 Support. */
    protected static Fragment drawer(MainActivity main, int item) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, item, item);
        return shown(main);
    }

    /** My SimTrader, then a grid entry (its adapter's view carries the click). */
    protected static Fragment mySim(MainActivity main, int item) {
        GridView menus = drawer(main, 5).getView().findViewById(R.id.menus);
        menus.getAdapter().getView(item, null, menus).performClick();
        return shown(main);
    }

    /** A server of the test's own that gives every request the JSON answer once the latch is open. */
    protected static HttpServer answering(String json, CountDownLatch open) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try {
                open.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Presses the latest dialog's button. */
    protected static void press(String button) {
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view in the tree whose text is the given one, or null. */
    protected static TextView text(View root, String text) {
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
