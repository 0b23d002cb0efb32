// Backend stand-in for tests / the start harness: my orders (listapi.php getMyPhoto act 1/2 / checkComm, myuser.php rePhoto / setPhotoTop / share_h, order/oquery.php query); refund() is a test's supplier refund.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Orders {

    public static void register(Backend b) {
        b.register("listapi.php", "getMyPhoto", r -> {
            Backend.User u = r.user();
            List<Backend.Json> all = new ArrayList<>();
            if (r.num("act") == 2) {
                List<Backend.SqOrder> mine = new ArrayList<>();
                for (Backend.SqOrder o : b.sqOrders) {
                    if (o.owner.equals(u.userid) && "vip".equals(o.kind)) {
                        mine.add(o);
                    }
                }
                mine.sort((x, y) -> Long.compare(y.created, x.created));
                for (Backend.SqOrder o : mine) {
                    o.advance();
                    all.add(new Backend.Json().with("fenlei", o.fenlei).with("photo_image", o.images).with("name", o.name)
                            .with("time", Backend.time(o.created)).with("id", Integer.toString(o.id)).with("content", o.content)
                            .with("sq_order", "0".equals(o.sq_orderid) ? "" : o.sq_orderid).with("sq_tui", o.state == 4 ? 1 : 0)
                            .with("tui_text", o.state == 4 ? "退回" + o.refund() + "积分(" + String.format("%.2f", o.ratio()) + "%)" : ""));
                }
            } else {
                List<Backend.Order> mine = new ArrayList<>();
                for (Backend.Order o : b.orders) {
                    if (o.owner.equals(u.userid)) {
                        mine.add(o);
                    }
                }
                mine.sort((x, y) -> Long.compare(y.created, x.created));
                for (Backend.Order o : mine) {
                    all.add(new Backend.Json().with("photo_image", o.photo_image).with("name", o.name)
                            .with("content", "已完成 <font color=#039BE5>" + o.b_num + "</font>/" + o.a_num
                                    + (o.taking.isEmpty() ? "" : "，" + o.taking.size() + "人正在互动"))
                            .with("time", Backend.time(o.created)).with("status", o.status).with("linked", 0).with("fenlei", o.fenlei)
                            .with("top", o.top).with("share", o.share).with("a_num", o.a_num).with("b_num", o.b_num)
                            .with("intent_url", Tasks.intent(o)).with("error_text", o.error_text).with("spid", Integer.parseInt(o.type))
                            .with("id", o.id).with("re_time", o.status == 0 ? cooldownLeft(b, u, o) : 0));
                }
            }
            List<Backend.Json> page = b.page(all, r);
            // an empty page carries no data (the app says 暂无记录 on a pull-to-refresh)
            return page.isEmpty() ? Backend.ok("") : Backend.ok("").with("data", page);
        });

        // a row per doer of a comment order, with its custom comments in turn
        b.register("listapi.php", "checkComm", r -> {
            Backend.Order o = own(b, r.user(), r.num("oid"));
            List<String> doers = new ArrayList<>(o.doers);
            List<Backend.Json> data = new ArrayList<>();
            for (int i = 0; i < doers.size() && !o.customize.isEmpty(); i++) {
                String k = doers.get(i);
                JsonObject a = b.kwaiAccount(k);
                data.add(new Backend.Json().with("id", Integer.toString(i + 1))
                        .with("username", a == null ? "筷抓用户" + k.substring(k.length() - 4) : a.get("name").getAsString())
                        .with("userport", a == null ? b.img("u" + k) : a.get("port").getAsString())
                        .with("images", o.photo_image).with("content", o.customize.get(i % o.customize.size())));
            }
            return data.isEmpty() ? Backend.fail(0, "该订单还没有收到评论") : Backend.ok("").with("data", data);
        });

        b.register("myuser.php", "rePhoto", r -> {
            Backend.User u = r.user();
            Backend.Order o = own(b, u, r.num("oid"));
            if (o.status != 0) {
                return Backend.fail(0, "订单已结束，无需刷新");
            }
            int left = cooldownLeft(b, u, o);
            if (left > 0) {
                return Backend.fail(0, "刷新太频繁，" + left + "秒后再试");
            }
            o.refreshed = System.currentTimeMillis();
            return Backend.ok("刷新成功，订单已排到前面").with("time", Integer.toString(cooldown(b, u)));
        });

        b.register("myuser.php", "setPhotoTop", r -> {
            Backend.User u = r.user();
            Backend.Order o = own(b, u, r.num("oid"));
            if (o.status != 0) {
                return Backend.fail(0, "订单已结束，无法置顶");
            }
            if (o.top == 1) {
                return Backend.fail(0, "该订单已经置顶");
            }
            JsonObject f = b.cat.getAsJsonObject("update").getAsJsonObject("fansData");
            boolean card = u.top_num >= 1;
            int cost = (card ? 0 : Integer.parseInt(f.get("commTopMoney").getAsString()))
                    + (o.a_num - o.b_num) * (Integer.parseInt(f.get("commTopExtraMoney").getAsString()) + Integer.parseInt(f.get("commTopServiceMoney").getAsString()));
            // the VIP level's top_rebate percent comes off the price
            cost = cost * (100 - Integer.parseInt(b.vip(u).get("top_rebate").getAsString())) / 100;
            if (u.money < cost) {
                return Backend.fail(8000, "积分不足").with("cha", Integer.toString(cost - u.money));
            }
            if (card) {
                u.top_num--;
            }
            b.change(u, -cost, "作品置顶", o.name + "（订单" + o.id + "）" + (card ? "，使用置顶卡" : ""));
            o.top = 1;
            o.refreshed = System.currentTimeMillis();
            return Backend.ok("置顶成功");
        });

        b.register("myuser.php", "share_h", r -> {
            Backend.User u = r.user();
            Backend.Order o = own(b, u, r.num("oid"));
            if (o.status != 1) {
                return Backend.fail(0, "订单完成后才能分享领取积分");
            }
            if (o.share == 1) {
                return Backend.fail(0, "该订单已经领取过分享奖励");
            }
            o.share = 1;
            int money = b.setting("share_money");
            b.change(u, money, "分享奖励", "分享订单" + o.id);
            return Backend.ok("分享成功，获得" + money + "积分");
        });

        b.register("order/oquery.php", "query", r -> {
            Backend.User u = r.user();
            Backend.SqOrder o = b.sqOrder(r.num("orderid"));
            if (o == null || !o.owner.equals(u.userid)) {
                return Backend.fail(0, "订单不存在");
            }
            return o.query();
        });
    }

    /** Test hook: the supplier refunds a VIP or community order; what it did not do is paid back to the owner. */
    public static int refund(int id) {
        Backend b = Backend.get();
        synchronized (b) {
            Backend.SqOrder o = b.sqOrder(id);
            o.advance();
            o.state = 4;
            b.change(b.users.get(o.owner), o.refund(), "订单退单", o.name + "（订单" + o.id + "）退回积分");
            return o.refund();
        }
    }

    /** The user's own order, or the answer "订单不存在". */
    static Backend.Order own(Backend b, Backend.User u, int oid) {
        Backend.Order o = b.order(oid);
        if (o == null || !o.owner.equals(u.userid)) {
            throw new Backend.Stop(Backend.fail(0, "订单不存在"));
        }
        return o;
    }

    /** Seconds between refreshes: the VIP level's refresh minutes. */
    static int cooldown(Backend b, Backend.User u) {
        return Integer.parseInt(b.vip(u).get("refresh").getAsString()) * 60;
    }

    static int cooldownLeft(Backend b, Backend.User u, Backend.Order o) {
        return (int) Math.max(0, cooldown(b, u) - (System.currentTimeMillis() - o.refreshed) / 1000);
    }
}
