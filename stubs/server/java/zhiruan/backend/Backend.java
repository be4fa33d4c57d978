// Backend replacement: stands in for the app backend, the cut-out service and the template service
// that the app calls (see ../shared/DESIGN.md §5 and README.md). It runs on a free loopback
// port, keeps its users and orders in memory and reads its articles, settings and templates from
// the data files beside it. Payment providers never notify it, so it marks nothing paid by itself.
package zhiruan.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Routes each request by its path. Calls to app.php go to api, keyed by their c and a query
 * values, and the two template paths go to apiToken and queryTemplates. Stored cut-outs and
 * template placeholders are served as PNG, any other path gets 404, and a runtime error gets 500
 * with its text. App answers carry code 0 or 1 with msg and data, while template answers wrap
 * their code in body. The public setters, token and newOrder change the same in-memory users,
 * orders and settings that requests read, and token and newOrder take the same lock as api.
 */
public class Backend {
    private static Backend running;

    private final HttpServer server;
    private final String base;
    private final JsonArray articles;
    private final JsonArray templates;
    private final JsonObject settings;
    private final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, String> tokenByOpenid = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> templateTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private int nextUid = 1;
    private int nextOrder = 1;

    /** The replacement of this JVM, started once, with the app's settings pointed at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend();
            System.setProperty("zhiruan.api", running.base + "/");
            System.setProperty("zhiruan.kou", running.base + "/");
            System.setProperty("zhiruan.ckt", running.base);
        }
        return running;
    }

    private Backend() throws IOException {
        articles = read("articles.json").getAsJsonArray();
        templates = read("templates.json").getAsJsonArray();
        settings = read("settings.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static JsonElement read(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public String base() {
        return base;
    }

    /** Sets the version that Index/version announces. */
    public void setVersion(String version) {
        settings.getAsJsonObject("version").addProperty("version_android", version);
    }

    /** Gives the user of token a membership: group "2" with end dates (null for none) or "3". */
    public void setMembership(String token, String groupId, String endtime, String endtime2) {
        JsonObject user = usersByToken.get(token);
        user.addProperty("group_id", groupId);
        user.addProperty("endtime", endtime);
        user.addProperty("endtime2", endtime2);
    }

    /** Sets the secret that the template service checks api_id's sign with. */
    public void setTemplateSecret(String apiId, String secret) {
        settings.getAsJsonObject("template_apis").addProperty(apiId, secret);
    }

    /** Signs a user in as User/login does and answers the token. */
    public synchronized String token(String openid) {
        Map<String, Object> f = new HashMap<>();
        f.put("openid", openid);
        return login(f).getAsJsonObject("data").get("token").getAsString();
    }

    /** Places an order as Order/orderBill does and answers its id. */
    public synchronized String newOrder(String token, String type, String photoUrl) {
        Map<String, Object> f = new HashMap<>();
        f.put("type", type);
        f.put("photo_url", photoUrl);
        return orderBill(usersByToken.get(token), f).getAsJsonObject("data").get("order_id").getAsString();
    }

