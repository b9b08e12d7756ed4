// The stand-in for the app's PHP back end (which can't be had): a small HTTP server on this machine that keeps
// users, profiles, ads, blog posts, quotes, plans and orders in memory and files (images, invoices) in a data
// folder. It answers every /webapp/*.php call the app makes, /invoice.php, the support page, the image and invoice files, and
// hosts the stand-in for Stripe's API under /v1/ (StripeStandIn). Start: BackEnd.start(), or main for a run alone.
package backend;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class BackEnd {

    static final String[] CATEGORIES = {"", "Simulators For Sale", "Spare Parts", "Industry Experts", "Events", "Book A Sim"};
    static final String AVATAR = "/images/user.png";
    static final String[] PROFILE = {"first_name", "last_name", "company", "desc", "phone", "phone2", "email", "website",
            "facebook", "twitter", "google-plus", "linkedin", "pinterest", "instagram"};
    static final String[] SUBS = {"sim", "bas", "spare", "expert", "event"};

    final File data;
    final int port;
    final List<JSONObject> users = new ArrayList<>();
    final List<JSONObject> resets = new ArrayList<>();
    final List<String> supportMessages = new ArrayList<>();
    int lastUser;
    final Ads ads = new Ads(this);
    final Blog blog = new Blog(this);
    final Billing billing = new Billing(this);
    final StripeStandIn stripe = new StripeStandIn();

    BackEnd(int port, File data) {
        this.port = port;
        this.data = data;
    }

    public static synchronized void start() {
        int port = Integer.parseInt(System.getProperty("simtrader.port", "8613"));
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("localhost", port), 500);
            return; // something already answers on the port
        } catch (IOException free) {
            // nothing there yet: start one
        }
        File data = new File(System.getProperty("simtrader.data", new File(System.getProperty("java.io.tmpdir"), "backend-data").getPath()));
        try {
            final BackEnd backEnd = new BackEnd(port, data);
            NanoHTTPD server = new NanoHTTPD(port) {
                @Override
                public Response serve(IHTTPSession session) {
                    return backEnd.serve(session);
                }
            };
            // the one avatar of every user (the app has no upload for it), also the home page's og:image
            BufferedImage avatar = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = avatar.createGraphics();
            g.setColor(new Color(0x1565C0));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            writePng(avatar, new File(data, AVATAR));
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException("back end could not start on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Back end on port " + System.getProperty("simtrader.port", "8613") + "; Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("/+", "/");
        Map<String, String> files = new HashMap<>();
        Map<String, String> p = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                String type = session.getHeaders().get("content-type");
                if (type != null && type.startsWith("multipart/") && !type.contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
            }
        } catch (IOException | ResponseException e) {
            return json(fail("Unreadable request: " + e.getMessage()));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        try {
            if (path.startsWith("/v1/")) {
                synchronized (this) {
                    return stripe.serve(session.getMethod(), path, p, session.getHeaders().get("authorization"));
                }
            }
            if (path.equals("/webapp/getLinkData.php")) {
                return json(linkData(p.get("url")));
            }
            if (path.equals("/webapp/postBlog.php")) {
                String link = val(p, "preview_d");
                p.put("preview", link.isEmpty() ? "" : linkData(link).toString()); // fetched before taking the lock
            }
            if (path.startsWith("/webapp/") || path.equals("/invoice.php")) {
                synchronized (this) {
                    return json(call(path.substring(path.lastIndexOf('/') + 1), p, files));
                }
            }
            if (path.equals("/")) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", "<!DOCTYPE html><html><head>"
                        + "<title>Flight simulator marketplace</title>"
                        + "<meta name=\"description\" content=\"Simulators, spare parts, experts and events.\">"
                        + "<meta property=\"og:image\" content=\"" + AVATAR + "\"></head>"
                        + "<body><h1>Flight simulator marketplace</h1></body></html>");
            }
            if (path.equals("/support_widget.php")) {
                synchronized (this) {
                    return supportPage(val(p, "message").trim());
                }
            }
            File f = new File(data, path);
            boolean served = path.startsWith("/images/") || path.startsWith("/blogimages/") || path.startsWith("/invoices/");
            if (session.getMethod() == Method.GET && served && !path.contains("..") && f.isFile()) {
                String mime = path.endsWith(".pdf") ? "application/pdf" : "image/png";
                return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(f), f.length());
            }
        } catch (IOException | JSONException e) {
            return json(fail("Server error: " + e));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found: " + path);
    }

    /** The support chat page: a visitor writes to support and sees the messages sent so far. */
    Response supportPage(String message) {
        if (!message.isEmpty()) supportMessages.add(message);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Support</title></head><body><h1>Support</h1><ul>");
        for (String m : supportMessages) page.append("<li>").append(Entities.escape(m)).append("</li>");
        page.append("</ul><form method=\"post\" action=\"/support_widget.php\"><textarea name=\"message\"></textarea>"
                + "<button type=\"submit\">Send</button></form></body></html>");
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page.toString());
    }

    JSONObject call(String name, Map<String, String> p, Map<String, String> files) throws IOException, JSONException {
        switch (name) {
            case "login.php": return login(p);
            case "register.php": return register(p);
            case "checkMail.php": return taken("email", p.get("email"));
            case "checkUsername.php": return taken("username", p.get("username"));
            case "reset.php": return reset(p);
            case "saveProfile.php": return saveProfile(p);
            case "getProfile.php": return getProfile(p);
            case "getSubs.php": return getSubs(p);
            case "updateSubs.php": return updateSubs(p);
            case "getads.php": return ads.getAds(p);
            case "getad.php": return ads.getAd(p);
            case "getMyAds.php": return ads.getMyAds(p);
            case "getFavAds.php": return ads.getFavAds(p);
            case "postAd.php": return ads.postAd(p, files);
            case "updateAd.php": return ads.updateAd(p, files);
            case "deleteMyAd.php": return ads.deleteMyAd(p);
            case "favourites.php": return ads.favourite(p);
            case "removeFav.php": return ads.removeFav(p);
            case "contactAuthor.php": return ads.contactAuthor(p);
            case "get_quote.php": return ads.getQuote(p);
            case "getQuotes.php": return ads.getQuotes(p);
            case "removeQuote.php": return ads.removeQuote(p);
            case "getPlans.php": return billing.getPlans();
            case "purchase.php": return billing.purchase(p);
            case "getUserPackage.php": return billing.getUserPackage(p);
            case "unsubscribed.php": return billing.unsubscribed(p);
            case "getOrders.php": return billing.getOrders(p);
            case "removeOrder.php": return billing.removeOrder(p);
            case "invoice.php": return billing.invoice(p);
            case "getBlog.php": return blog.getBlog(p);
            case "postBlog.php": return blog.postBlog(p, files);
            case "likeBlog.php": return blog.likeBlog(p);
            case "removeBlog.php": return blog.removeBlog(p);
            case "blogComment.php": return blog.comment(p);
            case "comment_cmnt.php": return blog.reply(p);
            case "like_cmnt.php": return blog.likeComment(p);
            case "delete_comment.php": return blog.deleteComment(p);
            default: return fail("Unknown endpoint " + name);
        }
    }

    // ---- users and profile ----

    JSONObject login(Map<String, String> p) throws JSONException {
        String id = val(p, "id");
        for (JSONObject u : users) {
            boolean named = u.getString("username").equalsIgnoreCase(id) || u.getString("email").equalsIgnoreCase(id);
            if (named && u.getString("password").equals(val(p, "pass"))) {
                JSONObject d = new JSONObject().put("ID", u.getInt("ID")).put("user_nicename", u.getString("username").toLowerCase())
                        .put("user_email", u.getString("email")).put("user_url", u.getString("website")).put("display_name", name(u));
                return ok().put("user", new JSONObject().put("data", d));
            }
        }
        return fail("Incorrect username or password");
    }

    JSONObject register(Map<String, String> p) throws JSONException {
        String[] need = {"fname", "lname", "company", "email", "username", "password"};
        for (String k : need) {
            if (val(p, k).trim().isEmpty()) return fail("Missing " + k);
        }
        if (find("username", p.get("username")) != null || find("email", p.get("email")) != null) {
            return fail("Username or email is already registered");
        }
        JSONObject u = new JSONObject().put("ID", ++lastUser).put("username", p.get("username")).put("password", p.get("password"));
        for (String k : PROFILE) u.put(k, "");
        u.put("first_name", p.get("fname")).put("last_name", p.get("lname")).put("company", p.get("company")).put("email", p.get("email"));
        for (String k : SUBS) u.put(k, 0);
        u.put("ads", 0).put("plan", "0").put("plan_name", "basic").put("plan_type", "").put("plan_date", "0000-00-00")
                .put("unsubscribe_plan", "0").put("customer_id", "").put("subscribe_id", "").put("status", "Active")
                .put("messages", new JSONArray());
        users.add(u);
        return ok().put("id", u.getInt("ID"));
    }

    JSONObject taken(String key, String value) throws JSONException {
        return new JSONObject().put("success", find(key, value) != null ? 1 : 0);
    }

    JSONObject reset(Map<String, String> p) throws JSONException {
        JSONObject u = find("email", p.get("email"));
        if (u == null) return fail("No account is registered with this email.");
        // The reply says a reset link was sent, but the request is only added to resets; no mail
        // is sent from here.
        resets.add(new JSONObject().put("user", u.getInt("ID")).put("email", u.getString("email")).put("date", now()));
        return ok().put("message", "A link to reset your password has been sent to " + u.getString("email") + ".");
    }

    JSONObject saveProfile(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("user"));
        if (u == null) return fail("Unknown user");
        String[] keys;
        switch (val(p, "editMode")) {
            case "1": keys = new String[]{"first_name", "last_name", "company", "desc"}; break;
            case "2": keys = new String[]{"phone", "phone2", "email", "website"}; break;
            case "3": keys = new String[]{"facebook", "twitter", "google-plus", "linkedin", "pinterest", "instagram"}; break;
            case "4":
                if (!val(p, "current").equals(u.getString("password"))) return fail("The current password is wrong");
                if (val(p, "confirm2").length() < 5) return fail("The password needs at least 5 characters");
                u.put("password", p.get("confirm2"));
                return ok();
            default: return fail("Unknown editMode");
        }
        if (keys[2].equals("email")) {
            JSONObject other = find("email", p.get("email"));
            if (val(p, "email").isEmpty() || (other != null && other != u)) return fail("This email can't be used");
        }
        for (String k : keys) u.put(k, val(p, k));
        return ok();
    }

    JSONObject getProfile(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("user"));
        if (u == null) return fail("Unknown user");
        JSONObject r = ok();
        for (String k : PROFILE) r.put(k, u.getString(k));
        return r;
    }

    JSONObject getSubs(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("user"));
        if (u == null) return fail("Unknown user");
        JSONObject r = ok();
        for (String k : SUBS) r.put(k, u.getInt(k));
        return r;
    }

    JSONObject updateSubs(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("user"));
        if (u == null) return fail("Unknown user");
        for (String k : SUBS) u.put(k, "1".equals(p.get(k)) ? 1 : 0);
        return ok();
    }

    // ---- link preview (getLinkData.php, and postBlog's preview_d) ----

    JSONObject linkData(String url) {
        try {
            if (url == null || url.trim().isEmpty()) return fail("No url");
            if (!url.matches("(?i)https?://.*")) url = "http://" + url;
            Document doc = Jsoup.connect(url).timeout(10000).get();
            String title = doc.select("meta[property=og:title]").attr("content");
            if (title.isEmpty()) title = doc.title();
            String description = doc.select("meta[name=description]").attr("content");
            if (description.isEmpty()) description = doc.select("meta[property=og:description]").attr("content");
            String image = doc.select("meta[property=og:image]").attr("abs:content");
            if (image.isEmpty()) image = doc.select("img[src]").attr("abs:src");
            if (image.isEmpty()) image = "http://localhost:" + port + AVATAR;
            return ok().put("title", title.isEmpty() ? "null" : title).put("description", description).put("image", image);
        } catch (Exception e) {
            return fail("The page could not be read: " + e.getMessage());
        }
    }

    // ---- shared helpers ----

    JSONObject user(String id) {
        for (JSONObject u : users) {
            if (u.optString("ID").equals(id)) return u;
        }
        return null;
    }

    JSONObject find(String key, String value) {
        for (JSONObject u : users) {
            if (value != null && u.optString(key).equalsIgnoreCase(value.trim())) return u;
        }
        return null;
    }

    static String name(JSONObject u) {
        return (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static JSONObject ok() {
        return new JSONObject(Collections.singletonMap("success", 1));
    }

    static JSONObject fail(String message) {
        Map<String, Object> m = new HashMap<>();
        m.put("success", 0);
        m.put("message", message);
        return new JSONObject(m);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The uploaded files file_upload1, file_upload2, ... in order. NanoHTTPD 2.3.1 appends to the name of the
     *  second and later file parts of a request their index (file_upload21, file_upload32, ...). */
    static List<String> uploads(Map<String, String> files) {
        List<String> paths = new ArrayList<>();
        for (int i = 1; ; i++) {
            String path = files.containsKey("file_upload" + i) ? files.get("file_upload" + i) : files.get("file_upload" + i + (i - 1));
            if (path == null) return paths;
            paths.add(path);
        }
    }

    /** Reads an uploaded picture (PNG, JPEG, GIF, BMP); null when it is not one. */
    static BufferedImage readImage(String tmpPath) throws IOException {
        return tmpPath == null ? null : ImageIO.read(new File(tmpPath));
    }

    /** Writes the picture as a PNG, scaled down to at most maxWidth pixels wide (0: full size). */
    static void writePng(BufferedImage img, File dest, int maxWidth) throws IOException {
        int w = img.getWidth(), h = img.getHeight();
        if (maxWidth > 0 && w > maxWidth) {
            h = Math.max(1, h * maxWidth / w);
            w = maxWidth;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        dest.getParentFile().mkdirs();
        if (!ImageIO.write(out, "png", dest)) throw new IOException("no PNG writer");
    }

    static void writePng(BufferedImage img, File dest) throws IOException {
        writePng(img, dest, 0);
    }

    Response json(JSONObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
    }
}
