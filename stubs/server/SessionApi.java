package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u2.sdk.net.U2Constants;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * U2Server's endpoints for after login: real-name, notice board, sub-accounts, role report, logout, balance and online time.
 * Fields of server.users read and written here: "nrz" (real-name state: "0" none, "1" done, "2" limited play),
 * "frz" ("1" real-name forced), "lmit" (minutes of play a day for "2"), "realname", "idcard", "ttb" (coin balance),
 * "played" (milliseconds played, counted from the sub-account login to each online-time report).
 */
public final class SessionApi {
    private static final Map<U2Server, SessionApi> areas = new ConcurrentHashMap<>();

    private final U2Server server;
    /** Sub-accounts, "user/gameId" -> rows {username, nickname, sign, id, login_time}. */
    public final Map<String, List<Map<String, String>>> trumpets = new ConcurrentHashMap<>();
    /** The notice of each game id: {id, content}. */
    public final Map<String, Map<String, String>> notices = new ConcurrentHashMap<>();
    /** Notices a user has closed: "user/noticeId". */
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    /** Reported roles, "user/gameId/serverId/roleId" -> the report. */
    public final Map<String, JsonObject> roles = new ConcurrentHashMap<>();
    /** When each user's play time was last counted. */
    private final Map<String, Long> counted = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private SessionApi(U2Server server) {
        this.server = server;
    }

    /** This area of a server: its state, for a test or the host to look at or change. */
    public static SessionApi of(U2Server server) {
        return areas.get(server);
    }

    static void install(U2Server server) {
        SessionApi api = new SessionApi(server);
        areas.put(server, api);
        server.route(U2Constants.URL_IDENTIFY, api::identify);
        server.route(U2Constants.URL_NOTICE_BOARD, api::notice);
        server.route(U2Constants.URL_NOTICE_BOARD_MSGCHANGE, api::noticeRead);
        server.route(U2Constants.URL_TRUMPET, api::trumpetList);
        server.route(U2Constants.URL_ADD_TRUMPET, api::trumpetAdd);
        server.route(U2Constants.SEND_MESSAGE_XIAOHAO, api::trumpetLogin);
        server.route(U2Constants.URL_SET_ROLE_DATE, api::role);
        server.route(U2Constants.URL_USER_LOGIN_OUT, api::logout);
        server.route(U2Constants.SEND_TIME, api::onlineTime);
        server.route(U2Constants.URL_USER_PAYTTB, api::balance);
    }

    /** Posts a notice for a game; every user sees it once after login, until closing it. */
    public void notice(String gameId, String content) {
        Map<String, String> notice = new ConcurrentHashMap<>();
        notice.put("id", String.valueOf(ids.incrementAndGet()));
        notice.put("content", content);
        notices.put(gameId, notice);
    }

    private static String reply(Object... pairs) {
        JsonObject reply = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            reply.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return reply.toString();
    }

    // in: i user, r name, id id number, g gameId; reply: z, b message, nrz, frz, lmit
    private String identify(U2Server.Call call) {
        Map<String, String> user = server.users.get(call.str("i"));
        if (user == null) {
            return reply("z", 0, "b", "用户不存在");
        }
        if (call.str("r").trim().isEmpty() || !call.str("id").matches("\\d{17}[\\dXx]")) {
            return reply("z", 0, "b", "姓名或身份证号有误");
        }
        user.put("realname", call.str("r"));
        user.put("idcard", call.str("id"));
        if (!"2".equals(user.get("nrz"))) {
            user.put("nrz", "1");
        }
        return reply("z", 1, "b", "认证成功", "nrz", user.get("nrz"),
                "frz", user.getOrDefault("frz", "0"), "lmit", user.getOrDefault("lmit", "0"));
    }

    // in: c gameId, b agent, z user, sid; reply: code, msg, data {id, content ("null" = none), status}
    private String notice(U2Server.Call call) {
        Map<String, String> notice = notices.get(call.str("c"));
        JsonObject data = new JsonObject();
        if (notice == null || read.contains(call.str("z") + "/" + notice.get("id"))) {
            data.addProperty("content", "null");
        } else {
            data.addProperty("id", notice.get("id"));
            data.addProperty("content", notice.get("content"));
            data.addProperty("status", 1);
        }
        return reply("code", 1, "msg", "", "data", data);
    }

    // in: c, b, z, tt notice id
    private String noticeRead(U2Server.Call call) {
        read.add(call.str("z") + "/" + call.str("tt"));
        return reply("code", 1, "msg", "", "data", "");
    }

