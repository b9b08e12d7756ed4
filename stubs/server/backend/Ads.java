// Part of the stand-in for the app's PHP back end: ads with their pictures and owner, favourites, messages to an
// ad's author and requests for quotes (the /webapp/*.php calls of those areas). State lives in memory; pictures
// are stored as PNG under the data folder's images/img/<pictures>/.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every ad, favourite and quote request only in this object's fields, so a restart of the
 * server loses them all and the counters begin again at 1. Picture folders already written under
 * the data folder stay on disk, but no ad points to them any more. Each handler reads the
 * request's parameters as strings and answers with BackEnd's ok or fail object.
 */
class Ads {

    /** The category fields, under getad.php's key names, as postAd.php and updateAd.php receive them. */
    static final String[] FIELDS = {"price", "used", "manufacturer", "aircraft", "engines", "year_service", "qualification",
            "visual_system", "motion_system", "part_number", "serial_number", "url", "location"};
    /** The RFQ form fields of each category (index = category code). */
    static final String[][] QUOTE_FIELDS = {{}, {"aircraft", "engine", "img", "stype", "authority", "clevel", "con", "con1", "Comments"},
            {"manufacture", "smanufacture", "partnumber", "serialnumber", "Comments"}, {"Comments"}, {},
            {"aircraft", "engine", "img", "stype", "authority", "clevel", "location", "lease", "Comments"}};

    final BackEnd server;
    final List<JSONObject> ads = new ArrayList<>();
    final Set<String> favourites = new HashSet<>(); // "<user>/<ad id>"
    final List<JSONObject> quotes = new ArrayList<>();
    int lastAd, lastPictures, lastQuote;

    Ads(BackEnd server) {
        this.server = server;
    }

    JSONObject postAd(Map<String, String> p, Map<String, String> files) throws JSONException, IOException {
        JSONObject u = server.user(p.get("user"));
        int cat = code(p.get("cat"));
        if (u == null || cat == 0) return BackEnd.fail("Unknown user or category");
        if (BackEnd.val(p, "title").trim().isEmpty()) return BackEnd.fail("The ad needs a title");
        JSONObject ad = new JSONObject().put("id", lastAd + 1).put("user", u.optString("ID")).put("title", "").put("description", "").put("sub_category", "")
                .put("date", BackEnd.today()).put("views", 0).put("status", "Pending").put("pictures", "").put("filescount", 0);
        for (String k : FIELDS) ad.put(k, "");
        String error = fill(ad, p, cat, files);
        if (error != null) return BackEnd.fail(error);
        lastAd++;
        ads.add(ad);
        return BackEnd.ok().put("id", ad.getInt("id"));
    }

    JSONObject updateAd(Map<String, String> p, Map<String, String> files) throws JSONException, IOException {
        JSONObject ad = find(p.get("id"));
        if (ad == null || !ad.getString("user").equals(p.get("user"))) return BackEnd.fail("No such ad of this user");
        int cat = p.containsKey("cat") ? code(p.get("cat")) : ad.getInt("cat");
        if (cat == 0) return BackEnd.fail("Unknown category");
        String error = fill(ad, p, cat, files);
        return error == null ? BackEnd.ok() : BackEnd.fail(error);
    }

    /** Sets the ad's category and the fields given, and replaces its pictures when files came; an error text or null. */
    String fill(JSONObject ad, Map<String, String> p, int cat, Map<String, String> files) throws JSONException, IOException {
        List<BufferedImage> images = new ArrayList<>();
        for (String path : BackEnd.uploads(files)) {
            BufferedImage img = BackEnd.readImage(path);
            if (img == null) return "file_upload" + (images.size() + 1) + " is not a picture";
            images.add(img);
        }
        if (images.size() > 0 || ad.getString("pictures").isEmpty()) {
            String pictures = "p" + (++lastPictures); // a new folder, so that no cached picture of the old set shows
            File dir = new File(server.data, "images/img/" + pictures);
            for (int i = 0; i < images.size(); i++) {
                BackEnd.writePng(images.get(i), new File(dir, "main_pngs/" + i + ".png"));
            }
            if (images.size() > 0) BackEnd.writePng(images.get(0), new File(dir, "thumb_0.png"), 240);
            ad.put("pictures", pictures).put("filescount", images.size());
        }
        ad.put("cat", cat).put("category", BackEnd.CATEGORIES[cat]);
        if (p.containsKey("sub") || cat == 4) ad.put("sub_category", cat == 4 ? "Events" : p.get("sub"));
        for (String k : new String[]{"title", "description"}) {
            if (p.containsKey(k)) ad.put(k, p.get(k));
        }
        for (String k : FIELDS) {
            if (p.containsKey(k)) ad.put(k, p.get(k));
        }
        return null;
    }

