/*
 * Stand-in for the app's book server (test code, not part of the app): one request's parameters,
 * gathered from wherever the app's request classes put them.
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app sends its parameters in several places: the query (ApiRequest.buildUrl, values not
 * encoded), a form body (ApiRequest POST: sid, gg, token, imei, vps ...), a JSON body
 * (HttpRequest POST: {"head":{...},"data":{...}, more keys}) and headers (HttpRequest GET: sid,
 * token, gg, imei, vps ...). The query wins, then the body, then those headers.
 */
public class Request {

    private static final String[] HEADER_PARAMS = {"sid", "token", "gg", "imei", "vps", "userid", "ggid", "channel"};

    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** host:port the client used (the Host header), for links back to this server. */
    public final String hostPort;
    public final String range;

    Request(HttpExchange exchange, String fallbackHostPort) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        hostPort = host == null || host.length() == 0 ? fallbackHostPort : host;
        range = exchange.getRequestHeaders().getFirst("Range");

        parseQuery(exchange.getRequestURI().getRawQuery());

        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                parseJsonBody(text);
            } else {
                parseQuery(text);
            }
        }
        for (String name : HEADER_PARAMS) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                putIfEmpty(name, value);
            }
        }
    }

    /** The first non-empty value among the keys, or "". */
    public String get(String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return "";
    }

    public int getInt(int def, String... keys) {
        String value = get(keys);
        try {
            return value.length() == 0 ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The link base of this server as the client sees it, e.g. http://127.0.0.1:54321. */
    public String base() {
        return "http://" + hostPort;
    }

    private void parseQuery(String raw) {
        if (raw == null || raw.length() == 0) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            putIfEmpty(decode(key), decode(value));
        }
    }

    private void parseJsonBody(String text) {
        Object parsed;
        try {
            parsed = Json.parse(text);
        } catch (IllegalArgumentException e) {
            return;
        }
        Map<String, Object> root = Json.map(parsed);
        for (Map.Entry<String, Object> e : root.entrySet()) {
            if ("head".equals(e.getKey()) || "data".equals(e.getKey())) {
                continue;
            }
            if (e.getValue() != null) {
                putIfEmpty(e.getKey(), e.getValue() instanceof Map || e.getValue() instanceof java.util.List
                        ? Json.write(e.getValue()) : e.getValue().toString());
            }
        }
        for (String part : new String[] {"data", "head"}) {
            for (Map.Entry<String, Object> e : Json.map(root.get(part)).entrySet()) {
                if (e.getValue() != null) {
                    putIfEmpty(e.getKey(), e.getValue().toString());
                }
            }
        }
    }

    private void putIfEmpty(String key, String value) {
        String old = params.get(key);
        if (old == null || old.length() == 0) {
            params.put(key, value);
        }
    }

    /** Percent-decoding that keeps text which is not validly encoded (the app sends raw values). */
    static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
