/*
 * Sends HTTP requests that accept JSON over HttpURLConnection and turns the replies into typed
 * objects with Gson. One shared instance holds default headers that go out with every call. The
 * static params and escape helpers build the URL-encoded query strings and form bodies that
 * callers pass in. invoke opens a connection, sets the headers, writes at most one body and reads
 * the reply as UTF-8. It turns non-2xx replies and I/O failures into ApiException.
 */
package io.swagger.client;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiInvoker {
    /**
     * Created eagerly, so every caller of getInstance shares this one defaultHeaders map.
     */
    private static ApiInvoker instance = new ApiInvoker();
    private Map<String, String> defaultHeaders = new HashMap<String, String>();
    private Gson gson = new Gson();

    public static ApiInvoker getInstance() {
        return instance;
    }

    public void addDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    // "a=1&b=2" from name/value pairs, null values left out; for query strings and form bodies
    public static String params(Object... nameValues) {
        StringBuilder sb = new StringBuilder();
        // Names sit at even indexes and values at odd ones, so arguments must come in pairs; e.g.
        // ("a", 1, "b", null, "c", "x y") gives "a=1&c=x%20y".
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] == null) continue;
            // '&' is added only once something has been written, so a skipped first pair leaves no
            // leading separator, and all-null values give "".
            if (sb.length() > 0) sb.append('&');
            sb.append(escape(nameValues[i].toString())).append('=').append(escape(nameValues[i + 1].toString()));
        }
        return sb.toString();
    }

    public static String escape(String s) {
        try {
            // URLEncoder writes spaces as "+", which this turns into "%20" so the result also fits
            // path segments; a literal "+" is already "%2B" and is left alone.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // form: urlencoded body or null; body: object sent as JSON or null; returnType: null for no result
    @SuppressWarnings("unchecked")
    public <T> T invoke(String method, String url, Map<String, String> headers, String form, Object body, Type returnType) throws ApiException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setRequestProperty("Accept", "application/json");
                for (Map.Entry<String, String> h : defaultHeaders.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                // Per-call headers are set after the defaults, so a header named in both ends up
                // with the per-call value.
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                String content = null;
                // A JSON body wins over a form when both are given; with neither, nothing is
                // written and the request has no body.
                if (body != null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    content = gson.toJson(body);
                } else if (form != null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    content = form;
                }
                if (content != null) {
                    // Output must be enabled before getOutputStream, and the bytes are UTF-8 to
                    // match the declared charset.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(content.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                // Integer division keeps the hundreds digit: 204 / 100 = 2 counts as success,
                // while 404 / 100 = 4 does not.
                boolean ok = code / 100 == 2;
                // Failed replies are read from the error stream, which may be null; read turns
                // that into "".
                String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
                if (!ok) throw new ApiException(code, text);
                // With no returnType, or an empty 2xx body, the method gives null without parsing.
                if (returnType == null || text.length() == 0) return null;
                return (T) gson.fromJson(text, returnType);
            } finally {
                // This runs on success, on error replies and on exceptions alike.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Connection and stream failures become code 500 with the I/O message; an ApiException
            // thrown above is not an IOException and passes through unchanged.
            throw new ApiException(500, e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        // Copies the stream in 4096-byte chunks and decodes it all at once as UTF-8, and the
        // finally block closes the stream however the loop ends.
        if (in == null) return "";
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