    JSONObject getAds(Map<String, String> p) throws JSONException {
        int cat = "6".equals(p.get("cat")) || "7".equals(p.get("cat")) ? Integer.parseInt(p.get("cat")) : code(p.get("cat"));
        String sub = BackEnd.val(p, "sub").trim();
        if (cat == 0) return BackEnd.fail("Unknown category");
        JSONArray ids = new JSONArray(), list = new JSONArray();
        for (int i = ads.size() - 1; i >= 0; i--) {
            JSONObject ad = ads.get(i);
            boolean match;
            if (cat == 4) {
                match = ad.getInt("cat") == 4;
            } else if (cat == 6) {
                match = sub.equalsIgnoreCase("All Ads") || ad.getString("category").equalsIgnoreCase(sub);
            } else if (cat == 7) {
                String q = sub.toLowerCase();
                match = (ad.getString("title") + "\n" + ad.getString("description") + "\n" + ad.getString("sub_category")).toLowerCase().contains(q);
            } else {
                match = ad.getInt("cat") == cat && ad.getString("sub_category").equalsIgnoreCase(sub);
            }
            if (match) {
                ids.put(ad.getInt("id"));
                list.put(listed(ad).put("like", favourites.contains(p.get("user") + "/" + ad.getInt("id"))));
            }
        }
        return BackEnd.ok().put("ids", ids).put("ads", list);
    }

    JSONObject getAd(Map<String, String> p) throws JSONException {
        JSONObject ad = find(p.get("ad"));
        if (ad == null) return BackEnd.fail("No such ad");
        ad.put("views", ad.getInt("views") + 1);
        JSONObject owner = server.user(ad.getString("user"));
        JSONObject r = listed(ad).put("success", 1).put("status", ad.getString("status"));
        for (String k : FIELDS) r.put(k, ad.getString(k));
        r.put("user_pic", BackEnd.AVATAR).put("fb", owner.getString("facebook")).put("tw", owner.getString("twitter"))
                .put("li", owner.getString("linkedin")).put("gp", owner.getString("google-plus")).put("in", owner.getString("instagram"))
                .put("url", ad.getInt("cat") == 3 ? ad.getString("url") : owner.getString("website"));
        return r;
    }

