package cydelia.simtrader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackEnd;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import static org.junit.Assert.fail;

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

    /** A RippleView calls its listener when its animation ends, which Robolectric doesn't draw. */
    protected static void ripple(View view) {
        RippleView.OnRippleCompleteListener listener = ReflectionHelpers.getField(view, "onCompletionListener");
        listener.onComplete((RippleView) view);
    }

    protected static void ripple(Activity activity, int id) {
        ripple(activity.findViewById(id));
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
