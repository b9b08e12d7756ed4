/*
 * Drives the start and login screens under Robolectric. splashLeadsTo builds the splash, runs
 * three seconds of main-looper time and returns the activity it started; typeLogin fills in a
 * fresh login form and taps it. The tests check the route to login or to the hub, the offline
 * toast, what a login stores in preferences, and the refusals.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cydelia.simtrader.activities.Login;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.Splashscreen;
import cydelia.simtrader.data.SharedPrefernce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in. */
public class AccountJobsTest extends JobTestBase {

    private static Intent splashLeadsTo() {
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Runs three seconds of posted main-thread work so the splash can move on; after that it
        // must be finishing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startOpensLoginThenTheHubOnceLoggedIn() throws Exception {
        assertEquals(Login.class.getName(), splashLeadsTo().getComponent().getClassName());
        logIn();
        // After logIn() the same start goes to MainActivity, so the route depends on the stored
        // login state.
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void startOfflineSaysSo() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the splash starts nothing and only shows the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(splashLeadsTo());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    private static Login typeLogin(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.uname)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ripple(login, R.id.login);
        return login;
    }

    @Test
    public void logInStoresTheUserAndOpensTheHub() throws Exception {
        logIn();
        String id = userId;
        // Clearing the simtrader preferences first means the assertions below check only what
        // Login itself stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("simtrader", Context.MODE_PRIVATE).edit().clear().commit();
        final Login login = typeLogin(username, "secret1");
        // The hub is started from a request's answer, so the test polls instead of checking at
        // once.
        waitFor("the hub", () -> shadowOf(login).getNextStartedActivity() != null);
        SharedPrefernce shared = new SharedPrefernce(login);
        assertTrue(shared.isLogin());
        assertEquals(id, shared.user());
        assertEquals(username + "@example.com", shared.getUserData("email"));
        assertEquals("Login Successful!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        typeLogin("", "x");
        assertEquals("Please insert username", ShadowToast.getTextOfLatestToast());
        typeLogin("someone", "");
        assertEquals("Please insert password", ShadowToast.getTextOfLatestToast());
        logIn();
        final Login login = typeLogin(username, "wrong");
        waitFor("the refusal", () -> "Incorrect Details! Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, the login screen must have started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
