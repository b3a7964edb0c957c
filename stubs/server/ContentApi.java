package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u2.sdk.net.U2Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * U2Server's endpoints for the panel content windows: gifts with codes, coupons, messages, rebate applications
 * and records. Lists are paged by "pagecode", PAGE rows a page. A received gift code and a claimed coupon are the
 * user's (a claimed coupon is handed to PayApi, where the user pays with it); the newest message's id is the
 * home data's last_new_id (PanelApi.home).
 */
public final class ContentApi {
    static final int PAGE = 10;

    /** A gift of a game: type 1 = game gift, 2 = top-up gift; codes not yet given, and username -> code given. */
    private static final class Gift {
        final String id;
        final String gid;
        final int type;
        final String name;
        final String excerpt;
        final int total;
        final List<String> codes;
        final Map<String, String> given = new ConcurrentHashMap<>();

        Gift(String id, String gid, int type, String name, String excerpt, List<String> codes) {
            this.id = id;
            this.gid = gid;
            this.type = type;
            this.name = name;
            this.excerpt = excerpt;
            this.total = codes.size();
            this.codes = new CopyOnWriteArrayList<>(codes);
        }
    }

    /** A coupon a game offers: left = how many may still be claimed, claimed = the users who have one. */
    private static final class Coupon {
        final String cid;
        final String gid;
        final String couponMoney;
        final String payMoney;
        final String time;
        int left;
        final List<String> claimed = new CopyOnWriteArrayList<>();

        Coupon(String cid, String gid, String couponMoney, String payMoney, String time, int left) {
            this.cid = cid;
            this.gid = gid;
            this.couponMoney = couponMoney;
            this.payMoney = payMoney;
            this.time = time;
            this.left = left;
        }
    }

    /** Game id -> {gamename, image}, shown on coupons and rebates. */
    public static final Map<String, Map<String, String>> games = new ConcurrentHashMap<>();
    private static final List<Gift> gifts = new CopyOnWriteArrayList<>();
    private static final List<Coupon> coupons = new CopyOnWriteArrayList<>();
    /** Messages to every user, newest first: {title, content, addtime}. */
    private static final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** Top-ups a rebate may be asked for, "user/gid" -> {date, user_amount}. */
    private static final Map<String, List<Map<String, String>>> charges = new ConcurrentHashMap<>();
    /** Rebate applications, "user/gid" -> {time, money, uptime, state, ext_pt, servername, roleid, rolename, ext}. */
    public static final Map<String, List<Map<String, Object>>> applications = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Gson gson = new Gson();

    private ContentApi() {
    }

    static void install(U2Server server) {
        server.route(U2Constants.GET_GIFT_DATA, call -> giftList(call, 1));
        server.route(U2Constants.GET_PAY_GIFT, call -> giftList(call, 2));
        server.route(U2Constants.GET_GIFT_RECEIVE, ContentApi::giftReceive);
        server.route(U2Constants.GET_DJQ_DATA, ContentApi::couponList);
        server.route(U2Constants.RECEIVE_DJQ, call -> couponClaim(server, call));
        server.route(U2Constants.MESSAGE_LIST, call -> {
            JsonArray c = page(messages, call.str("pagecode"));
            return reply("a", 1, "c", c, "allnum", pages(messages.size()), "nowpage", pageNo(call.str("pagecode")));
        });
        server.route(U2Constants.FANLI_LIST, ContentApi::rebateList);
        server.route(U2Constants.FANLI_RECORD, ContentApi::rebateRecords);
        server.route(U2Constants.SUMBIT_FANLI, ContentApi::rebateSubmit);
    }

    /** Adds a gift for a game (type 1 game gift, 2 top-up gift) holding these codes; returns its id. */
    public static String addGift(String gid, int type, String name, String excerpt, String... codes) {
        Gift gift = new Gift(String.valueOf(ids.incrementAndGet()), gid, type, name, excerpt, List.of(codes));
        gifts.add(gift);
        return gift.id;
    }

