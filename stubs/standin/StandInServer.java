/*
 * Records each request's path and merged query and form parameters, then answers by path suffix
 * with JSON computed from those parameters and from state a test sets; any other path gets a 404
 * with a plain-text body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the game's servers that the SDK talks to (login OAuth callback, heartbeat, pay
 * script, crash upload); not the real servers. It runs on 127.0.0.1 with a free port, points the
 * SDK at itself through the operate.server property, and computes each answer from the request's
 * parameters and the state a test sets (paid orders, bound phones, service contact).
 */
public class StandInServer {
    private final HttpServer server;
    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> boundPhones = Collections.synchronizedSet(new HashSet<String>());
    /** Every request's path and parameters, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile String serviceQq = "";
    public volatile String notice = "";
    public volatile int periodMinutes = 10;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("operate.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        System.clearProperty("operate.server");
        server.stop(0);
    }

    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    public void bindPhone(String uid) {
        boundPhones.add(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        Map<String, String> logged = new LinkedHashMap<>(p);
        logged.put("path", path);
        requests.add(logged);
        JSONObject reply;
        try {
            reply = answer(path, p);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (reply != null ? reply.toString() : "not found").getBytes("UTF-8");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.endsWith("/oauth-callback.html")) {
            String code = p.get("code");
            if (code == null || code.isEmpty()) {
                return new JSONObject().put("code", 400).put("message", "missing code");
            }
            String uid = String.valueOf(Math.abs((long) code.hashCode()) % 1000000000L);
            JSONObject bind = new JSONObject().put("enabled", !boundPhones.contains(uid))
                    .put("url", "https://api.example/bind-phone.html?uid=" + uid).put("title", "绑定手机")
                    .put("cancelable", false);
            JSONObject user = new JSONObject().put("uid", uid)
                    .put("access_token", UUID.nameUUIDFromBytes(code.getBytes()).toString())
                    .put("name", "user" + uid).put("state", 1).put("bind_phone", bind);
            return new JSONObject().put("code", 100).put("message", "login success").put("result", user);
        }
        if (path.endsWith("/online/heartbeat")) {
            String uid = p.get("uid");
            if (uid == null || uid.isEmpty()) {
                return new JSONObject().put("code", 403).put("message", "no user");
            }
            String token = p.get("token") == null || p.get("token").isEmpty() ?
                    UUID.nameUUIDFromBytes((uid + p.get("gid")).getBytes()).toString() : p.get("token");
            JSONObject result = new JSONObject().put("token", token)
                    .put("heartbeatTime", System.currentTimeMillis() / 1000)
                    .put("period", String.valueOf(periodMinutes));
            return new JSONObject().put("code", 200).put("message", "success").put("result", result);
        }
        if (path.endsWith("/report-index.html")) {
            String report = p.get("report");
            return new JSONObject().put("stat", report != null && !report.isEmpty() ? "success" : "error");
        }
        if (path.endsWith("/pay.html")) {
            String ac = String.valueOf(p.get("ac"));
            String order = p.get("porder");
            switch (ac) {
                case "status":
                    boolean paid = order != null && paidOrders.contains(order);
                    return new JSONObject().put("stat", "success").put("code", paid ? 0 : 2)
                            .put("message", paid ? "支付成功" : "订单查询中");
                case "service":
                    return new JSONObject().put("stat", "success").put("qq", serviceQq).put("notice", notice);
                case "display":
                    return new JSONObject().put("stat", "success")
                            .put("upstat", order != null && !order.isEmpty() ? 1 : 0);
                default:
                    return new JSONObject().put("stat", "error").put("message", "unknown ac " + ac);
            }
        }
        return null;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
