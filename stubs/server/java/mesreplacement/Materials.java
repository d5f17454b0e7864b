/*
 * The MES server replacement's stock: step works and the materials they need, stock rolls and
 * remnants (odds) on shelves, issuing them (by quantity, whole rolls, lengths of rolls, cut
 * remnants), defects, used-up rolls, splits, shelving and binding pick orders to shelves.
 */
package mesreplacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * All handlers read and change the JSON held by server.state() in place, and reject a bad call by
 * throwing MesServer.Failure with 400 or 404 and a message. A roll or remnant leaves the stock by
 * getting out set to true and losing its shelf; available refuses one already out. A material is
 * looked up by id across the materials of every step work, and the first match wins. Issues
 * against a material raise its issued total and append a record to the issues list, which list
 * creates on first use; stored totals and lengths are rounded to two decimals, as 3.14159 to 3.14.
 */
class Materials {

    static void register(MesServer server) {
        server.route("GET", "/material/shelf", true, call -> shelf(server, call));
        server.route("GET", "/material/(\\d+)", true, call -> stepWork(server, call.id(1)));
        server.route("GET", "/material/stock/(\\d+)", true, call -> stock(server, call.id(1)));
        server.route("PUT", "/material/roll/out/(\\d+)/(\\d+)", true, call -> wholeRollOut(server, call));
        server.route("PUT", "/material/quantity/out/(\\d+)", true, call -> quantityOut(server, call));
        server.route("POST", "/material/blanking/roll", true, call -> rollOut(server, call.body()));
        server.route("POST", "/material/blanking/odd", true, call -> oddOut(server, call.body()));
        server.route("POST", "/material/inferior", true, call -> inferior(server, call.body()));
        server.route("POST", "/material/bind_odd", true, call -> bindOdd(server, call.body()));
        server.route("PUT", "/material/(\\d+)/out", true, call -> usedUp(server, call));
        server.route("POST", "/material/split_roll", true, call -> split(server, call.body()));
        server.route("POST", "/material/roll/(\\d+)/on_shelf", true, call -> onShelf(server, call));
        server.route("POST", "/material/roll/(\\d+)/off_shelf", true, call -> offShelf(server, call));
        server.route("POST", "/material/roll/(\\d+)/bind_shelf/(\\d+)", true, call -> bindShelf(server, call));
        server.route("PUT", "/pick/bind_shelf", true, call -> bindPick(server, call));
        server.route("POST", "/material/out_stock/", true, call -> outStock(server, call.body()));
    }

    /** A step work's materials; one held as a whole roll names the roll and its shelf. */
    private static Object stepWork(MesServer server, int id) {
        JsonObject stepWork = server.need("stepWorks", id, "加工单");
        JsonObject answer = new JsonObject();
        int rollId = stepWork.get("rollId").getAsInt();
        answer.addProperty("rollId", rollId);
        answer.addProperty("shelf", rollId > 0 ? shelfName(server, server.need("rolls", rollId, "布匹")) : "");
        answer.add("materials", stepWork.getAsJsonArray("materials"));
        return answer;
    }

