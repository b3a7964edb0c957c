package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u2.sdk.net.U2Constants;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * U2Server's endpoints for billing: pay ways, coupons, orders and their status. Nothing here
 * takes money: an order is paid only from a star-coin balance a test gave, or by a test's own
 * markPaid call.
 */
public final class PayApi {
    private static final Map<U2Server, PayApi> BY_SERVER = new ConcurrentHashMap<>();

    /** One order made by the pay call. */
    public static final class Order {
        public final String id;
        public final String user;
        public final String paytype;
        public final String amount;
        volatile boolean paid;

        Order(String id, String user, String paytype, String amount) {
            this.id = id;
            this.user = user;
            this.paytype = paytype;
            this.amount = amount;
        }

        public boolean isPaid() {
            return paid;
        }
    }

    private static final class Coupon {
        final String cid;
        final String name;
        final double couponMoney;
        final double payMoney;

        Coupon(String cid, String name, double couponMoney, double payMoney) {
            this.cid = cid;
            this.name = name;
            this.couponMoney = couponMoney;
            this.payMoney = payMoney;
        }
    }

    /** A pay way's icon: a 1x1 BMP whose bytes are all below 0x80, so it travels as reply text. */
    private static final String ICON = new String(new char[]{'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
            40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0x60, 0x70, 0});

    private final U2Server server;
    private final Map<String, List<Coupon>> coupons = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Order> lastByUser = new ConcurrentHashMap<>();

    private PayApi(U2Server server) {
        this.server = server;
    }

    static void install(U2Server server) {
        PayApi pay = new PayApi(server);
        BY_SERVER.put(server, pay);
        server.route(U2Constants.URL_GET_PAYWAY, pay::payWays);
        server.route(U2Constants.URL_CHECKDEDUCTION, pay::coupons);
        server.route(U2Constants.URL_GET_PAYDATA, pay::priceWithCoupon);
        server.route(U2Constants.URL_PAY_SUM1, pay::pay);
        server.route(U2Constants.URL_CHECK_ORDER, pay::checkOrder);
        server.route(U2Constants.GET_PAY_SUCCEED, pay::lastOrderStatus);
        server.route(server.baseUrl() + "/page/cashier", call -> "<html><body><h3>收银台</h3></body></html>");
        server.route(server.baseUrl() + "/page/pay", call -> "<html><body><h3>订单 " + call.str("orderid") + "</h3></body></html>");
        server.route(server.baseUrl() + "/page/icon", call -> ICON);
    }

    /** The billing side of a server. */
    public static PayApi of(U2Server server) {
        return BY_SERVER.get(server);
    }