    private List<Map<String, String>> trumpetsOf(String user, String gameId) {
        return trumpets.computeIfAbsent(user + "/" + gameId, k -> new CopyOnWriteArrayList<>());
    }

    private static String list(List<Map<String, String>> rows, String msg) {
        JsonArray data = new JsonArray();
        rows.forEach(row -> data.add(new Gson().toJsonTree(row)));
        return reply("code", "1", "msg", msg, "data", data);
    }

    // in: z user, c gameId, e agent, f appId; reply: code "1", msg, data [rows]
    private String trumpetList(U2Server.Call call) {
        if (!server.users.containsKey(call.str("z"))) {
            return reply("code", "0", "msg", "用户不存在");
        }
        return list(trumpetsOf(call.str("z"), call.str("c")), "");
    }

    // as the list, plus x the new nickname; the reply holds the whole list
    private String trumpetAdd(U2Server.Call call) {
        if (!server.users.containsKey(call.str("z"))) {
            return reply("code", "0", "msg", "用户不存在");
        }
        List<Map<String, String>> rows = trumpetsOf(call.str("z"), call.str("c"));
        for (Map<String, String> row : rows) {
            if (row.get("nickname").equals(call.str("x"))) {
                return reply("code", "0", "msg", "小号昵称已存在");
            }
        }
        Map<String, String> row = new ConcurrentHashMap<>();
        row.put("id", String.valueOf(ids.incrementAndGet()));
        row.put("username", call.str("z") + "_" + row.get("id"));
        row.put("nickname", call.str("x"));
        row.put("sign", "");
        row.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
        rows.add(row);
        return list(rows, "添加成功");
    }

    // form: username, cpsId, gid, xh sub-account, login_device, imeil; reply: a (1 = may play), b message
    private String trumpetLogin(U2Server.Call call) {
        for (Map<String, String> row : trumpetsOf(call.str("username"), call.str("gid"))) {
            if (row.get("username").equals(call.str("xh"))) {
                row.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
                counted.put(call.str("username"), System.currentTimeMillis());
                return reply("a", 1, "b", "登录成功");
            }
        }
        return reply("a", 0, "b", "小号不存在");
    }

    // in: z user, b gameId, c roleId, d roleName, g power, e level, f serverId, x serverName, xh, h ext, i appId
    private String role(U2Server.Call call) {
        if (!server.users.containsKey(call.str("z"))) {
            return reply("code", 0, "msg", "用户不存在");
        }
        roles.put(call.str("z") + "/" + call.str("b") + "/" + call.str("f") + "/" + call.str("c"), call.in);
        return reply("code", 1, "msg", "");
    }

    /** Adds the time since it was last counted to the user's play time; false when not playing. */
    private void count(String username, Map<String, String> user, boolean playing) {
        long now = System.currentTimeMillis();
        Long since = playing ? counted.put(username, now) : counted.remove(username);
        if (since != null) {
            user.put("played", String.valueOf(Long.parseLong(user.getOrDefault("played", "0")) + now - since));
        }
    }

    // in: z user, b device, c gameId, d imei, e agent, f appId, ...; reply: z, b message
    private String logout(U2Server.Call call) {
        Map<String, String> user = server.users.get(call.str("z"));
        if (user == null) {
            return reply("z", 0, "b", "用户不存在");
        }
        count(call.str("z"), user, false);
        return reply("z", 1, "b", "");
    }

    // in: n user, g gameId; reply: z (-2 = the day's play time is used up), b message
    private String onlineTime(U2Server.Call call) {
        Map<String, String> user = server.users.get(call.str("n"));
        if (user == null) {
            return reply("z", 0, "b", "用户不存在");
        }
        count(call.str("n"), user, true);
        if ("2".equals(user.get("nrz")) && !user.getOrDefault("lmit", "").isEmpty()
                && Long.parseLong(user.getOrDefault("played", "0")) >= Double.parseDouble(user.get("lmit")) * 60000) {
            return reply("z", -2, "b", "今日游戏时间已用完");
        }
        return reply("z", 1, "b", "");
    }

    // in: z appId, b user; reply: z, b balance, c message
    private String balance(U2Server.Call call) {
        Map<String, String> user = server.users.get(call.str("b"));
        if (user == null) {
            return reply("z", 0, "b", 0, "c", "用户不存在");
        }
        return reply("z", 1, "b", new BigDecimal(user.getOrDefault("ttb", "0")), "c", "");
    }
}