    JSONObject getMyAds(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = ads.size() - 1; i >= 0; i--) {
            if (ads.get(i).getString("user").equals(p.get("user"))) list.put(listed(ads.get(i)).put("status", ads.get(i).getString("status")));
        }
        return BackEnd.ok().put("ads", list);
    }

    JSONObject getFavAds(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = ads.size() - 1; i >= 0; i--) {
            if (favourites.contains(p.get("user") + "/" + ads.get(i).getInt("id"))) list.put(listed(ads.get(i)));
        }
        return BackEnd.ok().put("ads", list);
    }

    JSONObject deleteMyAd(Map<String, String> p) throws JSONException {
        JSONObject ad = find(p.get("id"));
        if (ad == null || !ad.getString("user").equals(p.get("user"))) return BackEnd.fail("No such ad of this user");
        ads.remove(ad);
        for (JSONObject u : server.users) favourites.remove(u.optString("ID") + "/" + ad.getInt("id"));
        return BackEnd.ok();
    }

    JSONObject favourite(Map<String, String> p) {
        if (server.user(p.get("user")) == null || find(p.get("aid")) == null) return BackEnd.fail("Unknown user or ad");
        String key = p.get("user") + "/" + find(p.get("aid")).optInt("id");
        if ("1".equals(p.get("op"))) {
            favourites.add(key);
        } else if ("0".equals(p.get("op"))) {
            favourites.remove(key);
        } else {
            return BackEnd.fail("op must be 1 (add) or 0 (remove)");
        }
        return BackEnd.ok();
    }

    JSONObject removeFav(Map<String, String> p) {
        JSONObject ad = find(p.get("id"));
        boolean removed = ad != null && favourites.remove(p.get("user") + "/" + ad.optInt("id"));
        return removed ? BackEnd.ok() : BackEnd.fail("Not among this user's favourites");
    }

    JSONObject contactAuthor(Map<String, String> p) throws JSONException {
        JSONObject owner = server.user(p.get("user"));
        if (owner == null) return BackEnd.fail("Unknown author");
        if (BackEnd.val(p, "subject").trim().isEmpty() || BackEnd.val(p, "comments").trim().isEmpty()) {
            return BackEnd.fail("Subject and message are needed");
        }
        JSONObject m = new JSONObject().put("date", BackEnd.now());
        for (String k : new String[]{"contactName", "email", "subject", "comments", "title"}) m.put(k, BackEnd.val(p, k));
        owner.getJSONArray("messages").put(m);
        return BackEnd.ok();
    }

    JSONObject getQuote(Map<String, String> p) throws JSONException {
        int cat = code(p.get("category"));
        if (server.user(p.get("user")) == null || cat == 0 || cat == 4) return BackEnd.fail("Unknown user or category");
        StringBuilder main = new StringBuilder();
        JSONObject q = new JSONObject();
        for (String k : QUOTE_FIELDS[cat]) {
            String v = BackEnd.val(p, k).trim();
            q.put(k, v);
            if (!v.isEmpty()) main.append(main.length() > 0 ? ", " : "").append(v);
        }
        if (main.length() == 0) return BackEnd.fail("The request is empty");
        lastQuote++;
        q.put("id", lastQuote).put("user", p.get("user")).put("cno", "RFQ-" + lastQuote).put("date", BackEnd.today())
                .put("name", BackEnd.CATEGORIES[cat] + (BackEnd.val(p, "cat").isEmpty() ? "" : " - " + p.get("cat")))
                .put("main", main.toString());
        quotes.add(q);
        return BackEnd.ok();
    }

    JSONObject getQuotes(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = quotes.size() - 1; i >= 0; i--) {
            JSONObject q = quotes.get(i);
            if (q.getString("user").equals(p.get("user"))) {
                list.put(new JSONObject().put("id", q.getInt("id")).put("name", q.getString("name")).put("date", q.getString("date"))
                        .put("main", q.getString("main")).put("cno", q.getString("cno")));
            }
        }
        return BackEnd.ok().put("ads", list);
    }

    JSONObject removeQuote(Map<String, String> p) throws JSONException {
        for (JSONObject q : quotes) {
            if (q.optString("id").equals(p.get("id")) && q.getString("user").equals(p.get("user")) && q.getString("cno").equals(p.get("cno"))) {
                quotes.remove(q);
                return BackEnd.ok();
            }
        }
        return BackEnd.fail("No such quote of this user");
    }

    /** The shared ad object of getads, getFavAds and getMyAds. */
    JSONObject listed(JSONObject ad) throws JSONException {
        JSONArray ilist = new JSONArray();
        for (int i = 0; i < ad.getInt("filescount"); i++) ilist.put(new JSONObject().put("image", i + ".png"));
        JSONObject owner = server.user(ad.getString("user"));
        return new JSONObject().put("id", ad.getInt("id")).put("title", ad.getString("title")).put("description", ad.getString("description"))
                .put("sub_category", ad.getString("sub_category")).put("category", ad.getString("category"))
                .put("user_id", BackEnd.name(owner)).put("user", ad.getString("user")).put("date", ad.getString("date"))
                .put("views", ad.optString("views")).put("pictures", ad.getString("pictures"))
                .put("pictures_dir", "/images/img/" + ad.getString("pictures") + "/main_pngs/")
                .put("filescount", ad.getInt("filescount")).put("ilist", ilist);
    }

    JSONObject find(String id) {
        for (JSONObject ad : ads) {
            if (ad.optString("id").equals(id)) return ad;
        }
        return null;
    }

    /** A category code 1..5, or 0. */
    static int code(String s) {
        try {
            int c = Integer.parseInt(s == null ? "" : s.trim());
            return c >= 1 && c <= 5 ? c : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
