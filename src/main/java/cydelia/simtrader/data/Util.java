package cydelia.simtrader.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cydelia.simtrader.adapters.Person;

/**
 * The static state the screens share: where the back end is, the category names, the ad or order
 * that one screen hands to the next, and the per-category caches of loaded tabs.
 */
public class Util {

    // The back end's address is a setting: the system property simtrader.server (this machine by default).
    public static String website = System.getProperty("simtrader.server", "http://localhost:8613/");
    public static String webapp = website + "webapp/";
    public static String blogimages = website + "blogimages/";
    public static String ads = website + "images/img/";

    // Stripe keys, and the Stripe API that stripe-java talks to (the system property simtrader.stripe).
    public static String pubKey = "pk_test_simtrader";
    public static String secKey = "sk_test_simtrader";
    public static String stripeApi = System.getProperty("simtrader.stripe", website.replaceAll("/+$", ""));

    static {
        com.stripe.Stripe.overrideApiBase(stripeApi);
    }

    public static String[] cat = {"Simulators For Sale", "Book A Sim", "Spare Parts", "Industry Experts", "Events"};
    public static String[] cat1 = {"Full Flight Simulators", "Flight Training Devices", "Fixed Base Simulators", "Procedure Trainers"};
    public static String[] cat2 = {"Visual Systems", "Motion Systems", "Avionics", "Computers"};
    public static String[] cat3 = {"Instructors", "Engineers", "Consultants", "Staffing"};
    public static String[] cat4 = {"Events"};
    public static String[] cat5 = {"Airline Simulators", "Helicopter Simulators", "Business Jet Simulators"};
    public static String[] cat6 = {"All Ads", "Simulators For Sale", "Book A Sim", "Spare Parts", "Industry Experts", "Events"};

    public static ArrayList<ArrayList<ads>> sim, spare, experts, events, bas;

    public static String category = "0";
    public static String subcat = "";
    public static ads readmore;
    public static ads editad;
    public static Person order;
    public static ArrayList<String> postData;
    public static JSONObject data;
    public static JSONArray likers = new JSONArray();
    public static ArrayList<blog_data> blogData;
    public static int blogIndex = -1;
    public static int newAd = 0;
    public static int newBlog = 0;
    public static int newPurchase = 0;
    public static int updateProfile = 0;
    public static SharedPrefernce sharedPrefernce;

    private static int tabs = 6;
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static int getCategory(String name) {
        if (name.equalsIgnoreCase("Simulators For Sale")) return 1;
        if (name.equalsIgnoreCase("Spare Parts")) return 2;
        if (name.equalsIgnoreCase("Industry Experts")) return 3;
        if (name.equalsIgnoreCase("Events")) return 4;
        if (name.equalsIgnoreCase("Book A Sim")) return 5;
        return 0;
    }

    public static void setTabs(int t) {
        tabs = t;
    }

    public static int getTabs() {
        return tabs;
    }

    public static void setReadmore(ads ad) {
        readmore = ad;
    }

    public static ads getReadmore() {
        return readmore;
    }

    public static void setSim(ArrayList<ads> list, int sub) {
        sim = cache(sim, list, sub);
    }

    public static void setSpare(ArrayList<ads> list, int sub) {
        spare = cache(spare, list, sub);
    }

    public static void setExperts(ArrayList<ads> list, int sub) {
        experts = cache(experts, list, sub);
    }

    public static void setEvents(ArrayList<ads> list, int sub) {
        events = cache(events, list, sub);
    }

    public static void setBas(ArrayList<ads> list, int sub) {
        bas = cache(bas, list, sub);
    }

    // A tab's list is kept at its index. A tab further on than the next free index is not kept,
    // because HomeTab takes every index below size() as loaded.
    private static ArrayList<ArrayList<ads>> cache(ArrayList<ArrayList<ads>> lists, ArrayList<ads> list, int sub) {
        if (lists == null) lists = new ArrayList<>();
        if (sub < lists.size()) lists.set(sub, list);
        else if (sub == lists.size()) lists.add(list);
        return lists;
    }
}
