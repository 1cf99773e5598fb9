// Replacement for the app's server (the PHP endpoint test.php behind sql_web) and its static files,
// with the sign-in stand-ins for the WeChat OAuth API and QQ user info, and the billing stand-in.
// A small Java server on 127.0.0.1 over H2 in memory (schema and seed data in schema.sql). The app's
// actions are answered from the tables; SQL binds the values the app sends as parameters. The server
// holds the WeChat app secret and exchanges sign-in codes for the app. Billing: pay orders stay unpaid
// and transfers are refused unless a caller switches the stand-in to paid with setPaid(true).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StubServer {
    private static StubServer running;
    private static volatile boolean paid;
    /** The WeChat app the server signs in for; only the server knows its secret. */
    private static final String WX_APP_ID = "wx056e766f914256fb", WX_SECRET = "arlepai-server-wechat-secret";

    private final HttpServer http;
    private final Connection db;

    /** The server of this JVM, started on a free port of 127.0.0.1 on first use. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) running = new StubServer();
        return running;
    }

    /** Billing stand-in: true makes pay orders paid and transfers accepted. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The root URL the app's settings point at, ending in "/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the app's settings (root_url, WeChat and QQ API bases) at this server. */
    public void applySettings() {
        System.setProperty("arlepai.root_url", rootUrl());
        System.setProperty("arlepai.wx_api", rootUrl());
        System.setProperty("arlepai.qq_api", rootUrl());
    }

    /** The rows of a query on the tables as a JSON array text ("" for none), for callers that check them. */
    public synchronized String select(String sql, Object... args) throws Exception {
        return rows(sql, args);
    }

    /** Drops all data and loads the seed data again. */
    public synchronized void reset() throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            st.execute(resource("schema.sql"));
        }
        paid = false;
    }

    private StubServer() throws Exception {
        db = new org.h2.Driver().connect("jdbc:h2:mem:arlepai-" + UUID.randomUUID(), new Properties());
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) return null;
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String reply;
            synchronized (this) {
                if (path.equals("/test.php")) {
                    params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    reply = action(params);
                } else if (path.equals("/sns/oauth2/access_token")) {
                    reply = wxAccessToken(params);
                } else if (path.equals("/sns/userinfo")) {
                    reply = wxUserInfo(params);
                } else if (path.equals("/user/get_user_info")) {
                    reply = qqUserInfo(params);
                } else {
                    serveFile(exchange, path);
                    return;
                }
            }
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws Exception {
        InputStream in = path.contains("..") ? null : StubServer.class.getResourceAsStream("/stubserver/static" + path);
        if (in == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        try (in) {
            String type = path.endsWith(".txt") ? "text/plain; charset=utf-8" : path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            send(exchange, 200, in.readAllBytes(), type);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields: the app sends them unencoded, so a value runs to the next "&" after its "=". */
    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }

    // ---- the app's actions ----

    private String action(Map<String, String> p) throws Exception {
        String action = p.getOrDefault("action", "");
        int userid = intOf(p.containsKey("userid") ? p.get("userid") : p.get("uid"));
        switch (action) {
            case "login": return login(p);
            case "notice": return rows("SELECT title, detail FROM notice ORDER BY id");
            case "test_model":
                return rows("SELECT s.lat, s.lon, m.image, s.distance, s.modelid, s.setid FROM model_set s JOIN model m ON m.id = s.modelid"
                        + " WHERE s.visible = 1 AND s.pos = 1 AND s.lon >= ? AND s.lon <= ? AND s.lat >= ? AND s.lat <= ? ORDER BY s.setid",
                        decimalOf(p.get("minlng")), decimalOf(p.get("maxlng")), decimalOf(p.get("minlat")), decimalOf(p.get("maxlat")));
            case "wx_access_token": {
                p.put("appid", WX_APP_ID);
                p.put("secret", WX_SECRET);
                return wxAccessToken(p);
            }
            case "suck": return suck(userid, intOf(p.get("modelid")), intOf(p.get("setid")));
            case "list_suck":
                return rows("SELECT m.image, m.storage, k.setid, m.name, k.create_time, k.expired_time FROM suck k"
                        + " JOIN model m ON m.id = k.modelid WHERE k.userid = ? ORDER BY k.id", userid);
            case "set_model": return setModel(p);
            case "get_model_info": {
                JSONObject row = row("SELECT s.distance, s.rotay, s.lon, s.lat, s.visible, m.follow, s.pos FROM model_set s"
                        + " JOIN model m ON m.id = s.modelid WHERE s.setid = ?", intOf(p.get("setid")));
                return row == null ? "" : row.toString();
            }
            case "userclaim":
                return rows("SELECT m.image, s.setid, m.name, s.num, s.claim_time, s.expired_time, s.visible, s.pos FROM model_set s"
                        + " JOIN model m ON m.id = s.modelid WHERE s.userid = ? ORDER BY s.setid", userid);
            case "list_upload":
                return rows("SELECT ver_flag, image, id, name, update_time FROM upload WHERE userid = ? ORDER BY id", userid);
            case "list_coupon": return listCoupon(userid, "true".equals(p.get("expiration")));
            case "Is_use_coupon_all": return usableCoupon(userid, "all", null);
            case "Is_use_coupon_claim": return usableCoupon(userid, "claim", decimalOf(p.get("cost")));
            case "Is_use_coupon_suck": return usableCoupon(userid, "suck", null);
            case "Is_use_coupon_take_photo": return usableCoupon(userid, "take_photo", null);
            case "photo": return photo(userid, intOf(p.get("setid")), p.get("other"));
            case "claim": return claim(userid, intOf(p.get("modelid")), decimalOf(p.get("amount")), p.get("other"));
            case "withdraw": return withdraw(userid, decimalOf(p.get("amount")));
            case "get_user_account": {
                JSONObject row = row("SELECT alipay_name, wxpay_name, pay_mode FROM account WHERE userid = ?", userid);
                return row == null ? "" : row.toString();
            }
            case "add_share_num":
                return update("UPDATE account SET share_num = share_num + 1 WHERE userid = ?", userid) == 1 ? "true" : "false";
            case "list_claim": return rows("SELECT id, image, name, num, cost FROM model ORDER BY id");
            case "list_message":
                return rows("SELECT title, text, detail FROM message WHERE userid = ? OR userid = 0 ORDER BY id DESC", userid);
            case "read_message":
                return update("UPDATE account SET flag = 0 WHERE userid = ?", userid) == 1 ? "true" : "false";
            case "wx_order": return order(userid, "wx", p.get("body"), decimalOf(p.get("amount")), p.get("other"));
            case "alipay_order": return order(userid, "alipay", p.get("subject"), decimalOf(p.get("amount")), p.get("other"));
            case "wx_transfer": return transfer(userid, "wx", decimalOf(p.get("amount")), p.get("name"));
            case "alipay_transfer": return transfer(userid, "alipay", decimalOf(p.get("amount")), p.get("name"));
            case "wx_transfer_query": return transferQuery("wx", p.get("partner_trade_no"));
            case "alipay_transfer_query": return transferQuery("alipay", p.get("out_biz_no"));
            default: return "";
        }
    }

    private String login(Map<String, String> p) throws Exception {
        String openid = p.get("openid");
        if (openid == null || openid.isEmpty() || openid.equals("null")) return "";
        if (row("SELECT userid FROM account WHERE openid = ?", openid) == null)
            update("INSERT INTO account (openid) VALUES (?)", openid);
        String[] fields = {"nickname", "unionid", "province", "city", "country", "language", "sex", "login_mode"};
        for (String field : fields) {
            String value = p.get(field);
            if (value != null && !value.isEmpty() && !value.equals("null"))
                update("UPDATE account SET " + field + " = ? WHERE openid = ?", value, openid);
        }
        return loginReply(row("SELECT userid FROM account WHERE openid = ?", openid).getInt("userid"));
    }

    /** The account figures the app keeps: {userid, income, remainder, num_claim, flag}. */
    private String loginReply(int userid) throws Exception {
        JSONObject row = row("SELECT a.userid, a.income, a.remainder, (SELECT COUNT(*) FROM model_set s WHERE s.userid = a.userid)"
                + " AS num_claim, a.flag FROM account a WHERE a.userid = ?", userid);
        return row == null ? "" : row.toString();
    }

    private String suck(int userid, int modelid, int setid) throws Exception {
        if (row("SELECT userid FROM account WHERE userid = ?", userid) == null
                || row("SELECT setid FROM model_set WHERE setid = ? AND modelid = ?", setid, modelid) == null
                || row("SELECT id FROM suck WHERE userid = ? AND setid = ?", userid, setid) != null)
            return "false";
        update("INSERT INTO suck (userid, setid, modelid) VALUES (?, ?, ?)", userid, setid, modelid);
        return "true";
    }

    private String setModel(Map<String, String> p) throws Exception {
        int setid = intOf(p.get("setid"));
        if (row("SELECT setid FROM model_set WHERE setid = ?", setid) == null) return "false";
        if (p.containsKey("lon") && p.containsKey("lat"))
            update("UPDATE model_set SET lon = ?, lat = ?, alt = ?, pos = 1 WHERE setid = ?",
                    Double.parseDouble(p.get("lon")), Double.parseDouble(p.get("lat")), Double.parseDouble(p.getOrDefault("alt", "0")), setid);
        else if ("false".equals(p.get("pos")))
            update("UPDATE model_set SET pos = 0 WHERE setid = ?", setid);
        for (String field : new String[]{"distance", "rotay", "visible"})
            if (p.containsKey(field)) update("UPDATE model_set SET " + field + " = ? WHERE setid = ?", intOf(p.get(field)), setid);
        return "true";
    }

    private String listCoupon(int userid, boolean valid) throws Exception {
        String usable = "c.expired_time >= CURRENT_TIMESTAMP AND (c.num_coupon > 0 AND (t.couponid <> 8 OR c.available_money > 0))";
        return rows("SELECT t.type_coupon, t.couponid, c.available_money, CASE WHEN t.couponid = 8 THEN NULL ELSE "
                + (valid ? "c.num_coupon" : "0") + " END AS num_coupon"
                + ", t.condition_text AS \"condition\", c.create_time, c.expired_time FROM user_coupon c JOIN coupon_type t"
                + " ON t.couponid = c.couponid WHERE c.userid = ? AND " + (valid ? "" : "NOT ") + "(" + usable + ") ORDER BY c.id", userid);
    }

    /** The user's first usable coupon of kind ("all", "claim", ...); a claim coupon also needs cost over its minimum. */
    private String usableCoupon(int userid, String kind, BigDecimal cost) throws Exception {
        JSONObject row = row("SELECT c.id, t.couponid, t.type_coupon, t.discount, c.available_money FROM user_coupon c"
                + " JOIN coupon_type t ON t.couponid = c.couponid WHERE c.userid = ? AND t.kind = ? AND t.min_cost <= ?"
                + " AND c.expired_time >= CURRENT_TIMESTAMP AND c.num_coupon > 0 AND (t.couponid <> 8 OR c.available_money > 0)"
                + " ORDER BY c.id", userid, kind, cost == null ? BigDecimal.ZERO : cost);
        return row == null ? "null" : row.toString();
    }

    /**
     * Uses coupon row id of the user ("名称_id" or "名称_id_金额"): one of its count, or from a couponid 8 one the
     * amount, or fee when other gives none.
     */
    private boolean useCoupon(int userid, String other, BigDecimal fee) throws Exception {
        String[] parts = other.split("_");
        if (parts.length < 2) return false;
        int id = intOf(parts[1]);
        JSONObject coupon = row("SELECT couponid, available_money FROM user_coupon WHERE id = ? AND userid = ?"
                + " AND expired_time >= CURRENT_TIMESTAMP AND num_coupon > 0", id, userid);
        if (coupon == null) return false;
        if (coupon.getInt("couponid") == 8) {
            BigDecimal money = parts.length > 2 ? decimalOf(parts[2]) : fee;
            BigDecimal left = new BigDecimal(coupon.get("available_money").toString()).subtract(money);
            if (left.signum() < 0) return false;
            update("UPDATE user_coupon SET available_money = ?, num_coupon = ? WHERE id = ?", left, left.signum() > 0 ? 1 : 0, id);
        } else {
            update("UPDATE user_coupon SET num_coupon = num_coupon - 1 WHERE id = ?", id);
        }
        return true;
    }

    /** One photo with set setid: paid by a coupon or 0.1 of the balance, which goes to the set's owner. */
    private String photo(int userid, int setid, String other) throws Exception {
        JSONObject set = row("SELECT userid FROM model_set WHERE setid = ?", setid);
        BigDecimal fee = new BigDecimal("0.10");
        if (other != null && !other.isEmpty()) {
            if (!useCoupon(userid, other, fee)) return "false";
        } else if (update("UPDATE account SET remainder = remainder - ? WHERE userid = ? AND remainder >= ?", fee, userid, fee) != 1) {
            return "false";
        }
        if (set != null) {
            update("UPDATE model_set SET num = num + 1 WHERE setid = ?", setid);
            update("UPDATE account SET income = income + ? WHERE userid = ?", fee, set.getInt("userid"));
        }
        return "true";
    }

    /** Claims model modelid: amount (negative) is taken from the balance, the coupon in other is used. */
    private String claim(int userid, int modelid, BigDecimal amount, String other) throws Exception {
        if (row("SELECT id FROM model WHERE id = ?", modelid) == null) return "";
        if (amount.signum() < 0 && update("UPDATE account SET remainder = remainder + ? WHERE userid = ? AND remainder >= ?",
                amount, userid, amount.negate()) != 1)
            return "";
        if (other != null && !other.isEmpty()) useCoupon(userid, other, BigDecimal.ZERO);
        addClaim(userid, modelid);
        return loginReply(userid);
    }

    private void addClaim(int userid, int modelid) throws Exception {
        update("INSERT INTO model_set (modelid, userid, lon, lat, pos) VALUES (?, ?, 0, 0, 0)", modelid, userid);
        update("UPDATE model SET num = num + 1 WHERE id = ?", modelid);
    }

    private String withdraw(int userid, BigDecimal amount) throws Exception {
        if (update("UPDATE account SET remainder = remainder + ? WHERE userid = ? AND remainder >= ?",
                amount, userid, amount.abs()) != 1)
            return "";
        return loginReply(userid);
    }

    // ---- billing stand-in ----

    /** A pay order; paid at once when billing is switched to paid (a claim body claims, any other tops up). */
    private String order(int userid, String way, String body, BigDecimal amount, String other) throws Exception {
        if (row("SELECT userid FROM account WHERE userid = ?", userid) == null || amount.signum() <= 0) return "";
        update("INSERT INTO pay_order (userid, way, body, amount, other, paid) VALUES (?, ?, ?, ?, ?, ?)",
                userid, way, body, amount, other, paid ? 1 : 0);
        int id = row("SELECT MAX(id) AS id FROM pay_order").getInt("id");
        if (paid) {
            if (body != null && body.contains("认领_")) {
                addClaim(userid, intOf(body.substring(body.indexOf("认领_") + 3)));
                if (other != null) useCoupon(userid, other, BigDecimal.ZERO);
            } else {
                update("UPDATE account SET remainder = remainder + ? WHERE userid = ?", amount, userid);
            }
        }
        String tradeNo = "AR" + id;
        if (way.equals("alipay")) {
            String biz = new JSONObject().put("out_trade_no", tradeNo).put("subject", body).put("total_amount", amount.toPlainString()).toString();
            String content = "app_id=arlepai&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay";
            // The sign here is the MD5 hex of the content and no sign_type is sent, whereas
            // Alipay's app pay strings carry an RSA2 signature together with sign_type.
            return content + "&sign=" + md5(content);
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        JSONObject order = new JSONObject().put("appid", "arlepai").put("partnerid", "arlepai-mch").put("prepayid", tradeNo)
                .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign here is the upper-case MD5 of the JSON text, whereas WeChat Pay signs the
        // sorted key=value pairs joined with the merchant key.
        return order.put("sign", md5(order.toString()).toUpperCase()).toString();
    }

    private String transfer(int userid, String way, BigDecimal amount, String name) throws Exception {
        JSONObject account = row("SELECT remainder FROM account WHERE userid = ?", userid);
        String refusal = !paid ? "付款功能未开通" : account == null ? "用户不存在"
                : new BigDecimal(account.get("remainder").toString()).compareTo(amount) < 0 ? "余额不足" : null;
        boolean wx = way.equals("wx");
        if (refusal != null) {
            return wx ? new JSONObject().put("return_code", "FAIL").put("return_msg", refusal).put("err_code_des", refusal).toString()
                    : new JSONObject().put("code", "40004").put("msg", "Business Failed").put("sub_msg", refusal).toString();
        }
        update("INSERT INTO transfer (userid, way, amount, name) VALUES (?, ?, ?, ?)", userid, way, amount, name);
        int id = row("SELECT MAX(id) AS id FROM transfer").getInt("id");
        String tradeNo = "TR" + id;
        update("UPDATE transfer SET trade_no = ? WHERE id = ?", tradeNo, id);
        return wx ? new JSONObject().put("return_code", "SUCCESS").put("return_msg", JSONObject.NULL).put("result_code", "SUCCESS")
                .put("partner_trade_no", tradeNo).toString()
                : new JSONObject().put("code", "10000").put("msg", "Success").put("out_biz_no", tradeNo).put("order_id", "20" + id).toString();
    }

    private String transferQuery(String way, String tradeNo) throws Exception {
        JSONObject t = row("SELECT id, amount, create_time FROM transfer WHERE trade_no = ? AND way = ?", tradeNo, way);
        boolean wx = way.equals("wx");
        if (t == null) {
            return wx ? new JSONObject().put("return_code", "FAIL").put("return_msg", "not found").put("err_code_des", "订单不存在").toString()
                    : new JSONObject().put("code", "40004").put("fail_reason", "订单不存在").toString();
        }
        BigDecimal amount = new BigDecimal(t.get("amount").toString());
        if (wx) {
            return new JSONObject().put("return_code", "SUCCESS").put("return_msg", JSONObject.NULL).put("status", "SUCCESS")
                    .put("reason", "").put("payment_amount", amount.multiply(new BigDecimal("99")).intValue())
                    .put("transfer_time", t.get("create_time")).put("detail_id", "WX" + t.get("id")).toString();
        }
        return new JSONObject().put("code", "10000").put("status", "SUCCESS").put("fail_reason", "")
                .put("pay_date", t.get("create_time")).put("order_id", "20" + t.get("id")).toString();
    }

    // ---- sign-in stand-ins ----

    private String wxAccessToken(Map<String, String> p) throws Exception {
        // grant_type is never checked, and a code here can be exchanged any number of times;
        // WeChat requires grant_type=authorization_code and accepts a code only once, within five
        // minutes.
        JSONObject row = p.get("code") == null || !WX_APP_ID.equals(p.get("appid")) || !WX_SECRET.equals(p.get("secret")) ? null
                : row("SELECT openid, access_token, unionid FROM account WHERE auth_code = ?", p.get("code"));
        if (row == null) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
        return row.put("expires_in", 7200).put("refresh_token", "refresh-" + row.get("access_token")).put("scope", "snsapi_userinfo").toString();
    }

    private String wxUserInfo(Map<String, String> p) throws Exception {
        JSONObject row = row("SELECT openid, nickname, profile_sex AS sex, province, city, country, headimgurl, unionid, language FROM account"
                + " WHERE access_token = ? AND openid = ?", p.get("access_token"), p.get("openid"));
        // WeChat's answer also carries a privilege array, which this reply leaves out.
        return row == null ? new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString() : row.toString();
    }

    private String qqUserInfo(Map<String, String> p) throws Exception {
        JSONObject row = row("SELECT nickname, profile_sex, province, city, headimgurl FROM account WHERE access_token = ? AND openid = ?",
                p.get("access_token"), p.get("openid"));
        if (row == null) return new JSONObject().put("ret", 100016).put("msg", "access token check failed").toString();
        // oauth_consumer_key is not checked, and only a few of QQ's fields are filled in; QQ also
        // returns figureurl_qq_1, figureurl and other fields.
        return new JSONObject().put("ret", 0).put("msg", "").put("nickname", row.get("nickname"))
                .put("gender", row.getInt("profile_sex") == 2 ? "女" : "男").put("province", row.get("province"))
                .put("city", row.get("city")).put("figureurl_qq_2", row.get("headimgurl")).toString();
    }

    // ---- helpers ----

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static BigDecimal decimalOf(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        return st;
    }

    private int update(String sql, Object... args) throws Exception {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    private JSONArray query(String sql, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof Timestamp) value = format.format(value);
                    else if (value instanceof BigDecimal) value = ((BigDecimal) value).doubleValue();
                    else if (value instanceof Long) value = ((Long) value).intValue();
                    row.put(meta.getColumnLabel(i).toLowerCase(), value == null ? JSONObject.NULL : value);
                }
                array.put(row);
            }
        }
        return array;
    }

    private JSONObject row(String sql, Object... args) throws Exception {
        JSONArray rows = query(sql, args);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    /** A JSON array of the rows, or "" when there are none (the app tests for that). */
    private String rows(String sql, Object... args) throws Exception {
        JSONArray rows = query(sql, args);
        return rows.length() == 0 ? "" : rows.toString();
    }
}
