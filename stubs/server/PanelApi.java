/*
 * Serves the floating panel's account endpoints from in-memory state. install first writes default
 * service contacts and home data into the static maps, then registers one handler per endpoint on
 * the given server. The handlers look users up in server.users by the "username" field and change
 * those same maps in place when a password or phone changes. They check phone codes through
 * AccountApi and rename sub-accounts in the list SessionApi keeps under "username/gid". Charge
 * records come only from addRecord, which puts each new row at the front of the user's list, and
 * the records handler returns that list in pages of ten rows. Because home, contacts and records
 * are static, every server that install has run on shares them, and each install call writes the
 * default keys in home and contacts again.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u2.sdk.net.U2Constants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * U2Server's endpoints for the floating panel and its account windows: the home data, password,
 * phone binding, charge records, sub-account nicknames, the service contacts and the feedback page.
 * A user's fields read here: "password", "phone", "ttb" (coin balance), "starcoin", "avatar",
 * "nrz" (real-name state, "0" or missing = not verified); sub-accounts are SessionApi's.
 */
public final class PanelApi {
    /** Rows of the charge records, per username: time, paytype, money. */
    private static final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    /**
     * The home data besides the user's: pure_version_android ("0" = the standard layouts), news, platform_news,
     * last_new_id (the newest message), url_gold_center, url_save_card, url_recharge_page; sent as they are. With
     * none of the last four the reply has no other section.
     */
    public static final Map<String, Object> home = new ConcurrentHashMap<>();
    /** The service contacts URL_GETSERVICE_TELANDQQ hands out (f tel, b qq, c ttbrate, d notice, e isgift, g wx, wx_kefu_url). */
    public static final Map<String, Object> contacts = new ConcurrentHashMap<>();
    private static final int PAGE = 10;
    private static final Gson gson = new Gson();

    private PanelApi() {
    }