    /** Gives a user a coupon: couponMoney off an order of at least payMoney. */
    public void giveCoupon(String username, String cid, String name, double couponMoney, double payMoney) {
        coupons.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>()).add(new Coupon(cid, name, couponMoney, payMoney));
    }

    /** Sets a user's star-coin balance (the "starcoin" field the panel shows too). */
    public void setStarcoin(String username, double balance) {
        server.users.computeIfAbsent(username, k -> new ConcurrentHashMap<>()).put("starcoin", money(balance));
    }

    private double starcoin(String username) {
        Map<String, String> user = server.users.get(username);
        return user == null ? 0 : number(user.getOrDefault("starcoin", "0"));
    }

    /** A user's latest order, or null. */
    public Order lastOrder(String username) {
        return lastByUser.get(username);
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public void markPaid(String orderId) {
        paid(orders.get(orderId));
    }

    /** A paid order shows in the user's charge records. */
    private static void paid(Order order) {
        order.paid = true;
        PanelApi.addRecord(order.user, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date()),
                NAMES.getOrDefault(order.paytype, order.paytype), order.amount);
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Coupon coupon(String user, String cid) {
        for (Coupon c : coupons.getOrDefault(user, List.of())) {
            if (c.cid.equals(cid)) {
                return c;
            }
        }
        return null;
    }

    /** The pay ways' names, as the records show them. */
    private static final Map<String, String> NAMES = Map.of("zfb", "支付宝", "wx", "微信支付", "starcoin", "星币");

    private JsonObject way(String paytype, double money) {
        JsonObject w = new JsonObject();
        w.addProperty("paytype", paytype);
        w.addProperty("name", NAMES.get(paytype));
        w.addProperty("icon", server.baseUrl() + "/page/icon?type=" + paytype);
        w.addProperty("amount", money(money));
        w.addProperty("amount_str", money(money) + "元");
        w.addProperty("money_str", money(money) + "元");
        w.addProperty("discount", "无折扣");
        return w;
    }

    // appid, username, gameid, cpsId, money -> code, msg, data[], coupondata
    private String payWays(U2Server.Call call) {
        JsonObject reply = new JsonObject();
        String user = call.str("username");
        if (!server.users.containsKey(user)) {
            reply.addProperty("code", "0");
            reply.addProperty("msg", "用户不存在");
            return reply.toString();
        }
        double money = number(call.str("money"));
        JsonArray data = new JsonArray();
        data.add(way("zfb", money));
        data.add(way("wx", money));
        JsonObject star = way("starcoin", money);
        star.addProperty("yue", money(starcoin(user)));
        data.add(star);
        JsonObject none = new JsonObject();
        none.addProperty("amount", money(money));
        none.addProperty("amount_str", money(money) + "元");
        reply.addProperty("code", "1");
        reply.addProperty("msg", "");
        reply.add("data", data);
        reply.add("coupondata", none);
        return reply.toString();
    }

    // z user, e gameId, f agent, b appId, paytype, mm money -> code, data[unusable[], usable[]]
    private String coupons(U2Server.Call call) {
        double money = number(call.str("mm"));
        JsonArray unusable = new JsonArray();
        JsonArray usable = new JsonArray();
        for (Coupon c : coupons.getOrDefault(call.str("z"), List.of())) {
            JsonObject o = new JsonObject();
            o.addProperty("cid", c.cid);
            o.addProperty("coupon_name", c.name);
            o.addProperty("coupon_money", c.couponMoney);
            o.addProperty("pay_money", money(c.payMoney));
            o.addProperty("av_time", "长期有效");
            o.addProperty("gid", 0);
            (money >= c.payMoney ? usable : unusable).add(o);
        }
        JsonArray data = new JsonArray();
        data.add(unusable);
        data.add(usable);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "1");
        reply.add("data", data);
        return reply.toString();
    }

    /** The amount due for money with coupon cid ("0" = none); null when the coupon cannot be used. */
    private String due(String user, double money, String cid) {
        if ("0".equals(cid) || cid.isEmpty()) {
            return money(money);
        }
        Coupon c = coupon(user, cid);
        if (c == null || money < c.payMoney) {
            return null;
        }
        return money(Math.max(0, money - c.couponMoney));
    }

    // z paytype, c user, f gameId, os, j appId, p money, cid -> code, data{amount, amount_str}
    private String priceWithCoupon(U2Server.Call call) {
        JsonObject reply = new JsonObject();
        String amount = due(call.str("c"), number(call.str("p")), call.str("cid"));
        if (amount == null) {
            reply.addProperty("code", 0);
            reply.addProperty("msg", "抵扣券不可用");
            return reply.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("amount", amount);
        data.addProperty("amount_str", amount + "元");
        reply.addProperty("code", 1);
        reply.add("data", data);
        return reply.toString();
    }

    // the pay family (z paytype, c user, x order id, p money, cid, ...) -> code, msg, data
    private String pay(U2Server.Call call) {
        JsonObject reply = new JsonObject();
        String user = call.str("c");
        String amount = due(user, number(call.str("p")), call.str("cid"));
        if (amount == null) {
            reply.addProperty("code", -1);
            reply.addProperty("msg", "抵扣券不可用");
            return reply.toString();
        }
        if (number(amount) <= 0) {
            reply.addProperty("code", -1);
            reply.addProperty("msg", "金额错误");
            return reply.toString();
        }
        String type = call.str("z");
        Order order = new Order(call.str("x"), user, type, amount);
        JsonObject data = new JsonObject();
        switch (type) {
            // In this stub the Alipay order string carries only out_trade_no and total_amount and
            // no signature. A real order string handed to the Alipay SDK is signed and names the
            // app, so the SDK cannot complete a payment from this one. Paying with zfb therefore
            // always leaves the order unpaid until a test calls markPaid.
            case "zfb":
                // The order string the Alipay SDK is handed.
                data.addProperty("app", "out_trade_no=" + order.id + "&total_amount=" + amount);
                break;
            case "wx":
                // In this stub the h5 link points back at this server, whose /page/pay page only
                // shows the order id and takes no payment. WeChat Pay's H5 flow hands out a link
                // on WeChat's own pay pages instead. A wx order is marked paid only by markPaid.
                data.addProperty("h5", server.baseUrl() + "/page/pay?orderid=" + order.id);
                data.addProperty("refer", server.baseUrl());
                break;
            case "starcoin":
                double balance = starcoin(user);
                if (balance < number(amount)) {
                    reply.addProperty("code", -34);
                    reply.addProperty("msg", "星币余额不足");
                    return reply.toString();
                }
                setStarcoin(user, balance - number(amount));
                paid(order);
                break;
            default:
                reply.addProperty("code", -1);
                reply.addProperty("msg", "不支持的支付方式");
                return reply.toString();
        }
        orders.put(order.id, order);
        lastByUser.put(user, order);
        reply.addProperty("code", order.paid ? 11 : 1);
        reply.addProperty("msg", order.paid ? "支付成功" : "请完成支付");
        reply.add("data", data);
        return reply.toString();
    }

    // orderid -> z (1 = paid)
    private String checkOrder(U2Server.Call call) {
        Order order = orders.get(call.str("orderid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("z", order != null && order.paid ? 1 : 0);
        return reply.toString();
    }

    // z user -> z (1 = the user's latest order is paid), b user, c msg
    private String lastOrderStatus(U2Server.Call call) {
        String user = call.str("z");
        Order order = lastByUser.get(user);
        boolean paid = order != null && order.paid;
        JsonObject reply = new JsonObject();
        reply.addProperty("z", paid ? 1 : 0);
        reply.addProperty("b", user);
        reply.addProperty("c", paid ? "支付成功" : "未支付");
        return reply.toString();
    }
}