    /** The rolls and remnants in stock of the material's fabric. */
    private static Object stock(MesServer server, int workOrderId) {
        int sku = workOrder(server, workOrderId).get("sku").getAsInt();
        JsonArray rolls = new JsonArray();
        for (JsonElement element : server.state().getAsJsonArray("rolls")) {
            JsonObject roll = element.getAsJsonObject();
            if (roll.get("sku").getAsInt() == sku && !isOut(roll)) {
                JsonObject fabric = new JsonObject();
                fabric.add("id", roll.get("id"));
                fabric.add("batch", roll.get("batch"));
                fabric.add("length", roll.get("length"));
                fabric.addProperty("shelf", shelfName(server, roll));
                rolls.add(fabric);
            }
        }
        JsonArray odds = new JsonArray();
        for (JsonElement element : server.state().getAsJsonArray("odds")) {
            JsonObject odd = element.getAsJsonObject();
            if (odd.get("sku").getAsInt() == sku && !isOut(odd)) {
                JsonObject zero = new JsonObject();
                for (String field : new String[]{"id", "batch", "widthValid", "heightValid", "direction"}) {
                    zero.add(field, odd.get(field));
                }
                zero.addProperty("shelf", shelfName(server, odd));
                odds.add(zero);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("roll", rolls);
        answer.add("odd", odds);
        return answer;
    }

    private static Object wholeRollOut(MesServer server, MesServer.Call call) {
        JsonObject roll = available(server, "rolls", call.id(1), "布匹");
        JsonObject workOrder = workOrder(server, call.id(2));
        issue(server, workOrder, roll.get("length").getAsDouble(), "roll", roll.get("id").getAsInt());
        roll.addProperty("out", true);
        roll.remove("shelf");
        return "ok";
    }

    private static Object quantityOut(MesServer server, MesServer.Call call) {
        JsonObject workOrder = workOrder(server, call.id(1));
        double quantity = Double.parseDouble(call.query("quantity"));
        JsonObject stock = server.state().getAsJsonObject("stock");
        String sku = workOrder.get("sku").getAsString();
        double left = stock.has(sku) ? stock.get(sku).getAsDouble() : 0;
        if (left < quantity) {
            throw new MesServer.Failure(400, "库存不足: " + left);
        }
        stock.addProperty(sku, round(left - quantity));
        issue(server, workOrder, quantity, "quantity", 0);
        return "ok";
    }

    /** A length cut from a stock roll for a material; used up, the roll leaves the stock. */
    private static Object rollOut(MesServer server, JsonObject body) {
        JsonObject roll = available(server, "rolls", body.get("RollId").getAsInt(), "布匹");
        JsonObject workOrder = workOrder(server, body.get("StepMaterialId").getAsInt());
        double length = body.get("Length").getAsDouble();
        roll.addProperty("length", round(Math.max(0, roll.get("length").getAsDouble() - length)));
        if (body.get("Use_up").getAsBoolean() || roll.get("length").getAsDouble() == 0) {
            roll.addProperty("out", true);
            roll.remove("shelf");
        }
        issue(server, workOrder, length, "roll", roll.get("id").getAsInt()).add("details", body.get("Details"));
        return "ok";
    }

    /** A piece cut from a remnant: the remnant keeps the size left; used up, it leaves the stock. */
    private static Object oddOut(MesServer server, JsonObject body) {
        JsonObject odd = available(server, "odds", body.get("OddId").getAsInt(), "零布");
        JsonObject workOrder = workOrder(server, body.get("StepMaterialId").getAsInt());
        double width = body.get("Width").getAsDouble(), height = body.get("Height").getAsDouble();
        odd.addProperty("widthValid", round(Math.max(0, width)));
        odd.addProperty("heightValid", round(Math.max(0, height)));
        if (body.get("Use_up").getAsBoolean() || width <= 0 || height <= 0) {
            odd.addProperty("out", true);
            odd.remove("shelf");
        }
        issue(server, workOrder, 0, "odd", odd.get("id").getAsInt()).add("details", body.get("Details"));
        return "ok";
    }

    private static Object inferior(MesServer server, JsonObject body) {
        JsonObject roll = available(server, "rolls", body.get("RollId").getAsInt(), "布匹");
        double length = body.get("Length").getAsDouble();
        if (length <= 0 || length > roll.get("length").getAsDouble()) {
            throw new MesServer.Failure(400, "次品长度有误: " + length);
        }
        roll.addProperty("length", round(roll.get("length").getAsDouble() - length));
        JsonObject defect = new JsonObject();
        defect.add("roll", roll.get("id"));
        defect.addProperty("length", length);
        defect.addProperty("time", MesServer.now());
        list(server, "defects").add(defect);
        return "ok";
    }

    /** A new remnant cut from a roll, with its usable width and height. */
    private static Object bindOdd(MesServer server, JsonObject body) {
        JsonObject roll = server.need("rolls", body.get("RollId").getAsInt(), "布匹");
        int id = body.get("OddId").getAsInt();
        if (server.find("odds", id) != null) {
            throw new MesServer.Failure(400, "零布条码已使用: " + id);
        }
        JsonObject odd = new JsonObject();
        odd.addProperty("id", id);
        odd.add("sku", roll.get("sku"));
        odd.add("roll", roll.get("id"));
        odd.add("batch", roll.get("batch"));
        odd.add("widthValid", body.get("WidthValid"));
        odd.add("heightValid", body.get("HeightValid"));
        odd.addProperty("direction", "幅宽");
        server.state().getAsJsonArray("odds").add(odd);
        return "ok";
    }

    private static Object usedUp(MesServer server, MesServer.Call call) {
        String type = call.query("type");
        JsonObject item = available(server, "odd".equals(type) ? "odds" : "rolls", call.id(1), "odd".equals(type) ? "零布" : "布匹");
        item.addProperty("out", true);
        item.remove("shelf");
        return "ok";
    }

    /** A length of a roll becomes a roll of its own. */
    private static Object split(MesServer server, JsonObject body) {
        JsonObject roll = available(server, "rolls", body.get("RollId").getAsInt(), "布匹");
        int id = body.get("NewRoll").getAsInt();
        double length = body.get("Length").getAsDouble();
        if (server.find("rolls", id) != null) {
            throw new MesServer.Failure(400, "分卷条码已使用: " + id);
        }
        if (length <= 0 || length >= roll.get("length").getAsDouble()) {
            throw new MesServer.Failure(400, "分卷长度有误: " + length);
        }
        roll.addProperty("length", round(roll.get("length").getAsDouble() - length));
        JsonObject part = new JsonObject();
        part.addProperty("id", id);
        part.add("sku", roll.get("sku"));
        part.add("batch", roll.get("batch"));
        part.addProperty("length", length);
        server.state().getAsJsonArray("rolls").add(part);
        return "ok";
    }

    private static Object shelf(MesServer server, MesServer.Call call) {
        String code = call.query("code");
        for (JsonElement element : server.state().getAsJsonArray("shelves")) {
            JsonObject shelf = element.getAsJsonObject();
            if (shelf.get("code").getAsString().equalsIgnoreCase(code)) {
                JsonObject answer = new JsonObject();
                answer.add("id", shelf.get("id"));
                answer.add("name", shelf.get("name"));
                return answer;
            }
        }
        throw new MesServer.Failure(404, "货架不存在: " + code);
    }

    private static Object onShelf(MesServer server, MesServer.Call call) {
        if (!call.query.containsKey("shelf")) {
            throw new MesServer.Failure(400, "请先扫描货架");
        }
        return putOn(server, available(server, "rolls", call.id(1), "布匹"), Integer.parseInt(call.query("shelf")));
    }

    private static Object offShelf(MesServer server, MesServer.Call call) {
        JsonObject roll = available(server, "rolls", call.id(1), "布匹");
        if (!roll.has("shelf")) {
            throw new MesServer.Failure(400, "布匹不在货架上: " + call.id(1));
        }
        roll.remove("shelf");
        return "ok";
    }

    private static Object bindShelf(MesServer server, MesServer.Call call) {
        boolean odd = "odd".equals(call.query("type"));
        return putOn(server, available(server, odd ? "odds" : "rolls", call.id(1), odd ? "零布" : "布匹"), call.id(2));
    }

    private static Object bindPick(MesServer server, MesServer.Call call) {
        String code = call.query("OrderCode");
        int shelf = Integer.parseInt(call.query("ShelfId"));
        server.need("shelves", shelf, "货架");
        for (JsonElement element : server.state().getAsJsonArray("picks")) {
            JsonObject pick = element.getAsJsonObject();
            if (pick.get("code").getAsString().equals(code)) {
                pick.addProperty("shelf", shelf);
                return "ok";
            }
        }
        throw new MesServer.Failure(404, "配货单不存在: " + code);
    }

    /** Issue without a step work: a length of a roll ("整卷") or a whole remnant ("零布"). */
    private static Object outStock(MesServer server, JsonObject body) {
        boolean odd = "零布".equals(body.get("FabricType").getAsString());
        JsonObject item = available(server, odd ? "odds" : "rolls", body.get("FabricId").getAsInt(), odd ? "零布" : "布匹");
        double length = body.get("Length").getAsDouble();
        if (!odd) {
            if (length <= 0 || length > item.get("length").getAsDouble()) {
                throw new MesServer.Failure(400, "出库长度有误: " + length);
            }
            item.addProperty("length", round(item.get("length").getAsDouble() - length));
        }
        if (odd || item.get("length").getAsDouble() == 0) {
            item.addProperty("out", true);
            item.remove("shelf");
        }
        JsonObject issue = new JsonObject();
        issue.add("item", item.get("id"));
        issue.addProperty("kind", odd ? "odd" : "roll");
        issue.addProperty("length", length);
        issue.addProperty("time", MesServer.now());
        list(server, "issues").add(issue);
        return "ok";
    }

    private static Object putOn(MesServer server, JsonObject item, int shelf) {
        server.need("shelves", shelf, "货架");
        item.addProperty("shelf", shelf);
        return "ok";
    }

    private static JsonObject available(MesServer server, String list, int id, String what) {
        JsonObject item = server.need(list, id, what);
        if (isOut(item)) {
            throw new MesServer.Failure(400, what + "已出库: " + id);
        }
        return item;
    }

    private static boolean isOut(JsonObject item) {
        return item.has("out") && item.get("out").getAsBoolean();
    }

    private static JsonObject workOrder(MesServer server, int id) {
        for (JsonElement stepWork : server.state().getAsJsonArray("stepWorks")) {
            JsonObject workOrder = MesServer.find(stepWork.getAsJsonObject().getAsJsonArray("materials"), "id", id);
            if (workOrder != null) {
                return workOrder;
            }
        }
        throw new MesServer.Failure(404, "物料不存在: " + id);
    }

    /** Records an issue for a material and adds it to what the material has been given. */
    private static JsonObject issue(MesServer server, JsonObject workOrder, double quantity, String kind, int item) {
        workOrder.addProperty("issued", round((workOrder.has("issued") ? workOrder.get("issued").getAsDouble() : 0) + quantity));
        JsonObject issue = new JsonObject();
        issue.add("workOrder", workOrder.get("id"));
        issue.addProperty("kind", kind);
        issue.addProperty("item", item);
        issue.addProperty("length", quantity);
        issue.addProperty("time", MesServer.now());
        list(server, "issues").add(issue);
        return issue;
    }

    private static String shelfName(MesServer server, JsonObject item) {
        JsonObject shelf = item.has("shelf") ? server.find("shelves", item.get("shelf").getAsInt()) : null;
        return shelf == null ? "" : shelf.get("name").getAsString();
    }

    private static JsonArray list(MesServer server, String name) {
        if (!server.state().has(name)) {
            server.state().add(name, new JsonArray());
        }
        return server.state().getAsJsonArray(name);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
