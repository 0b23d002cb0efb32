// Backend stand-in for tests / the start harness: the community shop (order/sq_order.php sq_array, sqCommDetails,
// sqCommPay, sqOrderRecord, inquiry).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Community {

    public static void register(Backend b) {
        b.register("order/sq_order.php", "sq_array", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement g : b.list("services")) {
                JsonObject s = Backend.pick(g.getAsJsonObject(), "id", "name");
                JsonArray items = new JsonArray();
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("data")) {
                    items.add(Backend.pick(i.getAsJsonObject(), "id", "name", "images", "status", "error_str"));
                }
                s.add("data", items);
                data.add(s);
            }
            return Backend.ok("").with("data", data);
        });

        // a service (Entity.sqCommDetails); select ends with the custom amount entry (from min_num), u_money is the user's points
        b.register("order/sq_order.php", "sqCommDetails", r -> {
            Backend.User u = r.user();
            JsonObject s = b.service(r.num("sid"));
            if (s == null) {
                return Backend.fail(0, "该业务不存在");
            }
            JsonObject d = Backend.pick(s, "name", "images", "price", "unit", "desc", "min_num", "max_num", "edit", "status", "error_str");
            JsonArray select = s.getAsJsonArray("select").deepCopy();
            JsonObject cust = new JsonObject();
            cust.addProperty("money", 0);
            cust.addProperty("number", s.get("min_num").getAsInt());
            cust.addProperty("title", "自定义");
            cust.addProperty("cust", true);
            select.add(cust);
            d.add("select", select);
            d.addProperty("u_money", u.money);
            d.addProperty("msg", true);
            d.addProperty("content", "");
            return d;
        });

        // ordering a service: num within min_num..max_num, every edit field filled, points taken (8000 + cha when short)
        b.register("order/sq_order.php", "sqCommPay", r -> {
            Backend.User u = r.user();
            JsonObject s = b.service(r.num("sid"));
            if (s == null) {
                return Backend.fail(0, "该业务不存在");
            }
            if (s.get("status").getAsInt() != 1) {
                return Backend.fail(0, s.get("error_str").getAsString());
            }
            int num = r.num("num");
            int min = s.get("min_num").getAsInt(), max = s.get("max_num").getAsInt();
            if (num < min || num > max) {
                return Backend.fail(0, "下单数量需在" + min + "~" + max + "之间");
            }
            JsonObject edit;
            try {
                edit = JsonParser.parseString(r.str("edit")).getAsJsonObject();
            } catch (Exception e) {
                return Backend.fail(0, "请填写下单信息");
            }
            for (JsonElement f : s.getAsJsonArray("edit")) {
                String bz = f.getAsJsonObject().get("bz").getAsString();
                if (!edit.has(bz) || edit.get(bz).getAsString().trim().isEmpty()) {
                    return Backend.fail(0, "请填写" + bz);
                }
            }
            int cost = (int) Math.ceil(num * Double.parseDouble(s.get("price").getAsString()));
            for (JsonElement e : s.getAsJsonArray("select")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("number").getAsInt() == num && o.get("money").getAsInt() != 0) {
                    cost = o.get("money").getAsInt();
                }
            }
            if (u.money < cost) {
                return Backend.fail(8000, "积分不足").with("cha", Integer.toString(cost - u.money));
            }
            String name = s.get("name").getAsString();
            b.change(u, -cost, "社区下单", name + " " + num + s.get("unit").getAsString());
            Backend.SqOrder o = new Backend.SqOrder();
            o.id = b.nextId();
            o.owner = u.userid;
            o.kind = "sq";
            o.sid = s.get("id").getAsInt();
            o.name = name;
            o.images = s.get("images").getAsString();
            o.need = num;
            o.state = 1;
            o.cost = cost;
            o.auto = true;
            o.created = System.currentTimeMillis();
            o.sq_orderid = "SQ" + (880000 + o.id);
            o.edit_json = edit.toString();
            o.content = "下单数量：" + num;
            b.sqOrders.add(o);
            return Backend.ok("下单成功，消耗" + cost + "积分");
        });

        // the user's community orders (Entity.sqOrderRecord), newest first, a page of them
        b.register("order/sq_order.php", "sqOrderRecord", r -> {
            Backend.User u = r.user();
            List<Backend.SqOrder> mine = new ArrayList<>();
            for (Backend.SqOrder o : b.sqOrders) {
                if (o.owner.equals(u.userid) && "sq".equals(o.kind)) {
                    mine.add(o);
                }
            }
            mine.sort((x, y) -> Long.compare(y.created, x.created));
            List<Backend.Json> data = new ArrayList<>();
            for (Backend.SqOrder o : b.page(mine, r)) {
                o.advance();
                StringBuilder text = new StringBuilder(o.content);
                if (!o.edit_json.isEmpty()) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(o.edit_json).getAsJsonObject().entrySet()) {
                        text.append("<br>").append(e.getKey()).append("：").append(e.getValue().getAsString());
                    }
                }
                data.add(new Backend.Json().with("orderid", o.id).with("name", o.name).with("images", o.images)
                        .with("edit_json", text.toString()).with("order_status", o.state == 0 ? 0 : o.state == 4 ? 2 : 1)
                        .with("sq_orderid", o.sq_orderid).with("time", Backend.time(o.created))
                        .with("tui_text", o.state == 4 ? "退回" + o.refund() + "积分(" + String.format("%.2f", o.ratio()) + "%)" : ""));
            }
            return Backend.ok("").with("data", data);
        });

        b.register("order/sq_order.php", "inquiry", r -> {
            Backend.User u = r.user();
            Backend.SqOrder o = b.sqOrder(r.num("orderid"));
            if (o == null || !o.owner.equals(u.userid)) {
                return Backend.fail(0, "订单不存在");
            }
            return o.query();
        });
    }
}
