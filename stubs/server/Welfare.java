// Backend stand-in for tests / the start harness: welfare (myuser.php parWrest = treasure draw, sendExchange = points exchange).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Welfare {

    /** One round (期) of a treasure draw. */
    public static class Round {
        public int tid, no;
        public Map<String, Integer> shares = new LinkedHashMap<>();
        public String winner;
        public long opened;

        public int count() {
            int n = 0;
            for (int c : shares.values()) {
                n += c;
            }
            return n;
        }
    }

    /** An exchange a user made (Entity.exchangeRecordData fields plus owner). */
    public static class Exchange {
        public int id, sid, num, status;
        public String userid, title, images, unit, edit, error_str = "", time;
        public long at;
    }

    /** Open rounds by tid. */
    public static Map<Integer, Round> rounds(Backend b) {
        return b.area("treasure.open", LinkedHashMap::new);
    }

    /** Drawn rounds, newest last. */
    public static List<Round> drawn(Backend b) {
        return b.area("treasure.drawn", ArrayList::new);
    }

    public static List<Exchange> exchanges(Backend b) {
        return b.area("exchange", ArrayList::new);
    }

    public static Round round(Backend b, int tid) {
        Round rd = rounds(b).get(tid);
        if (rd == null) {
            rd = new Round();
            rd.tid = tid;
            rd.no = 1;
            for (Round d : drawn(b)) {
                if (d.tid == tid) {
                    rd.no = d.no + 1;
                }
            }
            rounds(b).put(tid, rd);
        }
        return rd;
    }

    public static void register(Backend b) {
        b.register("myuser.php", "parWrest", r -> {
            Backend.User u = r.user();
            JsonObject t = b.find("treasures", "tid", r.str("tid"));
            if (t == null) {
                return Backend.fail(0, "该夺宝活动不存在");
            }
            int cs = r.num("cs");
            if (cs < 1) {
                return Backend.fail(0, "请输入正确的参与次数");
            }
            Round rd = round(b, t.get("tid").getAsInt());
            int left = t.get("people").getAsInt() - rd.count();
            if (cs > left) {
                return Backend.fail(0, "本期只剩" + left + "份，最多还能参与" + left + "次");
            }
            int cost = cs * t.get("treasure_money").getAsInt();
            if (u.money < cost) {
                return Backend.fail(0, "积分不足，还差" + (cost - u.money) + "积分");
            }
            String name = t.get("name").getAsString();
            b.change(u, -cost, "参与夺宝", name + " 第" + rd.no + "期 " + cs + "次");
            rd.shares.merge(u.userid, cs, Integer::sum);
            String mine = "参与成功，本期你已参与" + rd.shares.get(u.userid) + "次";
            if (rd.count() >= t.get("people").getAsInt()) {
                int pick = new Random().nextInt(rd.count());
                for (Map.Entry<String, Integer> e : rd.shares.entrySet()) {
                    pick -= e.getValue();
                    if (pick < 0) {
                        rd.winner = e.getKey();
                        break;
                    }
                }
                rd.opened = System.currentTimeMillis();
                b.change(b.users.get(rd.winner), t.get("money").getAsInt(), "夺宝中奖", name + " 第" + rd.no + "期");
                rounds(b).remove(rd.tid);
                drawn(b).add(rd);
                mine += "，本期已满员开奖" + (rd.winner.equals(u.userid) ? "，恭喜你中奖了" : "");
            }
            return Backend.ok(mine);
        });

        b.register("myuser.php", "sendExchange", r -> {
            Backend.User u = r.user();
            JsonObject e = b.find("exchange", "id", r.str("sid"));
            if (e == null) {
                return Backend.fail(0, "兑换商品不存在");
            }
            if (e.get("status").getAsInt() != 1) {
                return Backend.fail(0, e.get("error_str").getAsString());
            }
            if (e.get("vip").getAsInt() == 1 && b.level(u) == 0) {
                return Backend.fail(403, "该商品为VIP会员专享，升级VIP后即可兑换");
            }
            int num = r.num("num");
            String unit = e.get("unit").getAsString();
            if (num < 1) {
                return Backend.fail(0, "兑换数量不正确");
            }
            if (num > e.get("sto_num").getAsInt()) {
                return Backend.fail(0, "库存不足，仅剩" + e.get("sto_num").getAsInt() + unit);
            }
            int xg = e.get("xg_num").getAsInt();
            if (xg != 9999) {
                int had = 0;
                for (Exchange x : exchanges(b)) {
                    if (x.userid.equals(u.userid) && x.sid == e.get("id").getAsInt()
                            && (e.get("xg_time").getAsInt() == 0 || System.currentTimeMillis() - x.at < e.get("xg_time").getAsInt() * 3600000L)) {
                        had += x.num;
                    }
                }
                if (had + num > xg) {
                    return Backend.fail(0, "超出限兑数量，你已兑换" + had + unit + "，限兑" + xg + unit);
                }
            }
            JsonObject edit;
            try {
                edit = JsonParser.parseString(r.str("edit").isEmpty() ? "{}" : r.str("edit")).getAsJsonObject();
            } catch (Exception ex) {
                return Backend.fail(0, "兑换信息格式不正确");
            }
            for (JsonElement f : e.getAsJsonArray("edit")) {
                String bz = f.getAsJsonObject().get("bz").getAsString();
                if (!edit.has(bz) || edit.get(bz).getAsString().isEmpty()) {
                    return Backend.fail(0, "请填写" + bz);
                }
            }
            int cost = e.get("price").getAsInt() * num;
            if (u.money < cost) {
                return Backend.fail(0, "积分不足，还差" + (cost - u.money) + "积分");
            }
            String title = e.get("title").getAsString();
            b.change(u, -cost, "积分兑换", title + " × " + num + unit);
            e.addProperty("sto_num", e.get("sto_num").getAsInt() - num);
            Exchange x = new Exchange();
            x.id = b.nextId();
            x.sid = e.get("id").getAsInt();
            x.num = num;
            x.userid = u.userid;
            x.title = title;
            x.images = e.get("images").getAsString();
            x.unit = unit;
            x.edit = edit.toString();
            x.at = System.currentTimeMillis();
            x.time = Backend.time(x.at);
            exchanges(b).add(x);
            return Backend.ok("兑换成功，请耐心等待处理");
        });
    }
}
