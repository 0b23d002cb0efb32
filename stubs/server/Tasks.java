// Backend stand-in for tests / the start harness: the task hall (listapi.php matchTask / getLiveTop, order/h_commpay.php verfiterTask / cancelTask / complaintTask / sendTask).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Tasks {

    /** A take not sent within this time frees its place in the order again. */
    static final long TAKE_MS = 10 * 60 * 1000L;

    public static void register(Backend b) {
        b.register("listapi.php", "matchTask", r -> {
            Backend.User u = r.user();
            if (u.needCaptcha) {
                return Backend.fail(8001, "操作太频繁，请先完成人机验证");
            }
            String type = r.str("type");
            if (b.item(type) == null) {
                return Backend.fail(0, "该互动类型不存在");
            }
            String actor = b.actor(u, r.num("small"));
            Backend.Order best = null;
            for (Backend.Order o : b.orders) {
                o.taking.values().removeIf(t -> System.currentTimeMillis() - t.start > TAKE_MS);
                if (o.status != 0 || !o.type.equals(type) || o.owner.equals(u.userid) || o.kwai_user.equals(actor)
                        || o.doers.contains(actor) || (!o.taking.containsKey(u.userid) && o.b_num + o.taking.size() >= o.a_num)) {
                    continue;
                }
                if (best == null || o.top > best.top || (o.top == best.top && o.refreshed > best.refreshed)) {
                    best = o;
                }
            }
            if (best == null) {
                return Backend.fail(1886, "暂无可匹配的订单，继续匹配中");
            }
            List<String> cust = new ArrayList<>();
            for (String c : best.customize) {
                cust.add(Backend.b64(c));
            }
            return Backend.ok("匹配成功").with("id", best.id).with("intent_url", intent(best)).with("photo_image", best.photo_image)
                    .with("name", best.name).with("customize", cust.isEmpty() ? null : b.gson.toJson(cust))
                    .with("basis_money", b.item(type).get("money").getAsInt()).with("extra_money", extra(b, best)).with("fenlei", best.fenlei);
        });

        b.register("order/h_commpay.php", "verfiterTask", r -> {
            Backend.User u = r.user();
            Backend.Order o = b.order(r.num("oid"));
            String actor = b.actor(u, r.num("small"));
            if (o == null || o.status != 0) {
                return Backend.fail(1999, "该订单已结束");
            }
            if (o.doers.contains(actor)) {
                return Backend.fail(0, "这个账号已经做过该订单");
            }
            if (!o.taking.containsKey(u.userid) && o.b_num + o.taking.size() >= o.a_num) {
                return Backend.fail(0, "该订单已被领完");
            }
            Backend.Take t = new Backend.Take();
            t.userid = u.userid;
            t.actor = actor;
            t.start = System.currentTimeMillis();
            o.taking.put(u.userid, t);
            return Backend.ok("").with("task_title", o.name).with("task_content",
                    "请在筷抓中为该" + (o.photo_id.equals(o.kwai_user) ? "作者" : "作品") + "完成「" + o.name + "」，完成后返回红人阁确认，可获得"
                            + reward(b, u, o) + "积分");
        });

        b.register("order/h_commpay.php", "cancelTask", r -> {
            Backend.User u = r.user();
            Backend.Order o = b.order(r.num("oid"));
            if (o == null || o.taking.remove(u.userid) == null) {
                return Backend.fail(0, "没有进行中的互动");
            }
            if (++u.cancels >= b.setting("cancel_captcha")) {
                u.needCaptcha = true;
            }
            return Backend.ok("已取消互动");
        });

        b.register("order/h_commpay.php", "complaintTask", r -> {
            Backend.User u = r.user();
            Backend.Order o = b.order(r.num("oid"));
            if (o == null) {
                return Backend.fail(0, "订单不存在");
            }
            o.taking.remove(u.userid);
            if (++o.complaints >= b.setting("complaint_stop") && o.status == 0) {
                o.status = 2;
                o.error_text = "多位用户投诉作品无法访问，订单已暂停";
            }
            return Backend.ok("已接受投诉请求，正在核实处理");
        });

        b.register("order/h_commpay.php", "sendTask", r -> {
            Backend.User u = r.user();
            Backend.Order o = b.order(r.num("oid"));
            Backend.Take t = o == null ? null : o.taking.get(u.userid);
            if (t == null) {
                return Backend.fail(1999, "该互动已失效，请重新匹配");
            }
            if (o.status != 0) {
                o.taking.remove(u.userid);
                return Backend.fail(1999, "该订单已结束，请重新匹配");
            }
            if (System.currentTimeMillis() - t.start < b.setting("task_min_seconds") * 1000L) {
                return Backend.fail(9000, "还没有完成互动哦，请在筷抓中完成后再确认");
            }
            o.taking.remove(u.userid);
            o.doers.add(t.actor);
            if (++o.b_num >= o.a_num) {
                o.status = 1;
            }
            int money = reward(b, u, o);
            b.change(u, money, "完成互动", o.name + "（订单" + o.id + "）");
            u.svip_exp += b.setting("task_exp");
            u.cancels = 0;
            return Backend.ok("互动成功，获得 <font color=#039BE5>" + money + "积分</font>").with("task_title", o.name).with("task_content", "");
        });

        b.register("listapi.php", "getLiveTop", r -> Backend.ok("").with("data", Startup.liveTop(b)));
    }

    static String intent(Backend.Order o) {
        return o.photo_id.equals(o.kwai_user) ? "kwai://profile/" + o.kwai_user : "kwai://work/" + o.photo_id;
    }

    /** A pinned order pays its doers the pin's extra fee on top. */
    static int extra(Backend b, Backend.Order o) {
        return o.top == 1 ? Integer.parseInt(b.cat.getAsJsonObject("update").getAsJsonObject("fansData").get("commTopExtraMoney").getAsString()) : 0;
    }

    /** Points for doing o: the type's money plus the pin extra, raised by the doer's VIP money_addition percent. */
    static int reward(Backend b, Backend.User u, Backend.Order o) {
        JsonObject item = b.item(o.type);
        int add = Integer.parseInt(b.vip(u).get("money_addition").getAsString());
        return (item.get("money").getAsInt() + extra(b, o)) * (100 + add) / 100;
    }
}
