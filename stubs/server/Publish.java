// Backend stand-in for tests / the start harness: publishing orders (listapi.php getKwaiPhoto / CommDeteil, order/h_commpay.php h_comm (normal order) / svip_comm (VIP order)).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Publish {

    public static void register(Backend b) {
        b.register("listapi.php", "getKwaiPhoto", r -> Backend.ok("").with("data", b.works(r.user().kwai_user)));

        b.register("listapi.php", "CommDeteil", r -> {
            Backend.User u = r.user();
            JsonObject i = b.item(r.str("sid"));
            if (i == null) {
                return Backend.fail(0, "该业务不存在");
            }
            return Backend.ok("").with("name", i.get("name").getAsString()).with("price", i.get("price").getAsString()).with("jar", "0")
                    .with("min_num", i.get("min_num").getAsString()).with("u_top_num", Integer.toString(u.top_num))
                    .with("unit", i.get("unit").getAsString()).with("u_money", Integer.toString(u.money))
                    .with("fenlei", Integer.toString(b.categoryOf(r.str("sid")))).with("introduction", i.get("introduction").getAsString())
                    .with("edit", i.has("edit") ? i.get("edit") : new JsonArray()).with("status", status(i))
                    .with("stop_str", i.has("stop_str") ? i.get("stop_str").getAsString() : "");
        });

        b.register("order/h_commpay.php", "h_comm", r -> publish(b, r, false));
        b.register("order/h_commpay.php", "svip_comm", r -> publish(b, r, true));
    }

    static String status(JsonObject i) {
        return i.has("status") ? i.get("status").getAsString() : "1";
    }

    /**
     * A normal order becomes a task-hall Order (matched to other users, getMyPhoto act 1); a VIP order
     * goes to the supplier as a "vip" SqOrder (getMyPhoto act 2). customize: JSON array of Base64 comments.
     */
    static Backend.Json publish(Backend b, Backend.Req r, boolean vip) {
        Backend.User u = r.user();
        String sid = r.str("sid");
        JsonObject i = b.item(sid);
        if (i == null || i.get("v").getAsInt() != (vip ? 1 : 0)) {
            return Backend.fail(0, "该业务不存在");
        }
        if (!"1".equals(status(i))) {
            return Backend.fail(0, i.get("stop_str").getAsString());
        }
        if (vip && "0".equals(b.vip(u).get("vip_area").getAsString())) {
            return Backend.fail(0, "该任务是VIP专属任务");
        }
        int num = r.num("num");
        if (num < i.get("min_num").getAsInt()) {
            return Backend.fail(0, "下单数量不能少于" + i.get("min_num").getAsString() + i.get("unit").getAsString());
        }
        List<String> cust = new ArrayList<>();
        if (!r.str("customize").isEmpty()) {
            for (JsonElement c : JsonParser.parseString(r.str("customize")).getAsJsonArray()) {
                cust.add(new String(Base64.getMimeDecoder().decode(c.getAsString()), StandardCharsets.UTF_8));
            }
        }
        if (i.has("edit") && i.get("edit").toString().contains("\"comm\"") && cust.isEmpty()) {
            return Backend.fail(0, "请至少添加一条评论");
        }
        int cost = num * i.get("price").getAsInt();
        if (u.money < cost) {
            return Backend.fail(8000, "积分不足").with("cha", Integer.toString(cost - u.money));
        }
        String name = i.get("name").getAsString();
        b.change(u, -cost, vip ? "VIP下单" : "发布订单", name + num + i.get("unit").getAsString());
        if (!vip) {
            b.newOrder(u, u.kwai_user, r.str("photoId"), sid, num).customize.addAll(cust);
            return Backend.ok("下单成功，已扣除" + cost + "积分");
        }
        Backend.SqOrder o = new Backend.SqOrder();
        o.id = b.nextId();
        o.owner = u.userid;
        o.kind = "vip";
        o.sid = Integer.parseInt(sid);
        o.fenlei = b.categoryOf(sid);
        o.name = name;
        o.need = num;
        o.state = 1;
        o.cost = cost;
        o.auto = true;
        o.created = System.currentTimeMillis();
        o.sq_orderid = "SQ" + (880000 + o.id);
        o.images = u.userPort;
        for (Backend.Json w : b.works(u.kwai_user)) {
            if (w.get("photoId").equals(r.str("photoId"))) {
                o.images = (String) w.get("images");
            }
        }
        JsonObject edit = r.str("edit").isEmpty() ? new JsonObject() : JsonParser.parseString(r.str("edit")).getAsJsonObject();
        if (!cust.isEmpty()) {
            edit.add("评论", b.gson.toJsonTree(cust));
        }
        o.edit_json = edit.toString();
        o.content = "下单数量：" + num;
        b.sqOrders.add(o);
        return Backend.ok("下单成功，已扣除" + cost + "积分");
    }
}
