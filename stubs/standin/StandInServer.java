package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.j_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import app.request.RequestConstants;

/**
 * Stand-in for every server the code calls: a JDK HttpServer on 127.0.0.1. start() points the
 * JVM's http proxy at it and turns the staging flag on, so every staging URL (named hosts and the
 * fixed IP alike) is answered here and nothing leaves this machine. Routes go by Host and path.
 */
public final class StandInServer {
    private static HttpServer server;
    private static final Set<String> failNext = ConcurrentHashMap.newKeySet();
    private static final Map<String, CountDownLatch> holdNext = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    /** Starts the server once per class loader, then (re)points the proxy and the staging flag at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("sdk.staging", "true");
        return port;
    }

    /** The next request to this path gets 500 with a non-JSON body. */
    public static void failNext(String path) {
        failNext.add(path);
    }

    /** A test's own call: the next request to this path is answered once the latch is counted down. */
    public static CountDownLatch holdNext(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        holdNext.put(path, latch);
        return latch;
    }

    /** One answer: a status and its body. */
    private static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Answer answer;
        CountDownLatch held = holdNext.remove(path);
        try {
            if (held != null) {
                held.await();
            }
            answer = failNext.remove(path) ? new Answer(500, "stand-in failure")
                    : route(host, path, form(exchange.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            answer = new Answer(500, "stand-in error " + e);
        }
        if (answer == null) {
            answer = new Answer(404, "{\"code\":404}");
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer route(String host, String path, Map<String, String> query, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith(PAY_PATHS)) {
            return payment(path, body);
        }
        switch (host + path) {
            case "stand-in.example/echo":
                return new Answer(200, text);
            case "staging-level.example/vip/api/sdk/user/level":
                return userInfo(query, "level", 1);
            case "staging-vip.example/gamevip/api/sdk/user/vip":
                return userInfo(query, "vipLevel", 0);
            case "staging-account.game-sdk.example/migc-sdk-init/accountInit":
                return accountInit(form(text));
            case "staging-account.game-sdk.example/migc-sdk-account/role-info/upload":
                return roleUpload(form(text));
            case "10.38.164.188/knights/contentapi/setting/sdk/menu/list":
                return menuList(query);
            case "report-gateway-staging.example/mgw.htm":
                return gateway(new JSONObject(text));
            case "anti-addiction-staging.example/migc-anti-addiction/realname/verify":
                return verify(new JSONObject(text));
            case "anti-addiction-staging.example/behavior/heartbeatV2":
                return heartbeat(new JSONObject(text));
            case "anti-addiction-staging.example/migc-anti-addiction/timeReportV2":
                return timeReport(new JSONObject(text.substring(text.indexOf('=') + 1)));
            default:
                return null;
        }
    }

    private static Answer userInfo(Map<String, String> query, String key, int value) throws JSONException {
        if (isEmpty(query.get("token"))) {
            return new Answer(200, "{\"code\":401,\"msg\":\"token required\"}");
        }
        JSONObject data = new JSONObject().put("fuid", Long.parseLong(query.get("fuid"))).put(key, value);
        return new Answer(200, new JSONObject().put("code", 200).put("data", data).toString());
    }

    private static Answer accountInit(Map<String, String> form) throws Exception {
        byte[] key = RequestConstants.REQUEST_KEY.getBytes();
        Map<String, String> query;
        String json;
        try {
            query = pairs(new String(a_2.g(v_2.b(form.get("p")), key), StandardCharsets.UTF_8), false);
        } catch (RuntimeException e) {
            query = null;
        }
        if (query == null) {
            json = "{\"errCode\":400}";
        } else if (!j_2.c(form.get("p").getBytes(StandardCharsets.UTF_8), query.get("appKey")).equals(form.get("sign"))) {
            json = "{\"errCode\":401}";
        } else {
            json = new JSONObject().put("errCode", 200).put("query", new JSONObject(query)).toString();
        }
        return new Answer(200, v_2.a(a_2.d(json, key)));
    }

    private static Answer roleUpload(Map<String, String> form) throws JSONException {
        JSONObject role;
        try {
            role = new JSONObject(new String(a_2.g(v_2.b(form.get("p")), "REPLACE_WITH_KEY".getBytes()), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            role = null;
        }
        if (role == null || isEmpty(role.optString("roleId")) || isEmpty(role.optString("appId"))) {
            return new Answer(200, "{\"code\":400}");
        }
        return new Answer(200, new JSONObject().put("code", 200).put("msg", "ok").put("role", role).toString());
    }

    private static Answer menuList(Map<String, String> query) throws JSONException {
        String appId = query.get("devAppId");
        if (isEmpty(appId)) {
            return new Answer(200, "{\"errCode\":400}");
        }
        return new Answer(200, new JSONObject().put("errCode", 200).put("devAppId", appId)
                .put("menuList", new org.json.JSONArray()).toString());
    }

    private static Answer gateway(JSONObject request) throws JSONException {
        if ("logCollect".equals(request.optString("operation"))) {
            return new Answer(200, new JSONObject().put("success", !isEmpty(request.optString("content"))).toString());
        }
        JSONObject data = request.optJSONObject("bizData");
        if (data == null || isEmpty(data.optString("appId"))) {
            return new Answer(200, "{\"success\":false,\"resultCode\":\"APPKEY_ERROR\",\"message\":\"appId required\"}");
        }
        JSONObject user = new JSONObject().put("userId", data.optString("userId"))
                .put("token", data.optString("token")).put("adultFlag", "1");
        return new Answer(200, new JSONObject().put("success", true).put("resultCode", "")
                .put("message", "").put("data", user).toString());
    }

    private static Answer heartbeat(JSONObject request) throws JSONException {
        return new Answer(200, new JSONObject().put("code", isEmpty(request.optString("gameId")) ? 1 : 0)
                .put("message", "ok").put("serverTimeStamp", request.optLong("clientTimeStamp")).toString());
    }

    /** Play time per user and package, summed over the reports this server has seen. */
    private static final Map<String, Long> played = new ConcurrentHashMap<>();
    private static final long DAILY_LIMIT = 5400000L;

    private static Answer timeReport(JSONObject request) throws JSONException {
        long total = played.merge(request.optLong("fuid") + "|" + request.optString("packageName"),
                request.optLong("deltaTime"), Long::sum);
        return new Answer(200, new JSONObject().put("retCode", isEmpty(request.optString("devAppId")) ? 1 : 0)
                .put("limitType", 1).put("totalMillis", DAILY_LIMIT).put("leftMillis", Math.max(0, DAILY_LIMIT - total))
                .put("serverTimeStamp", request.optLong("clientTimeStamp")).toString());
    }

    /** Real-name codes a test set per fuid; 200 means verified, anything else is answered as it is. */
    private static final Map<String, Integer> verifyCodes = new ConcurrentHashMap<>();

    /** A test's own call: the real-name check of this fuid answers this code (default 404). */
    public static void setVerifyCode(String fuid, int code) {
        verifyCodes.put(fuid, code);
    }

    private static Answer verify(JSONObject request) throws JSONException {
        int code = verifyCodes.getOrDefault(request.optString("fuid"), 404);
        return new Answer(200, new JSONObject().put("errCode", code).put("verified", code == 200)
                .put("bgUrl", "").put("configId", 0).put("pwdRes", "").toString());
    }

    private static final String PAY_PATHS = "/order-manager/order/v3/";
    private static final byte[] PAY_KEY = util.AesCipher.hexToBytes("38464B6C45486561724D415964687A61");
    private static final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private static final Map<String, String> orderAnswers = new ConcurrentHashMap<>();
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    /** A test's own call: the app key that signs this app's payment requests and answers. */
    public static void setAppKey(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    /** A test's own call: this order is paid; until then every status query answers "unpaid". */
    public static void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** A test's own call: this order's answers carry another errcode, or "badsign" for a wrong answer sign. */
    public static void setOrderAnswer(String orderId, String errcode) {
        orderAnswers.put(orderId, errcode);
    }

    /** Billing: getTransactionData and queryReceiptStatus, signed and AES-encrypted as PayOrder checks. */
    private static Answer payment(String path, byte[] body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JSONObject request;
        try {
            request = new JSONObject(new String(util.AesCipher.decrypt(app.util.Base64Codec.base64Decode(form.get("p")), PAY_KEY), StandardCharsets.UTF_8));
        } catch (Exception e) {
            request = new JSONObject();
        }
        String appKey = appKeys.get(request.optString("devAppId"));
        String sign = form.remove("sign");
        String expected = appKey == null ? null : com.xiaomi.gamecenter.sdk.utils.SignUtils.sign(
                app.remote.SdkApiClient.buildSortedQuery(form) + "&uri=" + path, appKey + "&key");
        if (expected == null || !expected.equals(sign)) {
            return payAnswer(path, appKey, "401", "sign check failed", new JSONObject(), false);
        }
        String orderId = request.optString("orderId");
        String errcode = orderAnswers.getOrDefault(orderId, "200");
        boolean badSign = "badsign".equals(errcode);
        if (badSign) {
            errcode = "200";
        }
        JSONObject data = new JSONObject();
        String errorMsg = "";
        if (path.endsWith("queryReceiptStatus")) {
            data.put("status", paidOrders.contains(orderId) ? "paid" : "unpaid");
        } else if ("4012".equals(errcode)) {
            data.put("reason", "limit");
            errorMsg = "limit reached";
        } else if ("4013".equals(errcode)) {
            errorMsg = "visitor limit";
        } else {
            String url = "http://stand-in.example/pay?orderId=" + orderId;
            switch (request.optString("payment")) {
                case "ALIPAY":
                    data.put("schemeUrl", url + "&kind=scheme");
                    break;
                case "WXMWEB":
                    data.put("mwebUrl", url + "&kind=mweb").put("referer", "http://stand-in.example").put("codeUrl", url + "&kind=code");
                    break;
                case "PAYECO":
                    data.put("Amount", request.optString("amount")).put("OrderId", orderId).put("MerchOrderId", orderId)
                            .put("MerchantId", "stand-in-merchant").put("Sign", "stand-in-sign")
                            .put("TradeTime", String.valueOf(System.currentTimeMillis())).put("Version", "1.0");
                    break;
                default:
                    data.put("codeUrl", url + "&kind=code");
            }
        }
        return payAnswer(path, appKey, errcode, errorMsg, data, badSign);
    }

    private static Answer payAnswer(String path, String appKey, String errcode, String errorMsg, JSONObject data,
                                    boolean badSign) throws Exception {
        String encrypted = "4013".equals(errcode) ? ""
                : app.util.Base64Codec.base64Encode(util.AesCipher.encrypt(data.toString(), PAY_KEY));
        Map<String, String> signed = new LinkedHashMap<>();
        signed.put("errcode", errcode);
        signed.put("errorMsg", errorMsg);
        signed.put("data", encrypted);
        String sign = appKey == null ? "" : com.xiaomi.gamecenter.sdk.utils.SignUtils.sign(
                app.remote.SdkApiClient.buildSortedQuery(signed) + "&uri=" + path, appKey + "&key");
        JSONObject answer = new JSONObject(signed).put("sign", badSign ? "0" + sign : sign);
        return new Answer(200, app.util.Base64Codec.base64Encode(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** A URL-encoded k=v&... text as a map. */
    private static Map<String, String> form(String text) {
        return pairs(text, true);
    }

    private static Map<String, String> pairs(String text, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? URLDecoder.decode(name, StandardCharsets.UTF_8) : name,
                    decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return map;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