    /** Offers a coupon on a game: couponMoney off a top-up of payMoney, time its validity, left how many. */
    public static void addCoupon(String gid, String cid, String couponMoney, String payMoney, String time, int left) {
        coupons.add(new Coupon(cid, gid, couponMoney, payMoney, time, left));
    }

    /** Sends a message to every user; it becomes the newest message of the home data. */
    public static void addMessage(String title, String content, String addtime) {
        messages.add(0, Map.of("title", title, "content", content, "addtime", addtime));
        PanelApi.home.put("last_new_id", ids.incrementAndGet());
    }

    /** Records a user's top-up of one day on a game, for which a rebate may be asked. */
    public static void addCharge(String username, String gid, String date, String amount) {
        charges.computeIfAbsent(username + "/" + gid, k -> new CopyOnWriteArrayList<>())
                .add(Map.of("date", date, "user_amount", amount));
    }

    /** Reviews a user's application for that day: state 1 passed, -1 rejected, 2 in progress; note is shown with it. */
    public static void review(String username, String gid, String date, int state, String note) {
        for (Map<String, Object> row : applications.getOrDefault(username + "/" + gid, List.of())) {
            if (row.get("time").equals(date)) {
                row.put("state", state);
                row.put("ext_pt", note);
            }
        }
    }

    private static int pageNo(String pagecode) {
        try {
            return Math.max(1, Integer.parseInt(pagecode));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The number of pages; an empty list is one empty page. */
    private static int pages(int rows) {
        return Math.max(1, (rows + PAGE - 1) / PAGE);
    }

    private static JsonArray page(List<?> rows, String pagecode) {
        JsonArray out = new JsonArray();
        int page = pageNo(pagecode);
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            out.add(gson.toJsonTree(rows.get(i)));
        }
        return out;
    }

    private static String reply(Object... pairs) {
        JsonObject reply = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            reply.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return reply.toString();
    }

    // gid, pagecode, username, xiaohao_id -> lists[], now_page, total_page
    private static String giftList(U2Server.Call call, int type) {
        String user = call.str("username");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gift g : gifts) {
            if (g.gid.equals(call.str("gid")) && g.type == type) {
                String code = g.given.get(user);
                Map<String, Object> row = new ConcurrentHashMap<>();
                row.put("id", g.id);
                row.put("name", g.name);
                row.put("excerpt", g.excerpt);
                row.put("instructions", g.excerpt);
                row.put("getstatus", code == null ? "0" : "1");
                row.put("code", code == null ? "" : code);
                row.put("card_num", g.total);
                row.put("remain_num", g.codes.size());
                row.put("percentage", String.valueOf(g.total == 0 ? 0 : g.codes.size() * 100 / g.total));
                row.put("part_num", String.valueOf(g.given.size()));
                rows.add(row);
            }
        }
        return reply("lists", page(rows, call.str("pagecode")), "now_page", pageNo(call.str("pagecode")),
                "total_page", pages(rows.size()));
    }

    // cardid, username, xiaohao_id -> a, b, c (the code)
    private static synchronized String giftReceive(U2Server.Call call) {
        String user = call.str("username");
        for (Gift g : gifts) {
            if (g.id.equals(call.str("cardid"))) {
                if (g.given.containsKey(user)) {
                    return reply("a", "0", "b", "您已领取过该礼包");
                }
                if (g.codes.isEmpty()) {
                    return reply("a", "0", "b", "礼包已领完");
                }
                String code = g.codes.remove(0);
                g.given.put(user, code);
                return reply("a", "1", "b", "领取成功", "c", code);
            }
        }
        return reply("a", "0", "b", "礼包不存在");
    }

