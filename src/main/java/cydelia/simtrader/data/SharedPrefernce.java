package cydelia.simtrader.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user and what the app keeps about them, in Android's SharedPreferences. The
 * positional writes (setLogin, setUserPlans) store each slot under the key that the keyed reads use.
 */
public class SharedPrefernce {

    // setLogin's slots, as Login fills them
    private static final String[] LOGIN_KEYS = {"login", "password", "user", "nicename", "email", "website", "display_name"};
    // setUserPlans' slots, as MyAccount fills them from getUserPackage.php
    private static final String[] PLAN_KEYS = {"user_pic", "subscribe_id", "customer_id", "ads", "status",
            "plan_date", "plan", "unsubscribe_plan", "plan_name", "plan_type"};

    private final SharedPreferences prefs;

    public SharedPrefernce(Context context) {
        prefs = context.getSharedPreferences("simtrader", Context.MODE_PRIVATE);
    }

    public void setLogin(String[] u) {
        SharedPreferences.Editor editor = prefs.edit();
        put(editor, LOGIN_KEYS, u);
        editor.putBoolean("isLogin", true).commit();
    }

    public boolean isLogin() {
        return prefs.getBoolean("isLogin", false);
    }

    public String user() {
        return getUserData("user");
    }

    public void setUserPlans(String[] p) {
        SharedPreferences.Editor editor = prefs.edit();
        put(editor, PLAN_KEYS, p);
        editor.commit();
    }

    public String getUserData(String key) {
        return prefs.getString(key, "");
    }

    public void setUserData(String key, String value) {
        prefs.edit().putString(key, value == null ? "" : value).commit();
    }

    public int getUserDataInt(String key) {
        try {
            return Integer.parseInt(getUserData(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSubscribeID() {
        return getUserData("subscribe_id");
    }

    public String getCustomerID() {
        return getUserData("customer_id");
    }

    private static void put(SharedPreferences.Editor editor, String[] keys, String[] values) {
        for (int i = 0; i < keys.length && i < values.length; i++) {
            editor.putString(keys[i], values[i] == null ? "" : values[i]);
        }
    }
}
