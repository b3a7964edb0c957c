package server;

import com.google.gson.JsonObject;
import com.u2.sdk.net.U2Constants;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * U2Server's endpoints for sign-in: login, register, codes, passwords (the login screen).
 * An account in server.users has "password", and may have "phone", "logintime", and the real-name
 * fields the login reply carries ("rz" asks for real name, "nrz" its state, "frz" forced, "lmit").
 */
public final class AccountApi {
    /** The last SMS code "sent" to each phone. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private AccountApi() {
    }

    static void install(U2Server server) {
        server.route(U2Constants.URL_USER_LOGIN, call -> {
            String name = server.users.containsKey(call.str("z")) ? call.str("z") : byPhone(server, call.str("z"));
            Map<String, String> user = name == null ? null : server.users.get(name);
            if (user == null) {
                return reply(0, "x", "账号不存在");
            }
            if (!call.str("b").equals(user.get("password"))) {
                return reply(0, "x", "密码错误");
            }
            return login(name, user);
        });
        // Phone + SMS code: logs in the phone's account, or makes one for the phone.
        server.route(U2Constants.URL_USER_MOBILE_REGISTER, call -> {
            String phone = call.str("z");
            if (!checkCode(phone, call.str("b"))) {
                return reply(0, "x", "验证码错误");
            }
            String name = byPhone(server, phone);
            if (name == null) {
                name = server.users.containsKey(phone) ? "m" + phone : phone;
                Map<String, String> user = new ConcurrentHashMap<>();
                user.put("password", String.valueOf(100000 + random.nextInt(900000)));
                user.put("phone", phone);
                server.users.put(name, user);
            }
            return login(name, server.users.get(name));
        });
        server.route(U2Constants.URL_USER_IDENTIFYCODE, call -> {
            String phone = call.str("b");
            if (phone.isEmpty()) {
                return reply(0, "d", "请输入手机号");
            }
            // type 5 (forgotten password) needs an account bound to the phone
            if ("5".equals(call.str("c")) && byPhone(server, phone) == null) {
                return reply(0, "d", "该手机号未绑定账号");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(phone, code);
            // The code is only printed to standard output and kept in codes, never texted to the
            // phone as a real SMS service would, so a test reads it from the log or from codes
            // before calling a route that checks it.
            System.out.println("[server] SMS code for " + phone + ": " + code);
            return reply(1, "d", "验证码已发送");
        });
        server.route(U2Constants.URL_USER_ONKEY2REGISTER, call -> {
            String name;
            do {
                name = "u2" + (10000000 + random.nextInt(90000000));
            } while (server.users.containsKey(name));
            JsonObject out = new JsonObject();
            out.addProperty("z", 1);
            out.addProperty("b", name);
            out.addProperty("c", "");
            return out.toString();
        });
        server.route(U2Constants.URL_USER_REGISTER, call -> {
            String name = call.str("z");
            if (name.isEmpty() || call.str("b").isEmpty()) {
                return reply(0, "d", "请输入用户名和密码");
            }
            Map<String, String> user = new ConcurrentHashMap<>();
            user.put("password", call.str("b"));
            if (server.users.putIfAbsent(name, user) != null) {
                return reply(0, "d", "用户名已存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("z", 1);
            out.addProperty("b", name);
            out.addProperty("c", call.str("b"));
            out.addProperty("d", "注册成功");
            out.addProperty("e", System.currentTimeMillis() / 1000);
            return out.toString();
        });
        server.route(U2Constants.FOR_GET_PASSWORD, call -> {
            String name = byPhone(server, call.str("phone"));
            JsonObject out = new JsonObject();
            if (name == null || !checkCode(call.str("phone"), call.str("yzm"))) {
                out.addProperty("a", "0");
                out.addProperty("b", "验证码错误");
            } else {
                server.users.get(name).put("password", call.str("password"));
                out.addProperty("a", "1");
                out.addProperty("b", "密码已重置");
            }
            return out.toString();
        });
        page(server, U2Constants.URL_USER_AGREMENT, "用户协议");
        page(server, U2Constants.URL_PRIVACY_POLICY, "隐私政策");
        page(server, U2Constants.URL_CHILDREN_PROTECTION, "儿童信息保护规则");
        page(server, U2Constants.URL_THIRD_PARTY_LIST, "第三方服务共享清单");
        page(server, U2Constants.URL_INVITE, "U2game 盒子");
    }

    /** Used once: a code is forgotten when it matches. */
    static boolean checkCode(String phone, String code) {
        return !code.isEmpty() && codes.remove(phone, code);
    }

    static String byPhone(U2Server server, String phone) {
        if (phone.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Map<String, String>> e : server.users.entrySet()) {
            if (phone.equals(e.getValue().get("phone"))) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String login(String name, Map<String, String> user) {
        long now = System.currentTimeMillis() / 1000;
        user.put("logintime", String.valueOf(now));
        JsonObject out = new JsonObject();
        out.addProperty("z", 1);
        out.addProperty("b", name);
        out.addProperty("c", user.get("password"));
        out.addProperty("e", now);
        out.addProperty("rz", user.getOrDefault("rz", "0"));
        out.addProperty("nrz", user.getOrDefault("nrz", "0"));
        out.addProperty("frz", user.getOrDefault("frz", "0"));
        out.addProperty("lmit", user.getOrDefault("lmit", "0"));
        out.addProperty("x", "登录成功");
        return out.toString();
    }

    private static String reply(int code, String msgKey, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("z", code);
        out.addProperty(msgKey, msg);
        return out.toString();
    }

    private static void page(U2Server server, String url, String title) {
        // Each page is a bare HTML document whose body is one fixed sentence naming the title, not
        // the full agreement or policy text a real page carries.
        server.route(url, call -> html(title, "本页为 " + title + " 全文。"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }
}
