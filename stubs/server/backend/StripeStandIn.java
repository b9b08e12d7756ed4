// The stand-in for Stripe's API (a billing service that can't be rebuilt), served by BackEnd under /v1/ for the
// calls that stripe-java makes: tokens, customers, charges, subscriptions and coupons, with form-encoded
// bodies and a Bearer test key. It ANSWERS UNPAID: every charge and subscription is declined as a card error.
// Only test code may set `paid` (nothing in the server, its start, settings or endpoints does).
package backend;

import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

class StripeStandIn {

    /** False: charges and subscriptions are declined. Set to true by test code only. */
    static volatile boolean paid;

    final Map<String, JSONObject> tokens = new HashMap<>(), customers = new HashMap<>(), charges = new HashMap<>(),
            subscriptions = new HashMap<>(), coupons = new HashMap<>();
    final Map<String, Integer> lastIds = new HashMap<>(); // per id prefix

    /** An error of Stripe's shape, thrown out of a call and answered with its HTTP status. */
    static class StripeError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type, code;

        StripeError(int status, String type, String code, String message) {
            super(message);
            this.status = status;
            this.type = type;
            this.code = code;
        }
    }

    Response serve(Method method, String path, Map<String, String> p, String authorization) {
        try {
            String key = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
            boolean tokenCall = method == Method.POST && path.equals("/v1/tokens");
            if (!key.startsWith("sk_test_") && !(tokenCall && key.startsWith("pk_test_"))) {
                throw new StripeError(401, "invalid_request_error", null, "Invalid API Key provided: " + key);
            }
            String[] parts = path.substring(1).split("/"); // v1, resource, id
            String resource = parts.length > 1 ? parts[1] : "", id = parts.length > 2 ? parts[2] : null;
            JSONObject answer;
            if (tokenCall) {
                answer = token(p);
            } else if (method == Method.POST && path.equals("/v1/customers")) {
                answer = customer(p);
            } else if (method == Method.POST && path.equals("/v1/charges")) {
                answer = charge(p);
            } else if (method == Method.POST && path.equals("/v1/subscriptions")) {
                answer = subscribe(p);
            } else if (method == Method.GET && resource.equals("subscriptions") && id != null) {
                answer = existing(subscriptions, "subscription", id);
            } else if (method == Method.DELETE && resource.equals("subscriptions") && id != null) {
                answer = existing(subscriptions, "subscription", id).put("status", "canceled").put("canceled_at", now());
            } else if (method == Method.POST && path.equals("/v1/coupons")) {
                answer = coupon(p);
            } else if (method == Method.GET && resource.equals("coupons") && id != null) {
                answer = existing(coupons, "coupon", id);
            } else {
                // Any other call, such as fetching or updating a customer, charge or token, gets
                // 404 here, though Stripe's API serves it.
                throw new StripeError(404, "invalid_request_error", null, "Unrecognized request URL (" + method + ": " + path + ")");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (StripeError e) {
            Map<String, Object> error = new HashMap<>();
            error.put("type", e.type);
            error.put("code", e.code);
            error.put("message", e.getMessage());
            if ("card_declined".equals(e.code)) error.put("decline_code", "generic_decline");
            String body = new JSONObject(Collections.singletonMap("error", new JSONObject(error))).toString();
            return newFixedLengthResponse(statusOf(e.status), "application/json", body);
        } catch (JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":{\"type\":\"api_error\",\"message\":\"" + e + "\"}}");
        }
    }

    JSONObject token(Map<String, String> p) throws StripeError, JSONException {
        String number = val(p, "card[number]").replaceAll("[\\s-]", "");
        if (!luhn(number)) throw new StripeError(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        int month = integer(p, "card[exp_month]"), year = integer(p, "card[exp_year]");
        if (year < 100) year += 2000;
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR), thisMonth = today.get(Calendar.MONTH) + 1;
        // A bad month is also reported with the code invalid_expiry_year, where Stripe uses
        // invalid_expiry_month.
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
            throw new StripeError(402, "card_error", "invalid_expiry_year", "Your card's expiration date is in the past or invalid.");
        }
        String cvc = val(p, "card[cvc]");
        if (!cvc.isEmpty() && !cvc.matches("\\d{3,4}")) throw new StripeError(402, "card_error", "invalid_cvc", "Your card's security code is invalid.");
        // Only numbers starting with 4 or 5 get a brand here. Stripe also recognises American
        // Express, Discover and other brands, and Mastercard numbers starting with 2.
        JSONObject card = object("card", "card").put("last4", number.substring(number.length() - 4)).put("exp_month", month)
                .put("exp_year", year).put("brand", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Unknown")
                .put("funding", "credit");
        JSONObject token = object("tok", "token").put("type", "card").put("used", false).put("card", card);
        tokens.put(token.getString("id"), token);
        return token;
    }

    JSONObject customer(Map<String, String> p) throws StripeError, JSONException {
        JSONObject c = object("cus", "customer").put("description", val(p, "description")).put("metadata", new JSONObject());
        if (p.containsKey("email")) c.put("email", p.get("email"));
        if (p.containsKey("source")) c.put("default_source", spend(p.get("source")).getJSONObject("card").getString("id"));
        customers.put(c.getString("id"), c);
        return c;
    }

    JSONObject charge(Map<String, String> p) throws StripeError, JSONException {
        int amount = integer(p, "amount");
        // The 50 minimum applies to every currency here, while Stripe's minimum charge differs by
        // currency.
        if (amount < 50) throw new StripeError(400, "invalid_request_error", "amount_too_small", "Amount must be at least 50 cents");
        if (val(p, "currency").isEmpty()) throw new StripeError(400, "invalid_request_error", "parameter_missing", "Missing required param: currency.");
        JSONObject customer = p.containsKey("customer") ? existing(customers, "customer", p.get("customer")) : null;
        if (customer == null) {
            if (!p.containsKey("source")) throw new StripeError(400, "invalid_request_error", "parameter_missing", "Must provide source or customer.");
            spend(p.get("source"));
        }
        if (!paid) throw declined();
        JSONObject charge = object("ch", "charge").put("amount", amount).put("currency", p.get("currency")).put("paid", true)
                .put("captured", true).put("status", "succeeded").put("description", val(p, "description"))
                .put("receipt_email", val(p, "receipt_email")).put("metadata", new JSONObject());
        if (customer != null) charge.put("customer", customer.getString("id"));
        charges.put(charge.getString("id"), charge);
        return charge;
    }

    JSONObject subscribe(Map<String, String> p) throws StripeError, JSONException {
        JSONObject customer = existing(customers, "customer", val(p, "customer"));
        // Any non-empty plan id is accepted here, while Stripe answers with an error for a plan
        // that does not exist.
        if (val(p, "plan").isEmpty()) throw new StripeError(400, "invalid_request_error", "parameter_missing", "Missing required param: plan.");
        JSONObject coupon = p.containsKey("coupon") ? existing(coupons, "coupon", p.get("coupon")) : null;
        if (coupon != null && !coupon.getBoolean("valid")) {
            throw new StripeError(400, "invalid_request_error", "coupon_expired", "Coupon expired: " + coupon.getString("id"));
        }
        if (!paid) throw declined();
        JSONObject sub = object("sub", "subscription").put("customer", customer.getString("id")).put("status", "active")
                .put("plan", new JSONObject().put("id", p.get("plan")).put("object", "plan")).put("quantity", 1)
                .put("cancel_at_period_end", false).put("metadata", new JSONObject());
        if (coupon != null) {
            coupon.put("times_redeemed", coupon.getInt("times_redeemed") + 1);
            coupon.put("valid", coupon.isNull("max_redemptions") || coupon.getInt("times_redeemed") < coupon.getInt("max_redemptions"));
            sub.put("discount", new JSONObject().put("object", "discount").put("coupon", new JSONObject(coupon.toString())));
        }
        subscriptions.put(sub.getString("id"), sub);
        return sub;
    }

    JSONObject coupon(Map<String, String> p) throws StripeError, JSONException {
        String id = p.containsKey("id") ? p.get("id") : next("co");
        if (coupons.containsKey(id)) throw new StripeError(400, "invalid_request_error", "resource_already_exists", "Coupon already exists.");
        boolean percent = p.containsKey("percent_off"), amount = p.containsKey("amount_off");
        if (percent == amount) throw new StripeError(400, "invalid_request_error", "parameter_missing", "Give exactly one of percent_off and amount_off.");
        int off = integer(p, percent ? "percent_off" : "amount_off");
        if (off <= 0 || (percent && off > 100) || (amount && val(p, "currency").isEmpty())) {
            throw new StripeError(400, "invalid_request_error", "parameter_invalid", "Invalid percent_off, amount_off or currency.");
        }
        // The duration is stored as given, with no check that it is once, repeating or forever, as
        // Stripe requires.
        JSONObject c = new JSONObject().put("id", id).put("object", "coupon").put("created", now()).put("livemode", false)
                .put("percent_off", percent ? off : JSONObject.NULL).put("amount_off", amount ? off : JSONObject.NULL)
                .put("currency", amount ? p.get("currency") : JSONObject.NULL).put("duration", p.containsKey("duration") ? p.get("duration") : "once")
                .put("max_redemptions", p.containsKey("max_redemptions") ? integer(p, "max_redemptions") : JSONObject.NULL)
                .put("times_redeemed", 0).put("valid", true).put("metadata", new JSONObject());
        coupons.put(id, c);
        return c;
    }

    /** Uses up a token once, as Stripe does. */
    JSONObject spend(String tokenId) throws StripeError, JSONException {
        JSONObject token = existing(tokens, "token", tokenId);
        if (token.getBoolean("used")) throw new StripeError(400, "invalid_request_error", "token_already_used", "You cannot use a Stripe token more than once: " + tokenId);
        token.put("used", true);
        return token;
    }

    static JSONObject existing(Map<String, JSONObject> objects, String kind, String id) throws StripeError {
        JSONObject o = objects.get(id);
        if (o == null) throw new StripeError(404, "invalid_request_error", "resource_missing", "No such " + kind + ": " + id);
        return o;
    }

    static StripeError declined() {
        return new StripeError(402, "card_error", "card_declined", "Your card was declined.");
    }

    JSONObject object(String prefix, String type) throws JSONException {
        return new JSONObject().put("id", next(prefix)).put("object", type).put("created", now()).put("livemode", false);
    }

    String next(String prefix) {
        int n = lastIds.containsKey(prefix) ? lastIds.get(prefix) + 1 : 1;
        lastIds.put(prefix, n);
        return prefix + "_" + n;
    }

    static long now() {
        return new Date().getTime() / 1000;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static int integer(Map<String, String> p, String key) throws StripeError {
        try {
            return Integer.parseInt(val(p, key).trim());
        } catch (NumberFormatException e) {
            throw new StripeError(400, "invalid_request_error", "parameter_invalid_integer", "Invalid integer: " + val(p, key));
        }
    }

    static String val(Map<String, String> p, String key) {
        return BackEnd.val(p, key);
    }

    static Response.IStatus statusOf(final int code) {
        return new Response.IStatus() {
            public String getDescription() {
                return code + (code == 402 ? " Payment Required" : code == 401 ? " Unauthorized" : code == 404 ? " Not Found" : " Bad Request");
            }

            public int getRequestStatus() {
                return code;
            }
        };
    }
}
