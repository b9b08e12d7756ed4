package cydelia.simtrader.online;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request to the back end and reads its answer as a JSON object. POST sends the parameters
 * as a form body, GET as a query string. On any failure the answer is an empty JSONObject, so the
 * callers' getInt("success") fails with the JSONException that they handle.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            boolean post = method.equals("POST");
            HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url
                    : url + "?" + query).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", url + ": " + e);
            return new JSONObject();
        }
    }
}
