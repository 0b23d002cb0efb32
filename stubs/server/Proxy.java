// Backend stand-in for tests / the start harness: the invite/agent programme (listapi.php getDailiContent / activationSecondary / getProxyCount / getProxyUnder, myuser.php getShortUrl and its t.php links).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Proxy {

    public static void register(Backend b) {
        b.register("listapi.php", "getDailiContent", r -> {
            Backend.User u = r.user();
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int all = 0, m = 0, d = 0, second = 0;
            for (Backend.User o : b.users.values()) {
                if (o.spreadid.equals(u.userid)) {
                    all++;
                    m += Backend.time(o.created).startsWith(month) ? 1 : 0;
                    d += Backend.time(o.created).startsWith(day) ? 1 : 0;
                    for (Backend.User o2 : b.users.values()) {
                        second += o2.spreadid.equals(o.userid) ? 1 : 0;
                    }
                }
            }
            double allMoney = 0, mMoney = 0, dMoney = 0;
            for (Backend.Json j : u.dailiRecords) {
                double v = (Double) j.get("money");
                String t = (String) j.get("time");
                allMoney += v;
                mMoney += t.startsWith(month) ? v : 0;
                dMoney += t.startsWith(day) ? v : 0;
            }
            List<Backend.Json> page = new ArrayList<>(b.page(u.dailiRecords, r));
            return Backend.ok("").with("all_regs", "" + all).with("month_regs", "" + m).with("day_regs", "" + d)
                    .with("spread2_b_num", "" + second).with("all_money", money(allMoney)).with("month_money", money(mMoney))
                    .with("day_money", money(dMoney)).with("daili_prop", "" + u.daili_prop).with("daili_prop_2", "" + u.daili_prop_2)
                    .with("daili_money", money(u.daili_money)).with("rmb_images", new Backend.Json().with("data", b.list("rmb_images")))
                    .with("data", page);
        });

        b.register("listapi.php", "activationSecondary", r -> {
            Backend.User u = r.user();
            if (u.daili_prop_2 > 0) {
                return Backend.fail(0, "你已经激活过二级奖励了");
            }
            if (u.daili_prop <= 40) {
                return Backend.fail(0, "你的一级分成不高于40%，无法激活二级奖励");
            }
            u.daili_prop = 40;
            u.daili_prop_2 = 5;
            return Backend.ok("激活成功，一级分成40%，二级分成5%");
        });

        b.register("listapi.php", "getProxyCount", r -> {
            Backend.User u = r.user();
            int all = 0, second = 0;
            double rmb = 0, reward = 0;
            for (Backend.User o : b.users.values()) {
                if (o.spreadid.equals(u.userid)) {
                    all++;
                    rmb += paid(b, o);
                    for (Backend.User o2 : b.users.values()) {
                        second += o2.spreadid.equals(o.userid) ? 1 : 0;
                    }
                }
            }
            for (Backend.Json j : u.dailiRecords) {
                reward += (Double) j.get("money");
            }
            List<Backend.Json> data = new ArrayList<>();
            data.add(new Backend.Json().with("title", "总拉新").with("money", "" + all));
            data.add(new Backend.Json().with("title", "二级拉新").with("money", "" + second));
            data.add(new Backend.Json().with("title", "下级赞助(元)").with("money", money(rmb)));
            data.add(new Backend.Json().with("title", "累计奖励(元)").with("money", money(reward)));
            return Backend.ok("").with("data", data);
        });

        b.register("listapi.php", "getProxyUnder", r -> {
            Backend.User u = r.user();
            List<Backend.Json> data = new ArrayList<>();
            for (Backend.User o : b.users.values()) {
                if (o.spreadid.equals(u.userid)) {
                    data.add(0, new Backend.Json().with("money", money(paid(b, o))).with("userid", o.userid).with("username", o.username)
                            .with("userport", o.userPort).with("zc_time", Backend.time(o.created)));
                }
            }
            return Backend.ok("").with("data", data.subList(0, Math.min(30, data.size())));
        });

        b.register("myuser.php", "getShortUrl", r -> {
            r.user();
            String url = r.str("url");
            if (url.isEmpty()) {
                return Backend.fail(0, "链接为空");
            }
            Map<String, String> links = links(b);
            String code = null;
            for (Map.Entry<String, String> e : links.entrySet()) {
                if (e.getValue().equals(url)) {
                    code = e.getKey();
                }
            }
            if (code == null) {
                code = Integer.toString(links.size() + 1296, 36);
                links.put(code, url);
            }
            return Backend.ok(b.base + "t.php?c=" + code);
        });

        b.register("t.php", null, r -> {
            String url = links(b).get(r.str("c"));
            return url == null ? Backend.html("提示", "<p>链接不存在</p>") : Backend.redirect(url);
        });
    }

    /** Short link code -> long url. */
    static Map<String, String> links(Backend b) {
        return b.area("shortUrl", LinkedHashMap::new);
    }

    /** The yuan a user has paid. */
    static double paid(Backend b, Backend.User u) {
        double rmb = 0;
        for (Backend.PayOrder p : b.payOrders) {
            rmb += p.paid && p.userid.equals(u.userid) ? Double.parseDouble(p.rmb) : 0;
        }
        return rmb;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
