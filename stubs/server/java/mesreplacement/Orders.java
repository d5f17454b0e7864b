/*
 * The MES server replacement's orders: an order with its product and processes, completing
 * processes (time, workers and their wages), added splice processes, the yields of a worker's
 * day and rework.
 */
package mesreplacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class Orders {

    static void register(MesServer server) {
        server.route("GET", "/work/(\\d+)", true, call -> order(server, call.id(1)));
        server.route("PUT", "/work/(\\d+)", true, call -> complete(server, call));
        server.route("PUT", "/work/(\\d+)/add_process", true, call -> addProcess(server, call));
        server.route("GET", "/work/(\\d+)/yield", true, call -> yield(server, call));
        server.route("GET", "/work/(\\d+)/redo", true, call -> redoable(server, call.id(1)));
        server.route("PUT", "/work/(\\d+)/redo", true, call -> redo(server, call));
    }

    /** The order as the app reads it, its department's name filled in. */
    static JsonObject order(MesServer server, int id) {
        JsonObject work = need(server, id);
        JsonObject order = work.getAsJsonObject("order");
        JsonObject department = MesServer.find(server.state().getAsJsonObject("basicData").getAsJsonArray("Department.json"), "id",
                order.get("department").getAsInt());
        order.addProperty("DepartmentName", department == null ? "" : department.get("name").getAsString());
        return work;
    }

    static JsonObject need(MesServer server, int id) {
        for (JsonElement item : server.state().getAsJsonArray("orders")) {
            if (item.getAsJsonObject().getAsJsonObject("order").get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new MesServer.Failure(404, "订单不存在: " + id);
    }

    /** Each operator's share closes its step: the time, the worker and the wage are kept. */
    private static Object complete(MesServer server, MesServer.Call call) {
        JsonObject work = need(server, call.id(1));
        JsonArray operators = call.body().getAsJsonArray("operators");
        if (operators == null || operators.size() == 0) {
            throw new MesServer.Failure(400, "没有完成人员");
        }
        String now = MesServer.now();
        for (JsonElement element : operators) {
            JsonObject operator = element.getAsJsonObject();
            JsonObject step = MesServer.find(work.getAsJsonArray("processes"), "id", operator.get("stepProcessId").getAsInt());
            if (step == null) {
                throw new MesServer.Failure(400, "工序不属于此订单: " + operator.get("stepProcessId"));
            }
            int worker = operator.get("operator").getAsInt();
            if (!call.session.getAsJsonArray("workers").contains(operator.get("operator"))) {
                throw new MesServer.Failure(403, "未登录的人员: " + worker);
            }
            if (step.get("time").getAsString().equals(MesServer.OPEN)) {
                step.addProperty("time", now);
                step.add("users", new JsonArray());
            } else if (!step.get("time").getAsString().equals(now)) {
                throw new MesServer.Failure(400, "工序已完成: " + step.get("id"));
            }
            step.getAsJsonArray("users").add(worker);
            JsonObject wage = new JsonObject();
            wage.addProperty("user", worker);
            wage.addProperty("work", call.id(1));
            wage.addProperty("process", step.get("process").getAsInt());
            wage.addProperty("price", operator.get("price").getAsDouble());
            wage.addProperty("time", now);
            server.state().getAsJsonArray("wages").add(wage);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order", call.id(1));
        return answer;
    }

    /**
     * Adds the processes of an adjustment (open, at their rates) after the last of the order's
     * processes it names in "after", and drops the open ones it names in "remove".
     */
    private static Object addProcess(MesServer server, MesServer.Call call) {
        JsonObject work = need(server, call.id(1));
        JsonObject adjustment = call.body();
        JsonArray steps = work.getAsJsonArray("processes");
        JsonArray remove = adjustment.has("remove") ? adjustment.getAsJsonArray("remove") : new JsonArray();
        for (int i = steps.size() - 1; i >= 0; i--) {
            JsonObject step = steps.get(i).getAsJsonObject();
            if (remove.contains(step.get("process")) && step.get("time").getAsString().equals(MesServer.OPEN)) {
                steps.remove(i);
            }
        }
        int at = steps.size();
        JsonArray after = adjustment.has("after") ? adjustment.getAsJsonArray("after") : new JsonArray();
        for (int i = 0; i < steps.size(); i++) {
            if (after.contains(steps.get(i).getAsJsonObject().get("process"))) {
                at = i + 1;
            }
        }
        int nextId = 0;
        for (JsonElement order : server.state().getAsJsonArray("orders")) {
            for (JsonElement step : order.getAsJsonObject().getAsJsonArray("processes")) {
                nextId = Math.max(nextId, step.getAsJsonObject().get("id").getAsInt());
            }
        }
        JsonArray added = new JsonArray();
        for (JsonElement element : adjustment.getAsJsonArray("processes")) {
            JsonObject rate = element.getAsJsonObject();
            JsonObject step = new JsonObject();
            step.addProperty("id", ++nextId);
            step.addProperty("process", rate.get("process").getAsInt());
            step.addProperty("rate", rate.get("rate").getAsDouble());
            step.addProperty("time", MesServer.OPEN);
            step.add("users", new JsonArray());
            added.add(step);
        }
        JsonArray result = new JsonArray();
        for (int i = 0; i <= steps.size(); i++) {
            if (i == at) {
                result.addAll(added);
            }
            if (i < steps.size()) {
                result.add(steps.get(i));
            }
        }
        for (int i = 0; i < result.size(); i++) {
            result.get(i).getAsJsonObject().addProperty("sort", i + 1);
        }
        work.add("processes", result);
        return "ok";
    }

    /** The worker's wages of the day the query names. */
    private static Object yield(MesServer server, MesServer.Call call) {
        LocalDate day = MesServer.queryDay(call.query("time"));
        JsonArray yields = new JsonArray();
        for (JsonElement element : server.state().getAsJsonArray("wages")) {
            JsonObject wage = element.getAsJsonObject();
            if (wage.get("user").getAsInt() == call.id(1) && day.equals(MesServer.dateOf(wage.get("time")))) {
                yields.add(wage);
            }
        }
        return yields;
    }

    /** What may be done again: the completed processes and the order's materials. */
    private static Object redoable(MesServer server, int id) {
        JsonObject work = need(server, id);
        JsonArray processes = new JsonArray();
        for (JsonElement element : work.getAsJsonArray("processes")) {
            JsonObject step = element.getAsJsonObject();
            if (!step.get("time").getAsString().equals(MesServer.OPEN)) {
                JsonObject redo = new JsonObject();
                redo.addProperty("id", step.get("id").getAsInt());
                redo.addProperty("process", step.get("process").getAsInt());
                processes.add(redo);
            }
        }
        JsonArray materials = new JsonArray();
        JsonArray orderMaterials = work.getAsJsonArray("materials");
        for (int i = 0; i < orderMaterials.size(); i++) {
            JsonObject material = orderMaterials.get(i).getAsJsonObject();
            JsonObject redo = new JsonObject();
            redo.addProperty("id", id * 100 + i + 1);
            for (String field : new String[]{"type", "sku", "rollQuantity", "rollNum", "oddQuantity", "oddHeight", "oddNum"}) {
                redo.add(field, material.get(field));
            }
            double quantity = material.get("rollQuantity").getAsDouble() * material.get("rollNum").getAsInt()
                    + material.get("oddQuantity").getAsDouble() * material.get("oddNum").getAsInt();
            redo.addProperty("quantity", Math.round(quantity * 100) / 100.0);
            materials.add(redo);
        }
        JsonObject answer = new JsonObject();
        answer.add("processes", processes);
        answer.add("materials", materials);
        return answer;
    }

    /**
     * Rework: each chosen process is added again, open, at the rate given; each chosen material is
     * kept as a material to issue again. Both are recorded under the order's "redo".
     */
    private static Object redo(MesServer server, MesServer.Call call) {
        JsonObject work = need(server, call.id(1));
        JsonObject body = call.body();
        JsonArray processes = body.has("processes") ? body.getAsJsonArray("processes") : new JsonArray();
        JsonArray materials = body.has("materials") ? body.getAsJsonArray("materials") : new JsonArray();
        if (processes.size() == 0 && materials.size() == 0) {
            throw new MesServer.Failure(400, "没有返工内容");
        }
        JsonArray adjustment = new JsonArray();
        for (JsonElement element : processes) {
            JsonObject process = element.getAsJsonObject();
            JsonObject rate = new JsonObject();
            rate.add("process", process.get("process"));
            rate.add("rate", process.get("rate"));
            adjustment.add(rate);
        }
        if (adjustment.size() > 0) {
            MesServer.Call add = new MesServer.Call();
            add.path = call.path;
            JsonObject adjust = new JsonObject();
            adjust.add("processes", adjustment);
            add.body = adjust;
            addProcess(server, add);
        }
        if (!work.has("redo")) {
            work.add("redo", new JsonArray());
        }
        JsonObject record = new JsonObject();
        record.addProperty("time", MesServer.now());
        record.add("processes", processes);
        record.add("materials", materials);
        work.getAsJsonArray("redo").add(record);
        JsonObject answer = new JsonObject();
        answer.addProperty("order", call.id(1));
        return answer;
    }
}
