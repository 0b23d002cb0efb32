// Backend stand-in for tests / the start harness: billing stand-in (pay/payapi.php?id=h5 pages always unpaid, myuser.php getPayStatus); only a test's markPaid() pays an order.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Pay {

    public static void register(Backend b) {
        b.register("pay/payapi.php", "h5", r -> {
            Backend.User u = r.userOrNull();
            if (u == null) {
                return Backend.html("赞助", "<p>请先登录</p>");
            }
            JsonObject pack = null;
            for (JsonElement e : b.list("pay_list")) {
                try {
                    if (Double.parseDouble(e.getAsJsonObject().get("rmb").getAsString()) == Double.parseDouble(r.str("money"))) {
                        pack = e.getAsJsonObject();
                    }
                } catch (NumberFormatException ignored) {
                    // not an amount
                }
            }
            if (pack == null) {
                return Backend.html("赞助", "<p>赞助金额不正确</p>");
            }
            Backend.PayOrder p = null;
            for (Backend.PayOrder o : b.payOrders) {
                if (o.userid.equals(u.userid) && !o.paid && o.rmb.equals(pack.get("rmb").getAsString()) && o.type.equals(r.str("type"))
                        && System.currentTimeMillis() - o.created < 30 * 60000L) {
                    p = o;
                }
            }
            if (p == null) {
                p = new Backend.PayOrder();
                p.id = "P" + b.nextId();
                p.userid = u.userid;
                p.rmb = pack.get("rmb").getAsString();
                p.points = pack.get("money").getAsInt() + pack.get("extra_money").getAsInt();
                p.top_num = pack.get("top_num").getAsInt();
                p.type = r.str("type");
                p.nlb = r.str("nlb");
                p.attr = r.str("attr");
                p.created = System.currentTimeMillis();
                b.payOrders.add(p);
            }
            return Backend.html("赞助支付", "<p>订单号：<span id=\"order\">" + p.id + "</span></p><p>赞助金额：¥" + p.rmb + "</p><p>获得积分："
                    + p.points + "</p><p>支付方式：" + p.type + "</p><p>状态：<span id=\"status\">" + (p.paid ? "已支付" : "未支付") + "</span></p>");
        });

        b.register("myuser.php", "getPayStatus", r -> {
            Backend.User u = r.user();
            for (Backend.PayOrder p : b.payOrders) {
                if (p.userid.equals(u.userid) && p.paid && !p.reported) {
                    p.reported = true;
                    return Backend.ok("赞助成功").with("num", p.points).with("money", p.rmb).with("nlb", "1".equals(p.nlb));
                }
            }
            return Backend.fail(0, "未查询到支付成功的订单");
        });
    }

    /** Test hook: the latest pay order (opened through the pay page) of the user with this token, or null. */
    public static String lastOrder(String token) {
        Backend b = Backend.get();
        synchronized (b) {
            Backend.User u = b.byToken.get(token);
            String id = null;
            for (Backend.PayOrder p : b.payOrders) {
                if (u != null && p.userid.equals(u.userid)) {
                    id = p.id;
                }
            }
            return id;
        }
    }

    /** Test hook: the payment of an order arrives (points, pin cards, VIP experience, agent commission). */
    public static boolean markPaid(String orderId) {
        Backend b = Backend.get();
        synchronized (b) {
            for (Backend.PayOrder p : b.payOrders) {
                if (p.id.equals(orderId) && !p.paid) {
                    p.paid = true;
                    Backend.User u = b.users.get(p.userid);
                    double rmb = Double.parseDouble(p.rmb);
                    b.change(u, p.points, "赞助积分", "订单" + p.id + " 赞助" + p.rmb + "元");
                    u.top_num += p.top_num;
                    u.issc = 1;
                    u.svip_exp += (int) (rmb * b.setting("pay_exp_per_rmb"));
                    Backend.User up = b.users.get(u.spreadid);
                    if (up != null) {
                        commission(up, u, p.rmb, up.daili_prop, "下级赞助提成");
                        Backend.User up2 = b.users.get(up.spreadid);
                        if (up2 != null && up2.daili_prop_2 > 0) {
                            commission(up2, u, p.rmb, up2.daili_prop_2, "二级赞助提成");
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    static void commission(Backend.User to, Backend.User from, String rmb, int prop, String title) {
        double m = Math.round(Double.parseDouble(rmb) * prop) / 100.0;
        to.daili_money += m;
        to.dailiRecords.add(0, new Backend.Json().with("title", title).with("content", from.username + " 赞助" + rmb + "元")
                .with("time", Backend.now()).with("money", m));
    }
}
