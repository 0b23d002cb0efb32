// Backend stand-in for tests / the start harness: the community shop (order/sq_order.php sq_array, inquiry).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
