// Part of the stand-in for the app's PHP back end: plans (seeded from plans.json), purchases, ad credit, the
// user's package, orders and their PDF invoices (written with PDFBox under the data folder's invoices/).
// The app reports a purchase only after Stripe (here StripeStandIn, which answers unpaid) took the payment.
package backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

class Billing {

    final BackEnd server;
    final JSONArray plans;
    final List<JSONObject> orders = new ArrayList<>();
    int lastOrder;

    Billing(BackEnd server) {
        this.server = server;
        try (InputStream in = Billing.class.getResourceAsStream("plans.json")) {
            plans = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("plan");
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("backend/plans.json is missing or unreadable", e);
        }
    }

    JSONObject getPlans() throws JSONException {
        return BackEnd.ok().put("plan", plans);
    }

    JSONObject plan(String id) throws JSONException {
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).optString("id").equals(id)) return plans.getJSONObject(i);
        }
        return null;
    }

    /** purchase.php: ad_id 0 buys a plan (order, credit, package); an ad id activates that ad, from credit when
     *  plan_id is 1 and customer_id and subscribe_id are "0", else as a paid single-ad order. */
    JSONObject purchase(Map<String, String> p) throws JSONException {
        JSONObject u = server.user(p.get("user"));
        JSONObject plan = plan(p.get("plan_id"));
        if (u == null || plan == null) return BackEnd.fail("Unknown user or plan");
        double discount = number(p.get("discount"));
        String adId = BackEnd.val(p, "ad_id");
        if (!adId.isEmpty() && !adId.equals("0")) {
            JSONObject ad = server.ads.find(adId);
            if (ad == null || !ad.getString("user").equals(u.optString("ID"))) return BackEnd.fail("No such ad of this user");
            if ("1".equals(p.get("plan_id")) && "0".equals(p.get("customer_id")) && "0".equals(p.get("subscribe_id"))) {
                if (u.getInt("ads") <= 0) return BackEnd.fail("No ad credit left");
                u.put("ads", u.getInt("ads") - 1);
            } else {
                order(u, plan, discount);
            }
            ad.put("status", "Active");
            return BackEnd.ok();
        }
        JSONObject order = order(u, plan, discount);
        boolean daily = plan.getString("plan_type").equalsIgnoreCase("Daily");
        u.put("ads", u.getInt("ads") + plan.getInt("ads")).put("plan", plan.optString("id")).put("plan_name", plan.getString("name"))
                .put("plan_type", plan.getString("plan_type")).put("plan_date", BackEnd.today()).put("unsubscribe_plan", "0");
        String customer = BackEnd.val(p, "customer_id"), subscription = BackEnd.val(p, "subscribe_id");
        if (!customer.isEmpty() && !customer.equals("0")) u.put("customer_id", customer);
        u.put("subscribe_id", daily || subscription.equals("0") ? "" : subscription); // buying a package ends the subscription
        return BackEnd.ok().put("order", order.getInt("id"));
    }

    JSONObject order(JSONObject u, JSONObject plan, double discount) throws JSONException {
        lastOrder++;
        JSONObject o = new JSONObject().put("id", lastOrder).put("user", u.optString("ID")).put("plan_id", plan.optString("id"))
                .put("name", plan.getString("name")).put("date", BackEnd.today()).put("price", plan.getDouble("plan_price"))
                .put("discount", discount).put("invoice", BackEnd.now()).put("invoiceID", "INV-" + lastOrder);
        orders.add(o);
        return o;
    }

    JSONObject getUserPackage(Map<String, String> p) throws JSONException {
        JSONObject u = server.user(p.get("user"));
        if (u == null) return BackEnd.fail("Unknown user");
        JSONObject r = BackEnd.ok().put("user_pic", BackEnd.AVATAR).put("ads", u.optString("ads"));
        for (String k : new String[]{"subscribe_id", "customer_id", "status", "plan_date", "plan", "unsubscribe_plan", "plan_name", "plan_type"}) {
            r.put(k, u.getString(k));
        }
        return r;
    }

    JSONObject unsubscribed(Map<String, String> p) throws JSONException {
        JSONObject u = server.user(p.get("user"));
        if (u == null || u.getString("subscribe_id").isEmpty() || !u.getString("subscribe_id").equals(p.get("subscribe_id"))) {
            return BackEnd.fail("No such subscription of this user");
        }
        u.put("unsubscribe_plan", "1");
        return BackEnd.ok();
    }

    JSONObject getOrders(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.getString("user").equals(p.get("user"))) continue;
            list.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name")).put("date", o.getString("date"))
                    .put("price", money(o.getDouble("price"))).put("invoice", o.getString("invoice"))
                    .put("discount", o.getDouble("discount") > 0 ? money(o.getDouble("discount")) : "").put("invoiceID", o.getString("invoiceID")));
        }
        return BackEnd.ok().put("ads", list);
    }

    JSONObject removeOrder(Map<String, String> p) throws JSONException {
        for (JSONObject o : orders) {
            if (o.optString("id").equals(p.get("id")) && o.getString("user").equals(p.get("user"))) {
                orders.remove(o);
                return BackEnd.ok();
            }
        }
        return BackEnd.fail("No such order of this user");
    }

    /** invoice.php: d is the order's invoice field (or its invoiceID). Writes the PDF and names its file. */
    JSONObject invoice(Map<String, String> p) throws JSONException, IOException {
        JSONObject order = null;
        for (JSONObject o : orders) {
            boolean named = o.getString("invoice").equals(p.get("d")) || o.getString("invoiceID").equals(p.get("d"));
            if (named && o.getString("user").equals(p.get("user"))) order = o;
        }
        if (order == null) return BackEnd.fail("No such order of this user");
        JSONObject u = server.user(order.getString("user"));
        double price = order.getDouble("price"), discount = order.getDouble("discount");
        String[] lines = {"Date: " + order.getString("invoice"), "Billed to: " + BackEnd.name(u) + " <" + u.getString("email") + ">",
                "Company: " + u.getString("company"), "", "Plan: " + order.getString("name"), "Price: " + money(price),
                "Discount: " + money(discount), "Total: " + money(Math.max(0, price - discount))};
        String file = "invoice-" + order.getInt("id") + ".pdf";
        File dest = new File(server.data, "invoices/" + file);
        dest.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA_BOLD, 20);
                text.newLineAtOffset(60, 760);
                text.showText("Invoice " + order.getString("invoiceID"));
                text.setFont(PDType1Font.HELVETICA, 12);
                text.setLeading(20);
                text.newLine();
                for (String line : lines) {
                    text.newLine();
                    text.showText(line.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?")); // what the standard font can show
                }
                text.endText();
            }
            doc.save(dest);
        }
        return BackEnd.ok().put("file", file);
    }

    static String money(double amount) {
        return "$ " + String.format(Locale.US, "%.2f", amount);
    }

    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