    public JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.endsWith("app.php")) {
                Map<String, Object> form = readBody(ex);
                sendJson(ex, api(query.get("c") + "/" + query.get("a"), form));
            } else if (path.equals("/apiToken/getApiToken.do")) {
                sendJson(ex, apiToken(parseFormBody(ex)));
            } else if (path.equals("/api/queryTemplateForApiUser")) {
                sendJson(ex, queryTemplates(parseFormBody(ex)));
            } else if (path.startsWith("/uploads/") && uploads.containsKey(path)) {
                send(ex, 200, "image/png", uploads.get(path));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholder(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- app backend -------------------------------------------------------------------------

    private synchronized JsonObject api(String call, Map<String, Object> f) throws IOException {
        switch (call) {
            case "User/login":
                return login(f);
            case "Index/version":
                return ok(expand(settings.getAsJsonObject("version").deepCopy(), "down_android"));
            case "Article/getArticleList": {
                JsonArray list = new JsonArray();
                for (JsonElement a : articles) {
                    if (a.getAsJsonObject().get("cat_id").getAsString().equals(str(f, "cat_id"))) {
                        list.add(expand(a.getAsJsonObject().deepCopy(), "img"));
                    }
                }
                return ok(with("list", list));
            }
            case "Article/getArticleMsg":
                for (JsonElement a : articles) {
                    if (a.getAsJsonObject().get("article_id").getAsString().equals(str(f, "article_id"))) {
                        return ok(with("article_msg", expand(a.getAsJsonObject().deepCopy(), "img")));
                    }
                }
                return fail("文章不存在");
            case "UserPay/getFee":
                return ok(fees("fee"));
            case "UserPay/getFee2":
                return ok(fees("fee2"));
            case "Photo/koutu":
                return koutu(f);
            default:
                break;
        }
        JsonObject user = usersByToken.get(str(f, "token"));
        if (user == null) {
            return fail("请先登录");
        }
        switch (call) {
            case "User/getUserMsg":
                return ok(with("user_msg", user));
            case "User/delAccount":
                usersByToken.remove(str(f, "token"));
                tokenByOpenid.remove(user.get("openid").getAsString());
                return ok(new JsonObject());
            case "Order/orderBill":
                return orderBill(user, f);
            case "Order/getOrderList": {
                JsonArray list = new JsonArray();
                for (JsonObject o : orders.values()) {
                    if (o.get("user_id").getAsString().equals(user.get("uid").getAsString())
                            && o.get("type").getAsString().equals(str(f, "type"))) {
                        list.add(o);
                    }
                }
                return ok(with("list", list));
            }
            case "Order/getPayForm":
            case "Order/getPPayForm":
                return orderPayForm(user, str(f, "order_id"), str(f, "pay_method"), call.endsWith("getPPayForm"));
            case "UserPay/getPayForm":
                return memberPayForm(user, "fee", str(f, "price_id"), str(f, "paymethod"));
            case "UserPay/getPayForm2":
                return memberPayForm(user, "fee2", str(f, "price_id"), str(f, "paymethod"));
            default:
                return fail("未知接口 " + call);
        }
    }

    private JsonObject login(Map<String, Object> f) {
        String openid = str(f, "openid");
        if (openid.isEmpty()) {
            return fail("缺少openid");
        }
        String token = tokenByOpenid.get(openid);
        JsonObject user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(nextUid++));
            user.addProperty("openid", openid);
            user.addProperty("group_id", "1");
            user.add("endtime", null);
            user.add("endtime2", null);
            usersByToken.put(token, user);
            tokenByOpenid.put(openid, token);
        }
        user.addProperty("nickname", str(f, "nickname"));
        user.addProperty("avatar", str(f, "avatar"));
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.get("uid").getAsString());
        data.addProperty("token", token);
        return ok(data);
    }

    private JsonObject orderBill(JsonObject user, Map<String, Object> f) {
        String type = str(f, "type").isEmpty() ? "1" : str(f, "type");
        if (!settings.getAsJsonObject("order_price").has(type)) {
            return fail("订单类型错误");
        }
        String id = String.valueOf(nextOrder++);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        o.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("user_id", user.get("uid").getAsString());
        o.addProperty("title", settings.getAsJsonObject("order_title").get(type).getAsString());
        o.addProperty("type", type);
        o.addProperty("allprice", settings.getAsJsonObject("order_price").get(type).getAsString());
        o.addProperty("status", "0");
        o.addProperty("photo_url", str(f, "photo_url"));
        orders.put(id, o);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        data.addProperty("allprice", o.get("allprice").getAsString());
        return ok(data);
    }

    private JsonObject orderPayForm(JsonObject user, String orderId, String method, boolean poster) {
        JsonObject o = orders.get(orderId);
        if (o == null || !o.get("user_id").getAsString().equals(user.get("uid").getAsString())) {
            return fail("订单不存在");
        }
        if ("1".equals(o.get("status").getAsString())) {
            return fail("订单已支付");
        }
        if ("offline".equals(method)) {
            String until = poster || "1".equals(o.get("type").getAsString()) ? "endtime2" : "endtime";
            if (!covers(user, until)) {
                return fail("会员未开通或已过期");
            }
            o.addProperty("status", "1");
            o.addProperty("pay_method", "offline");
            o.addProperty("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ok(new JsonObject());
        }
        return payForm(method, "order" + orderId, o.get("allprice").getAsString(), o.get("title").getAsString());
    }

    private JsonObject memberPayForm(JsonObject user, String feeKey, String priceId, String method) {
        for (JsonElement e : settings.getAsJsonArray(feeKey)) {
            JsonObject fee = e.getAsJsonObject();
            if (fee.get("price_id").getAsString().equals(priceId)) {
                return payForm(method, "vip" + user.get("uid").getAsString() + "_" + priceId + "_" + System.nanoTime(),
                        fee.get("fee").getAsString(), fee.get("days").getAsString() + "天会员");
            }
        }
        return fail("套餐不存在");
    }

    private static boolean covers(JsonObject user, String until) {
        if ("3".equals(user.get("group_id").getAsString())) {
            return true;
        }
        JsonElement end = user.get(until);
        return "2".equals(user.get("group_id").getAsString()) && end != null && !end.isJsonNull()
                && end.getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    private JsonObject payForm(String method, String tradeNo, String price, String subject) {
        JsonObject data = new JsonObject();
        data.addProperty("pay_method", method);
        if ("alipay".equals(method)) {
            // A real Alipay app-pay order string carries sign_type and an RSA or RSA2 signature
            // over its parameters; this one is signed only with an MD5 of trade number and price.
            data.addProperty("pay_parameters", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + price
                    + "\",\"subject\":\"" + subject + "\"}&sign=" + md5(tradeNo + price));
        } else if ("wxpay".equals(method)) {
            // In a real WeChat app payment the prepayid comes from WeChat's unified-order call;
            // here it and sign are MD5 values of trade number and price, which WeChat would not
            // recognise.
            JsonObject p = new JsonObject();
            p.addProperty("partnerid", "1900000109");
            p.addProperty("prepayid", "wx" + md5(tradeNo).substring(0, 24));
            p.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.addProperty("sign", md5(tradeNo + price).toUpperCase());
            data.add("pay_parameters", p);
        } else if ("mipay".equals(method)) {
            JsonObject p = new JsonObject();
            p.addProperty("cpOrderId", tradeNo);
            p.addProperty("feeValue", String.valueOf(Math.round(Double.parseDouble(price) * 100)));
            data.add("pay_parameters", p);
        } else {
            return fail("不支持的支付方式");
        }
        return ok(data);
    }

    private JsonArray fees(String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray(key)) {
            JsonObject fee = new JsonObject();
            fee.add("price_id", e.getAsJsonObject().get("price_id"));
            fee.add("fee", e.getAsJsonObject().get("fee"));
            list.add(fee);
        }
        return list;
    }

    // ---- cut-out service ---------------------------------------------------------------------

    /** Stores the picture, makes the pixels near its border colour transparent and answers the url. */
    private JsonObject koutu(Map<String, Object> f) throws IOException {
        if (!usersByToken.containsKey(str(f, "token"))) {
            return fail("请先登录");
        }
        if (!(f.get("img") instanceof byte[])) {
            return fail("请上传图片");
        }
        BufferedImage in = ImageIO.read(new ByteArrayInputStream((byte[]) f.get("img")));
        if (in == null) {
            return fail("图片格式不支持");
        }
        int w = in.getWidth();
        int h = in.getHeight();
        int[] corners = {in.getRGB(0, 0), in.getRGB(w - 1, 0), in.getRGB(0, h - 1), in.getRGB(w - 1, h - 1)};
        int r = 0, g = 0, b = 0;
        for (int c : corners) {
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        r /= 4;
        g /= 4;
        b /= 4;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in.getRGB(x, y);
                int dr = ((c >> 16) & 0xff) - r, dg = ((c >> 8) & 0xff) - g, db = (c & 0xff) - b;
                boolean background = dr * dr + dg * dg + db * db < 60 * 60;
                out.setRGB(x, y, background ? 0 : (c | 0xff000000));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        String path = "/uploads/" + UUID.randomUUID().toString().replace("-", "") + ".png";
        uploads.put(path, png.toByteArray());
        return ok(with("url", new JsonPrimitive(base + path)));
    }

    // ---- template service --------------------------------------------------------------------

    private JsonObject apiToken(Map<String, String> f) {
        String apiId = f.getOrDefault("api_id", "");
        JsonElement secret = settings.getAsJsonObject("template_apis").get(apiId);
        String expected = secret == null ? null
                : md5("appId&" + apiId + "timestamp&" + f.get("timestamp") + "#" + secret.getAsString()).toUpperCase();
        JsonObject body = new JsonObject();
        if (expected == null || !expected.equals(f.get("sign"))) {
            body.addProperty("code", "401");
            body.addProperty("msg", "签名错误");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            templateTokens.put(token, apiId);
            body.addProperty("code", "200");
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", token);
            body.add("data", data);
        }
        return with("body", body);
    }

    private JsonObject queryTemplates(Map<String, String> f) {
        JsonObject body = new JsonObject();
        if (!templateTokens.containsKey(f.getOrDefault("api_token", ""))) {
            body.addProperty("code", 401);
            body.addProperty("msg", "api_token无效");
            return with("body", body);
        }
        String kind = f.getOrDefault("kind_id", "");
        String keyword = f.getOrDefault("keyword", "");
        int size = settings.get("template_page_size").getAsInt();
        int page = Math.max(1, Integer.parseInt(f.getOrDefault("page_no", "1")));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("designKindId").getAsString().equals(kind) && (keyword.isEmpty()
                    || t.get("templateTitle").getAsString().contains(keyword)
                    || t.get("keywords").getAsString().contains(keyword))) {
                hits.add(t);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            JsonObject t = hits.get(i).deepCopy();
            t.remove("color");
            t.addProperty("designTemplateImageUrl", base + "/img/t" + t.get("designTemplateId").getAsString() + ".png");
            list.add(t);
        }
        body.addProperty("code", 200);
        body.add("data", with("queryDesignTemplateBeanList", list));
        return with("body", body);
    }

    /** A solid placeholder: a template's own colour, grey for anything else. */
    private byte[] placeholder(String path) throws IOException {
        int rgb = 0x9E9E9E;
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (path.equals("/img/t" + t.get("designTemplateId").getAsString() + ".png")) {
                rgb = Integer.parseInt(t.get("color").getAsString().substring(1), 16);
            }
        }
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing ----------------------------------------------------------------------------

    private JsonObject expand(JsonObject o, String field) {
        if (o.has(field) && !o.get(field).getAsString().isEmpty() && !o.get(field).getAsString().startsWith("http")) {
            String v = o.get(field).getAsString();
            o.addProperty(field, base + (v.startsWith("/") ? v : "/" + v));
        }
        return o;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        o.add("data", null);
        return o;
    }

    private static String str(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v == null ? "" : v.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static Map<String, String> parseFormBody(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> e : readBody(ex).entrySet()) {
            map.put(e.getKey(), e.getValue().toString());
        }
        return map;
    }

    /** Form fields of a urlencoded or multipart body; a multipart file part comes as its bytes. */
    private static Map<String, Object> readBody(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> map = new LinkedHashMap<>();
        if (!type.startsWith("multipart/form-data")) {
            map.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            return map;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            map.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            pos = next;
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().serializeNulls().create().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