    static void install(U2Server server) {
        contacts.put("f", "400-000-0000");
        contacts.put("b", "10000");
        contacts.put("c", 10);
        contacts.put("d", "");
        contacts.put("e", 1);
        contacts.put("g", "u2game");
        contacts.put("wx_kefu_url", "");
        home.put("pure_version_android", "0");
        home.put("news", List.of());
        home.put("platform_news", List.of());
        home.put("last_new_id", 0);
        home.put("url_gold_center", "");
        home.put("url_save_card", "");
        home.put("url_recharge_page", "");
        server.route(U2Constants.GET_MAIN_DATAS, call -> {
            Map<String, String> user = server.users.get(call.str("username"));
            JsonObject out = new JsonObject();
            if (user == null) {
                out.addProperty("a", "0");
                out.addProperty("b", "用户不存在");
                return out.toString();
            }
            String phone = user.getOrDefault("phone", "");
            JsonObject uinfo = new JsonObject();
            uinfo.addProperty("money", user.getOrDefault("ttb", "0"));
            uinfo.addProperty("starcoin", user.getOrDefault("starcoin", "0"));
            uinfo.addProperty("avatar", user.getOrDefault("avatar", ""));
            uinfo.addProperty("mobile", phone.isEmpty() ? "0" : "1");
            uinfo.addProperty("phone", mask(phone));
            uinfo.addProperty("phone2", phone);
            String nrz = user.getOrDefault("nrz", "0");
            uinfo.addProperty("id_card", nrz.isEmpty() || "0".equals(nrz) ? "0" : "1");
            JsonObject ginfo = new JsonObject();
            ginfo.add("pure_version_android", gson.toJsonTree(home.get("pure_version_android")));
            JsonObject other = new JsonObject();
            for (String key : new String[]{"last_new_id", "url_gold_center", "url_save_card", "url_recharge_page"}) {
                if (home.containsKey(key)) {
                    other.add(key, gson.toJsonTree(home.get(key)));
                }
            }
            JsonObject c = new JsonObject();
            c.add("ginfo", ginfo);
            c.add("uinfo", uinfo);
            c.add("news", gson.toJsonTree(home.get("news")));
            c.add("platform_news", gson.toJsonTree(home.get("platform_news")));
            if (other.size() > 0) {
                c.add("other", other);
            }
            out.addProperty("a", "1");
            out.add("c", c);
            return out.toString();
        });
        server.route(U2Constants.CHANGE_PASSWORD, call -> {
            Map<String, String> user = server.users.get(call.str("username"));
            if (user == null) {
                return reply("0", "用户不存在");
            }
            if (!call.str("oldPass").equals(user.get("password"))) {
                return reply("0", "原密码错误");
            }
            user.put("password", call.str("newPass"));
            return reply("1", "修改成功");
        });
        server.route(U2Constants.BIND_PHONE, call -> {
            Map<String, String> user = server.users.get(call.str("username"));
            String phone = call.str("phone");
            if (user == null) {
                return reply("0", "用户不存在");
            }
            if (AccountApi.byPhone(server, phone) != null) {
                return reply("0", "该手机号已绑定其他账号");
            }
            if (!AccountApi.checkCode(phone, call.str("yzm"))) {
                return reply("0", "验证码错误");
            }
            user.put("phone", phone);
            return reply("1", "绑定成功");
        });
        // Step one of a phone change: the code sent to the bound phone.
        server.route(U2Constants.CHANGE_BIND_CHECK, call -> {
            String phone = call.str("phone");
            if (AccountApi.byPhone(server, phone) == null) {
                return reply("0", "该手机号未绑定账号");
            }
            if (!codeMatches(phone, call.str("yzm"))) {
                return reply("0", "验证码错误");
            }
            return reply("1", "验证成功");
        });
        // Step two: the old phone's code again (step one kept it) and the new phone's code.
        server.route(U2Constants.SUMBIT_CHANGE_PHONE, call -> {
            Map<String, String> user = server.users.get(call.str("username"));
            String old = call.str("oldphone");
            String phone = call.str("phone");
            if (user == null || !old.equals(user.get("phone"))) {
                return reply("0", "原手机号不符");
            }
            if (AccountApi.byPhone(server, phone) != null) {
                return reply("0", "该手机号已绑定其他账号");
            }
            if (!codeMatches(old, call.str("oldyzm")) || !AccountApi.checkCode(phone, call.str("yzm"))) {
                return reply("0", "验证码错误");
            }
            AccountApi.codes.remove(old);
            user.put("phone", phone);
            return reply("1", "更换成功");
        });
        server.route(U2Constants.CHARGE_RECORD, call -> {
            List<Map<String, String>> rows = records.getOrDefault(call.str("z"), List.of());
            int page = Math.max(1, parseInt(call.str("d")));
            JsonArray lists = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
                lists.add(gson.toJsonTree(rows.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("lists", lists);
            data.addProperty("total_page", (rows.size() + PAGE - 1) / PAGE);
            JsonObject out = new JsonObject();
            out.addProperty("code", 1);
            out.add("data", data);
            return out.toString();
        });
        server.route(U2Constants.CHANGE_TRUMPET_NICK, call -> {
            String key = call.str("username") + "/" + call.str("gid");
            for (Map<String, String> row : SessionApi.of(server).trumpets.getOrDefault(key, List.of())) {
                if (row.get("username").equals(call.str("xiaohao"))) {
                    row.put("nickname", call.str("nickname"));
                    return reply("1", "修改成功");
                }
            }
            return reply("0", "小号不存在");
        });
        server.route(U2Constants.URL_GETSERVICE_TELANDQQ, call -> {
            JsonObject out = new JsonObject();
            out.add("data", gson.toJsonTree(contacts));
            return out.toString();
        });
        server.route(U2Constants.WEBVIEW_FEEDBACK, call -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>问题反馈</title></head><body><h1>问题反馈</h1><p>客服电话 " + contacts.get("f") + "</p></body></html>");
    }

    /** Adds one charge record row for the user (newest first). */
    public static void addRecord(String username, String time, String paytype, String money) {
        Map<String, String> row = new ConcurrentHashMap<>();
        row.put("time", time);
        row.put("paytype", paytype);
        row.put("money", money);
        records.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>()).add(0, row);
    }

    private static boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(AccountApi.codes.get(phone));
    }

    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String reply(String a, String b) {
        JsonObject out = new JsonObject();
        out.addProperty("a", a);
        out.addProperty("b", b);
        return out.toString();
    }
}