    // cpsId, username, pagecode, gid -> lists[], now_page, total_page
    private static String couponList(U2Server.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.gid.equals(call.str("gid"))) {
                rows.add(Map.of("cid", c.cid, "coupon_money", c.couponMoney, "pay_money", c.payMoney, "time", c.time,
                        "gamename", games.getOrDefault(c.gid, Map.of()).getOrDefault("gamename", ""),
                        "getstatus", c.claimed.contains(call.str("username")) ? 1 : 0));
            }
        }
        return reply("lists", page(rows, call.str("pagecode")), "now_page", pageNo(call.str("pagecode")),
                "total_page", pages(rows.size()));
    }

    // cid, username -> a (1 = claimed), b
    private static synchronized String couponClaim(U2Server server, U2Server.Call call) {
        String user = call.str("username");
        for (Coupon c : coupons) {
            if (c.cid.equals(call.str("cid"))) {
                if (c.claimed.contains(user)) {
                    return reply("a", 0, "b", "您已领取过该代金券");
                }
                if (c.left <= 0) {
                    return reply("a", 0, "b", "代金券已领完");
                }
                c.left--;
                c.claimed.add(user);
                PayApi.of(server).giveCoupon(user, c.cid, c.couponMoney + "元代金券",
                        Double.parseDouble(c.couponMoney), Double.parseDouble(c.payMoney));
                return reply("a", 1, "b", "领取成功");
            }
        }
        return reply("a", 0, "b", "代金券不存在");
    }

    private static List<Map<String, Object>> applicationsOf(String key) {
        return applications.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }

    private static Map<String, Object> applied(String key, String date) {
        for (Map<String, Object> row : applicationsOf(key)) {
            if (row.get("time").equals(date)) {
                return row;
            }
        }
        return null;
    }

    // username, gameid -> a "1", c = the top-up days not applied for yet: {date, user_amount, gamename, image}
    private static String rebateList(U2Server.Call call) {
        String key = call.str("username") + "/" + call.str("gameid");
        JsonArray c = new JsonArray();
        for (Map<String, String> day : charges.getOrDefault(key, List.of())) {
            if (applied(key, day.get("date")) == null) {
                JsonObject row = gson.toJsonTree(day).getAsJsonObject();
                games.getOrDefault(call.str("gameid"), Map.of()).forEach(row::addProperty);
                c.add(row);
            }
        }
        return reply("a", "1", "c", c);
    }

    // username, gameid -> a "1", c = the applications, newest first: {time, money, uptime, state, ext_pt, ...}
    private static String rebateRecords(U2Server.Call call) {
        JsonArray c = new JsonArray();
        for (Map<String, Object> application : applicationsOf(call.str("username") + "/" + call.str("gameid"))) {
            JsonObject row = gson.toJsonTree(application).getAsJsonObject();
            games.getOrDefault(call.str("gameid"), Map.of()).forEach(row::addProperty);
            c.add(row);
        }
        return reply("a", "1", "c", c);
    }

    // username, gid, time (the top-up day), money, servername, roleid, rolename, ext -> a, b
    private static synchronized String rebateSubmit(U2Server.Call call) {
        String key = call.str("username") + "/" + call.str("gid");
        Map<String, String> day = null;
        for (Map<String, String> d : charges.getOrDefault(key, List.of())) {
            if (d.get("date").equals(call.str("time"))) {
                day = d;
            }
        }
        if (day == null) {
            return reply("a", "0", "b", "该日没有充值记录");
        }
        if (call.str("servername").isEmpty() || call.str("rolename").isEmpty()) {
            return reply("a", "0", "b", "请填写区服名和角色名");
        }
        Map<String, Object> row = applied(key, call.str("time"));
        if (row != null && !Integer.valueOf(-1).equals(row.get("state"))) {
            return reply("a", "0", "b", "该日已申请返利");
        }
        if (row == null) {
            row = new ConcurrentHashMap<>();
            applicationsOf(key).add(0, row);
        }
        row.put("time", day.get("date"));
        row.put("money", day.get("user_amount"));
        row.put("uptime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        row.put("state", 0);
        row.remove("ext_pt");
        for (String k : new String[]{"servername", "roleid", "rolename", "ext"}) {
            row.put(k, call.str(k));
        }
        return reply("a", "1", "b", "提交成功,请等待审核");
    }
}
