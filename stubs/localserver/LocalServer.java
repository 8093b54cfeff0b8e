// Stand-in for the servers the app talks to: the game server (api.example, config.example), the
// channel SDK's server (sdk-hw.sdkvendor.example, bodies encrypted as HttpWrapper does), the
// error endpoint, the storage token service (token-service.example) and the TOS object store
// (<bucket>.tos-<region>.volces.com, objects in memory). One small HTTPS server on 127.0.0.1:443, in memory, computing each answer from
// what it is sent. The JVM maps those names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and
// trusts the certificate the build makes with keytool (target/trust.p12).
package localserver;

import com.privirix.qcsdk.util.NetSec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    private static LocalServer running;

    /** What the error endpoint was sent. */
    public final List<String> errorReports = new ArrayList<>();
    /** The orders the game server made, by order id: each its request's fields. */
    public final Map<String, Map<String, String>> orders = new HashMap<>();
    /** The purchase and order statuses the channel server was told: "sku/status". */
    public final List<String> payReports = new ArrayList<>();
    /** How many of the next error reports are answered only after the client's read timeout. */
    public volatile int stallErrorReports;
    /** When set, the token service refuses to give storage credentials. */
    public volatile boolean refuseTokens;
    /** When set, the game server refuses every order with this message. */
    public volatile String refuseOrders;
    /** When set, the game server fails every order request (HTTP 500). */
    public volatile boolean failOrders;
    /** When set, the channel server refuses every request with this message. */
    public volatile String refuseAll;
    /** When set, the translation service fails every request (HTTP 500). */
    public volatile boolean failTranslations;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> byChannelToken = new HashMap<>();
    private final Map<String, Account> byGameToken = new HashMap<>();
    private final Map<String, Long> storageTokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    /** The role levels the game server was sent, by "UserId/ServerId/PlayerId". */
    public final Map<String, Integer> roleLevels = new HashMap<>();

    private static final class Account {
        final String userId = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        final long createdAt = System.currentTimeMillis() / 1000;
        String email;
        String password;
        boolean verifiedOnce;
    }

    /** Starts the server once for this JVM; later calls return the same one. */
    public static synchronized LocalServer start() throws Exception {
        if (running == null) {
            LocalServer server = new LocalServer();
            server.listen();
            running = server;
        }
        return running;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/local.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** An account registered before (the players who already have one). */
    public synchronized void addAccount(String email, String password) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        accounts.put(email, account);
    }

    /** The verification code last mailed to an email. */
    public synchronized String codeFor(String email) {
        return codes.get(email);
    }

    private void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] raw = read(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String answer;
            String page = page(host, path);
            if (page != null) {
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            } else if (host.equals("forum.example")) {
                answer = forum(path, form(body)).toString();
            } else if (host.endsWith(".volces.com")) {
                objectStore(exchange, host.substring(0, host.indexOf('.')), raw);
                return;
            } else if (host.equals("token-service.example")) {
                answer = storageToken(multipartField(body, "StsParaModel")).toString();
            } else if (host.endsWith(".sdkvendor.example")) {
                answer = NetSec.encryptNetAES256CBC(channel(path, decryptForm(body)).toString(), NetSec.key, NetSec.iv);
            } else if (host.equals("log.gamesdk.example")) {
                if (stallErrorReports > 0) {
                    stallErrorReports--;
                    Thread.sleep(4000);
                    send(exchange, 504, "timed out");
                    return;
                }
                synchronized (this) {
                    errorReports.add(decryptForm(body).get("message"));
                }
                answer = NetSec.encryptNetAES256CBC(reply(0, "ok", null).toString(), NetSec.key, NetSec.iv);
            } else if (host.equals("cdn.gamestudio.example")) {
                byte[] file = cdnFile(path);
                if (file == null) {
                    send(exchange, 404, "no such file " + path);
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            } else if (host.equals("translate.gamesdk.example")) {
                if (failTranslations) {
                    send(exchange, 500, "translation service down");
                    return;
                }
                answer = translate(form(body)).toString();
            } else if (failOrders && path.equals("/API/generateOrderId")) {
                send(exchange, 500, "order service down");
                return;
            } else if (host.equals("api.example") || host.equals("config.example")) {
                answer = game(path, form(body)).toString();
            } else {
                send(exchange, 404, "no such host " + host);
                return;
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, String.valueOf(e));
            } catch (Exception ignored) {
                // the client is gone
            }
        }
    }

    // ---- the game's download server ----

    /** The assets a small package fetches after it is installed: "name size" each. */
    private static final String[] ASSETS = {"scene1.bundle 40000", "scene2.bundle 40000", "audio.bundle 24000", "ui.bundle 16000"};

    /** The game's apk, the asset list and the assets, as generated bytes; null for another path. */
    private static byte[] cdnFile(String path) {
        if (path.equals("/assets/index")) {
            return (String.join("\n", ASSETS) + "\n").getBytes(StandardCharsets.UTF_8);
        }
        for (String asset : ASSETS) {
            if (path.equals("/assets/" + asset.split(" ")[0])) {
                return generated(path, Integer.parseInt(asset.split(" ")[1]));
            }
        }
        return path.equals("/xianjian.apk") ? generated(path, 30000) : null;
    }

    /** Bytes that are the same for the same name. */
    private static byte[] generated(String name, int size) {
        byte[] bytes = new byte[size];
        new java.util.Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    // ---- the translation service ----

    /** A plain stand-in for a translation service: the text, marked with the language asked for. */
    private static JSONObject translate(Map<String, String> p) throws JSONException {
        String text = p.getOrDefault("text", "");
        String lang = p.getOrDefault("lang", "");
        if (text.isEmpty() || lang.isEmpty()) {
            return new JSONObject().put("code", 400).put("message", text.isEmpty() ? "no text" : "no target language");
        }
        return new JSONObject().put("code", 200).put("message", "ok").put("data", new JSONObject().put("text", "[" + lang + "] " + text));
    }

    // ---- the channel SDK's server ----

    private synchronized JSONObject channel(String path, Map<String, String> p) throws JSONException {
        if (refuseAll != null) {
            return reply(1, refuseAll, null);
        }
        switch (path) {
            case "/v1/code/send": {
                String email = p.get("email");
                if (email == null || !email.contains("@")) {
                    return reply(1001, "invalid email", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("[mail] to " + email + ": your verification code is " + code);
                return reply(0, "sent", null);
            }
            case "/v1/account/register": {
                String email = p.get("email");
                if (accounts.containsKey(email)) {
                    return reply(1002, "email already registered", null);
                }
                if (p.get("code") == null || !p.get("code").equals(codes.get(email))) {
                    return reply(1003, "wrong verification code", null);
                }
                String password = p.get("password");
                if (password == null || password.length() < 6) {
                    return reply(1004, "password too short", null);
                }
                codes.remove(email);
                Account account = p.containsKey("jwt") ? byChannelToken.get(p.get("jwt")) : null;
                if (p.containsKey("jwt") && (account == null || account.email != null)) {
                    return reply(1005, "no guest to bind", null);
                }
                if (account == null) {
                    account = new Account();
                } else {
                    guests.values().remove(account);
                }
                account.email = email;
                account.password = password;
                accounts.put(email, account);
                return reply(0, "registered", user(account, null));
            }
            case "/v1/account/login": {
                Account account = accounts.get(p.get("account"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return reply(1006, "wrong account or password", null);
                }
                return reply(0, "ok", user(account, newToken(account)));
            }
            case "/v1/account/guest": {
                String device = p.get("device_id");
                if (device == null || device.isEmpty()) {
                    return reply(1007, "device id required", null);
                }
                Account account = guests.get(device);
                if (account == null) {
                    account = new Account();
                    guests.put(device, account);
                }
                return reply(0, "ok", user(account, newToken(account)));
            }
            case "/v1/account/bind": {
                Account guest = byChannelToken.get(p.get("jwt"));
                Account account = accounts.get(p.get("account"));
                if (guest == null || guest.email != null) {
                    return reply(1005, "no guest to bind", null);
                }
                if (account == null || !account.password.equals(p.get("password"))) {
                    return reply(1006, "wrong account or password", null);
                }
                guests.values().remove(guest);
                return reply(0, "bound", user(account, newToken(account)));
            }
            case "/v1/account/logout":
                return byChannelToken.remove(p.get("jwt")) == null ? reply(1008, "not logged in", null) : reply(0, "ok", null);
            case "/v1/pay/purchase/status":
            case "/v1/pay/order/status":
                payReports.add(p.get("sku") + "/" + p.get("status"));
                return reply(0, "recorded", null);
            case "/v1/agreement/config": {
                JSONObject data = new JSONObject();
                data.put("agreement_service_url", "https://law.gamestudio.example/service_agreement.html");
                data.put("agreement_service_name", "《用户协议》");
                data.put("agreement_privacy_url", "https://law.gamestudio.example/privacy_policy.html");
                data.put("agreement_privacy_name", "《隐私政策》");
                return reply(0, "ok", data);
            }
            default:
                return reply(404, "no such api " + path, null);
        }
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        byChannelToken.put(token, account);
        return token;
    }

    private JSONObject user(Account account, String token) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userId", account.userId);
        data.put("account", account.email == null ? "" : account.email);
        data.put("token", token);
        data.put("created_at", account.createdAt);
        data.put("is_new", !account.verifiedOnce);
        return data;
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json;
    }

    // ---- the game server ----

    private synchronized JSONObject game(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/API/verifySdkUser": {
                JSONObject login = new JSONObject(p.get("LoginInfo"));
                Account account = byChannelToken.get(login.optString("token"));
                if (account == null || !account.userId.equals(login.optString("userId"))) {
                    return game(1, "invalid sdk token", null);
                }
                String token = "g" + UUID.randomUUID().toString().replace("-", "");
                byGameToken.put(token, account);
                JSONObject data = new JSONObject();
                data.put("Token", token);
                data.put("NewUser", !account.verifiedOnce);
                data.put("isNew", !account.verifiedOnce);
                data.put("ExtraData", new JSONObject().put("access_token", token).toString());
                account.verifiedOnce = true;
                return game(0, "", data);
            }
            case "/API/verifyToken": {
                Account account = byGameToken.get(p.get("Token"));
                return account == null ? game(1, "invalid token", null) : game(0, "", account.userId);
            }
            case "/API/user/CheckGunFu": {
                Account player = byGameToken.get(p.get("Token"));
                if (player == null) {
                    return game(1, "invalid token", null);
                }
                int minLv = Integer.parseInt(p.getOrDefault("MinLv", "0"));
                int count = 0;
                for (Map.Entry<String, Integer> role : roleLevels.entrySet()) {
                    if (role.getKey().startsWith(player.userId + "/") && role.getValue() >= minLv) {
                        count++;
                    }
                }
                return game(0, "", count);
            }
            case "/API/generateOrderId": {
                if (refuseOrders != null) {
                    return game(2, refuseOrders, null);
                }
                if (p.get("ProductId") == null || p.get("ProductId").isEmpty()
                        || Integer.parseInt(p.getOrDefault("ChargeMoney", "0")) <= 0) {
                    return game(3, "invalid order", null);
                }
                String orderId = "o" + System.currentTimeMillis() + orders.size();
                orders.put(orderId, p);
                JSONObject data = new JSONObject();
                data.put("ChangeType", 0);
                data.put("OrderId", orderId);
                data.put("SdkUserId", p.getOrDefault("UserId", ""));
                data.put("UserGameInfo", new JSONObject().put("PlayerId", p.get("PlayerId")).put("ServerId", p.get("ServerId")).toString());
                JSONObject json = game(0, "", data);
                json.put("Expired", 0);
                json.put("ExtraData", new JSONObject().put("ChargeMoney", p.get("ChargeMoney")).toString());
                return json;
            }
            case "/API/saveUserGameInfo": {
                roleLevels.put(p.get("UserId") + "/" + p.get("ServerId") + "/" + p.get("PlayerId"), Integer.parseInt(p.getOrDefault("Lv", "0")));
                return game(0, "", null);
            }
            case "/api/v1/config": {
                String userId = p.get("userId");
                if (userId == null || userId.isEmpty()) {
                    return game(1, "userId required", null);
                }
                JSONObject data = new JSONObject();
                for (String flag : new String[]{"debug", "isLog", "godModel", "isDev", "gsTool", "testServer", "outServer"}) {
                    data.put(flag, 0);
                }
                return game(0, "", data);
            }
            default:
                return game(404, "no such api " + path, null);
        }
    }

    private static JSONObject game(int code, String message, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Code", code);
        json.put("Message", message);
        json.put("Data", data == null ? JSONObject.NULL : data);
        return json;
    }

    // ---- web pages and the forum ----

    /** What the forum was sent to share, in order: "uid img". */
    private final List<String> forumShares = new ArrayList<>();

    /** The pages the app's web views open; null for any other path. */
    private static String page(String host, String path) {
        if (host.equals("api.example") && path.equals("/agreement/tips")) {
            return "<html><body><h3>个人信息保护指引</h3><p>请阅读<a href=\"xingqiwan://open.agreement\">用户协议</a></p>"
                    + "<a href=\"xingqiwan://select.box?selected=true\">勾选</a> <a href=\"xingqiwan://protocol.agree\">同意</a>"
                    + " <a href=\"xingqiwan://protocol.disagree\">不同意</a></body></html>";
        }
        if (host.equals("law.gamestudio.example") && path.endsWith("/service_agreement.html")) {
            return "<html><body><h3>Service agreement (" + path.split("/")[1] + ")</h3></body></html>";
        }
        if (host.equals("forum.example") && path.equals("/")) {
            return "<html><body><h3>Forum</h3></body></html>";
        }
        return null;
    }

    private synchronized JSONObject forum(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/share":
                if (p.getOrDefault("img", "null").equals("null")) {
                    return new JSONObject().put("code", 1).put("message", "nothing to share");
                }
                forumShares.add(p.get("uid") + " " + p.get("img"));
                return new JSONObject().put("code", 0).put("message", "shared " + p.get("img"));
            case "/api/msgcount": {
                int count = 0;
                for (String share : forumShares) {
                    count += share.startsWith(p.get("uid") + " ") ? 1 : 0;
                }
                return new JSONObject().put("code", 0).put("count", count);
            }
            default:
                return new JSONObject().put("code", 404).put("message", "no such forum call " + path);
        }
    }

    // ---- the storage token service and the object store ----

    private synchronized JSONObject storageToken(String model) throws JSONException {
        JSONObject request = new JSONObject(model == null ? "{}" : model);
        if (refuseTokens || request.optString("Bucket").isEmpty() || request.optString("Region").isEmpty()) {
            return game(1, "no credentials for this bucket", null);
        }
        long expires = System.currentTimeMillis() / 1000 + 1800;
        String token = "sts" + UUID.randomUUID().toString().replace("-", "");
        storageTokens.put(token, expires);
        JSONObject credential = new JSONObject();
        credential.put("TmpSecretId", "AKTP" + Long.toHexString(random.nextLong()));
        credential.put("TmpSecretKey", UUID.randomUUID().toString());
        credential.put("Token", token);
        credential.put("ExpiredTime", expires);
        return game(0, "", credential);
    }

    /** Objects by "bucket/key"; a request needs a security token that the token service gave and that has not expired. */
    private void objectStore(HttpExchange exchange, String bucket, byte[] body) throws Exception {
        String token = exchange.getRequestHeaders().getFirst("X-Tos-Security-Token");
        if (token == null && exchange.getRequestURI().getRawQuery() != null) {
            token = form(exchange.getRequestURI().getRawQuery()).get("X-Tos-Security-Token");
        }
        String key = bucket + exchange.getRequestURI().getPath();
        byte[] object;
        synchronized (this) {
            // Only the token and its expiry are checked, while TOS also needs each request to
            // carry a valid signature, which this store never reads.
            Long expires = storageTokens.get(token);
            if (expires == null || expires < System.currentTimeMillis() / 1000) {
                send(exchange, 403, new JSONObject().put("Code", "AccessDenied").put("Message", "invalid security token").toString());
                return;
            }
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    objects.put(key, body);
                    object = new byte[0];
                    break;
                case "DELETE":
                    objects.remove(key);
                    send(exchange, 204, "application/octet-stream", new byte[0]);
                    return;
                default:
                    object = objects.get(key);
            }
        }
        if (object == null) {
            send(exchange, 404, new JSONObject().put("Code", "NoSuchKey").put("Message", "no object " + key).toString());
            return;
        }
        send(exchange, 200, "application/octet-stream", object);
    }

    // ---- bodies ----

    /** One field of a multipart/form-data body. */
    private static String multipartField(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The body is "i=" and the encrypted query, whose values are not encoded. */
    private static Map<String, String> decryptForm(String body) throws Exception {
        String query = NetSec.decryptNetAES256CBC(form(body).get("i"), NetSec.key, NetSec.iv);
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws Exception {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** An empty body is sent as none (a length of -1). */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
