package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in, on loopback, for WeChat's open API and the app's own server. A code is swapped once
 * for a token; users are kept by union id with their own uid; tokens are checked; orders get their
 * own ids and a sign. Membership stays ordinary unless a test grants it.
 */
public class StubServer {
    private static StubServer running;

    private final String base;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private final Map<String, String> netTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> memberships = new ConcurrentHashMap<>();

    /** Starts the server once and points the app's settings at it: call it before Constant loads. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            System.setProperty("wx.api", running.base);
            System.setProperty("app.server", running.base);
        }
        return running;
    }

    private StubServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A one-time authorization code for the WeChat user of this nickname. */
    public String newCode(String nickname) {
        String code = UUID.randomUUID().toString();
        codes.put(code, nickname);
        return code;
    }

    /** Makes the user of this union id a member for a year. */
    public void grantMembership(String unionId) {
        memberships.put(unionId, System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (path.equals("/head.png")) {
                ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", body);
            } else {
                body.write((path.endsWith(".html") ? "<html><body>" + path + "</body></html>"
                        : answer(path, in).toString()).getBytes(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, body.size());
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, body.size());
        }
        body.writeTo(exchange.getResponseBody());
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> in) throws Exception {
        String token = UUID.randomUUID().toString();
        if (path.equals("/sns/oauth2/access_token")) {
            // Only the code is checked; appid, secret and grant_type are ignored here, whereas
            // WeChat rejects a wrong appid or secret.
            String name = codes.remove(in.getOrDefault("code", ""));
            if (name == null) {
                return new JSONObject().put("errcode", 40029);
            }
            wxTokens.put(token, name);
            // The answer lacks the refresh_token and scope that WeChat returns, and openid and
            // unionid are fixed values built from the nickname.
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("openid", "o_" + name).put("unionid", "u_" + name);
        } else if (path.equals("/sns/userinfo")) {
            String name = wxTokens.get(in.getOrDefault("access_token", ""));
            if (name == null || !in.get("openid").equals("o_" + name)) {
                return new JSONObject().put("errcode", 40001);
            }
            // Only nickname, headimgurl and unionid come back; WeChat's userinfo also returns
            // openid, sex, province, city, country and privilege.
            return new JSONObject().put("nickname", name).put("headimgurl", base + "head.png").put("unionid", "u_" + name);
        } else if (path.equals("/api/login")) {
            String union = in.get("unionid");
            netTokens.put(token, union);
            Long expire = memberships.get(union);
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("token", token)
                    .put("members", expire == null ? 1 : 2).put("expireTime", expire == null ? "" : "" + expire)
                    .put("uid", uids.computeIfAbsent(union, u -> 10001 + uids.size())));
        } else if (!path.equals("/api/pay")) {
            throw new IOException("no such page: " + path);
        } else if (!netTokens.containsKey(in.getOrDefault("token", ""))) {
            return new JSONObject().put("code", 401).put("msg", "invalid token");
        }
        // An order, signed with MD5 of its fields in key order and the stand-in's key.
        String order = "appid=YOUR_WECHAT_APP_ID&noncestr=" + token.substring(0, 8)
                + "&package=Sign=WXPay&partnerid=1900000001&prepayid=wx" + token.replace("-", "")
                + "&timestamp=" + System.currentTimeMillis() / 1000;
        // Signed with the fixed key "stub", where WeChat pay signs with the merchant's API key.
        byte[] sign = MessageDigest.getInstance("MD5").digest((order + "&key=stub").getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("code", 0).put("data",
                new JSONObject(form(order)).put("sign", String.format("%032X", new BigInteger(1, sign))));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return values;
    }
}
