/*
 * Sends the app's HTTP requests through HttpURLConnection with 15-second connect and read
 * timeouts. Backend calls start from getCommonParams and may be signed with sign. They go out
 * either as a form body through post, or as a query through appendParams and fetch; both encode
 * parameters the same way and read the whole reply as UTF-8 text. Failures are caught and returned
 * as "", so callers must treat an empty string as an error.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.valvario.docbuilder.BuildConfig;

import app.config.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's HTTP client for its backend and for the pages' stylesheets.
 */
public class HttpFetcher {
    private static final int TIMEOUT_MS = 15000;

    /** The parameters that every backend request carries. */
    public static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppUtil.getUid(context));
        params.put("access_token", AppUtil.getAccessToken(context));
        params.put("version", BuildConfig.VERSION_NAME);
        params.put("channel", BuildConfig.FLAVOR);
        return params;
    }

    public static String appendParams(String url, HashMap<String, String> params) {
        // String.valueOf turns a null url into "null" instead of throwing. A url that already has
        // a query gets "&", otherwise "?" starts one: "a?x=1" with {y=2} becomes "a?x=1&y=2".
        return url + (String.valueOf(url).contains("?") ? "&" : "?") + encode(params);
    }

    /** MD5 of "k1=v1&k2=v2..." in key order, followed by the key. */
    public static String sign(String key, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys, so the signed string does not depend on HashMap order. Values
        // are used raw, not URL-encoded. For {b=2, a=1} and key K the hashed text is "a=1&b=2K",
        // with the key appended right after the last value.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Util.md5(sb.append(key).toString());
    }

    /** A form-encoded POST: the response body, or "" when the request fails. */
    public static String post(String url, HashMap<String, String> params) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream sends the body, and only then is the reply read. getInputStream
            // throws IOException for error statuses, which ends in the catch below.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(encode(params).getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The body of a GET, or "" when the request fails. */
    public static String fetch(String url) {
        try {
            return read(open(url));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** What registration sends about this install. */
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("device_id", AppUtil.getDeviceId(context));
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("app_version", BuildConfig.VERSION_NAME);
        return info;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // Reads in 4 KB chunks until end of stream, and disconnects in finally whether reading
        // succeeds or not.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Entries come in HashMap order, unlike sign's sorted string. String.valueOf writes a
            // null value as the text "null".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this only turns the checked exception into an unchecked
            // one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
