// Backend stand-in for tests / the start harness: welfare (myuser.php getTreasure / userTreasure / parWrest = treasure draw,
// listapi.php exchangeArray / exchangeDetails, myuser.php sendExchange = points exchange).
package server;

import com.google.gson.JsonArray;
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

    /** The winner of a drawn round, as Entity.winnerJson reads it. */
    public static Backend.Json winner(Backend b, Round rd) {
        Backend.User w = b.users.get(rd.winner);
        return new Backend.Json().with("username", w.username).with("userImages", w.userPort).with("userid", w.userid);
    }

    /** An exchange item as exchangeArray / exchangeDetails send it: status 0 once the stock is gone. */
    public static JsonObject item(JsonObject e, String... fields) {
        JsonObject o = Backend.pick(e, fields);
        if (e.get("sto_num").getAsInt() < 1) {
            o.addProperty("status", 0);
            o.addProperty("error_str", "已兑完");
        }
        return o;
    }

    public static void register(Backend b) {
        // the current round of a treasure (tid, else the first), the previous round's winner, toTid = the next treasure
        b.register("myuser.php", "getTreasure", r -> {
            Backend.User u = r.user();
            JsonArray all = b.list("treasures");
            JsonObject t = b.find("treasures", "tid", r.str("tid"));
            if (t == null) {
                t = all.get(0).getAsJsonObject();
            }
            int tid = t.get("tid").getAsInt();
            Round rd = round(b, tid);
            List<Backend.Json> people = new ArrayList<>();
            for (Map.Entry<String, Integer> e : rd.shares.entrySet()) {
                Backend.User p = b.users.get(e.getKey());
                people.add(new Backend.Json().with("username", p.username).with("userImages", p.userPort).with("people", e.getValue()));
            }
            Round last = null;
            for (Round d : drawn(b)) {
                if (d.tid == tid) {
                    last = d;
                }
            }
            int next = all.get((all.asList().indexOf(t) + 1) % all.size()).getAsJsonObject().get("tid").getAsInt();
            return Backend.ok("第" + rd.no + "期").with("tid", tid).with("toTid", next).with("name", t.get("name").getAsString())
                    .with("images", t.get("images").getAsString()).with("money", t.get("money").getAsInt())
                    .with("treasure_money", t.get("treasure_money").getAsInt()).with("people", t.get("people").getAsInt())
                    .with("current_people", rd.count()).with("u_people", rd.shares.getOrDefault(u.userid, 0))
                    .with("opener", last == null ? 0 : 1).with("winner", last == null ? null : winner(b, last)).with("people_data", people);
        });

        // the rounds the user joined, newest first
        b.register("myuser.php", "userTreasure", r -> {
            Backend.User u = r.user();
            List<Round> mine = new ArrayList<>(drawn(b));
            mine.addAll(rounds(b).values());
            List<Backend.Json> data = new ArrayList<>();
            for (Round rd : mine) {
                Integer n = rd.shares.get(u.userid);
                if (n != null) {
                    JsonObject t = b.find("treasures", "tid", Integer.toString(rd.tid));
                    data.add(0, new Backend.Json().with("title", t.get("name").getAsString() + " 第" + rd.no + "期")
                            .with("content", "参与" + n + "次，消耗" + n * t.get("treasure_money").getAsInt() + "积分")
                            .with("opener", rd.winner == null ? 0 : 1).with("winner", rd.winner == null ? null : winner(b, rd)));
                }
            }
            return Backend.ok("").with("data", data);
        });

        b.register("listapi.php", "exchangeArray", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : b.list("exchange")) {
                data.add(item(e.getAsJsonObject(), "id", "title", "images", "price", "status", "error_str"));
            }
            return Backend.ok("").with("data", data);
        });

        b.register("listapi.php", "exchangeDetails", r -> {
            JsonObject e = b.find("exchange", "id", r.str("sid"));
            if (e == null) {
                return Backend.fail(0, "兑换商品不存在");
            }
            Backend.Json d = Backend.ok("");
            for (Map.Entry<String, JsonElement> f : item(e, "id", "title", "images", "price", "status", "error_str", "sto_num",
                    "unit", "xg_num", "xg_time", "desc", "edit").entrySet()) {
                d.with(f.getKey(), f.getValue());
            }
            return d;
        });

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
