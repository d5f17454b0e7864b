/*
 * The MES server replacement's kanban figures, computed from its orders and wages: pushed,
 * completed, due and shipped orders over the last and the next seven days, the day's orders and
 * each worker's completed processes of the day.
 */
package mesreplacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.function.Function;

/**
 * Each request rescans server.state(): count walks every order once per predicate and day, and the
 * date helpers read order fields through MesServer.dateOf. An order is completed only when every
 * process time yields a date, and then on the latest of them. The summary keys seven days from a
 * start day through MesServer.day; its capacity is the orders completed after the day a week ago,
 * over seven, rounded to one decimal, so 10 orders give 1.4 for each of the next days. The today
 * list names the first process still marked MesServer.OPEN, and worker counts are today's wages
 * per worker id, sent as text.
 */
class Kanban {

    static void register(MesServer server) {
        server.route("GET", "/kanban/summary", false, call -> summary(server));
        server.route("GET", "/kanban/order", false, call -> today(server));
        server.route("GET", "/kanban/worker", false, call -> workers(server));
    }

    /**
     * data1: pushed and completed orders of each of the last 7 days; data2: orders due that day,
     * not shipped and shipped; data3: pushed and shipped; data4: for each of the next 7 days the
     * last week's average of completed orders a day and the orders due then and not shipped.
     */
    private static Object summary(MesServer server) {
        LocalDate today = LocalDate.now();
        JsonObject answer = new JsonObject();
        answer.add("data1", days(today.minusDays(6), day -> pair(count(server, o -> day.equals(pushed(o))),
                count(server, o -> day.equals(completed(o))))));
        answer.add("data2", days(today.minusDays(6), day -> pair(count(server, o -> day.equals(due(o)) && shipped(o) == null),
                count(server, o -> day.equals(due(o)) && shipped(o) != null))));
        answer.add("data3", days(today.minusDays(6), day -> pair(count(server, o -> day.equals(pushed(o))),
                count(server, o -> day.equals(shipped(o))))));
        int lastWeek = count(server, o -> completed(o) != null && completed(o).isAfter(today.minusDays(7)));
        double capacity = Math.round(lastWeek * 10 / 7.0) / 10.0;
        answer.add("data4", days(today.plusDays(1), day -> pair(capacity,
                count(server, o -> day.equals(due(o)) && shipped(o) == null))));
        return answer;
    }

    /** The orders due today, with the process each stands at. */
    private static Object today(MesServer server) {
        LocalDate today = LocalDate.now();
        JsonArray orders = new JsonArray();
        int finish = 0;
        for (JsonElement element : server.state().getAsJsonArray("orders")) {
            JsonObject work = element.getAsJsonObject();
            JsonObject order = work.getAsJsonObject("order");
            if (!today.equals(due(work))) {
                continue;
            }
            if (shipped(work) != null) {
                finish++;
            }
            JsonObject row = new JsonObject();
            row.add("customer", order.get("customer"));
            row.add("part", order.get("part"));
            row.addProperty("process", current(server, work));
            row.add("state", order.get("state"));
            row.add("sendDate", order.get("sendDate"));
            orders.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("finish", finish);
        answer.addProperty("unfinish", orders.size() - finish);
        answer.add("orders", orders);
        return answer;
    }

    /** Each worker with the number of processes completed today. */
    private static Object workers(MesServer server) {
        LocalDate today = LocalDate.now();
        JsonArray rows = new JsonArray();
        for (JsonElement element : server.state().getAsJsonArray("workers")) {
            JsonObject worker = element.getAsJsonObject();
            int count = 0;
            for (JsonElement wage : server.state().getAsJsonArray("wages")) {
                if (wage.getAsJsonObject().get("user").equals(worker.get("id"))
                        && today.equals(MesServer.dateOf(wage.getAsJsonObject().get("time")))) {
                    count++;
                }
            }
            JsonObject row = new JsonObject();
            row.add("name", worker.get("name"));
            row.addProperty("count", String.valueOf(count));
            rows.add(row);
        }
        return rows;
    }

    private static String current(MesServer server, JsonObject work) {
        for (JsonElement element : work.getAsJsonArray("processes")) {
            JsonObject step = element.getAsJsonObject();
            if (step.get("time").getAsString().equals(MesServer.OPEN)) {
                JsonObject process = MesServer.find(server.state().getAsJsonObject("basicData").getAsJsonArray("process.json"),
                        "id", step.get("process").getAsInt());
                return process == null ? String.valueOf(step.get("process")) : process.get("name").getAsString();
            }
        }
        return "已完成";
    }

    private static JsonObject days(LocalDate first, Function<LocalDate, JsonArray> value) {
        JsonObject days = new JsonObject();
        for (int i = 0; i < 7; i++) {
            days.add(MesServer.day(first.plusDays(i)), value.apply(first.plusDays(i)));
        }
        return days;
    }

    private static JsonArray pair(double first, double second) {
        JsonArray pair = new JsonArray();
        pair.add(first);
        pair.add(second);
        return pair;
    }

    private static int count(MesServer server, java.util.function.Predicate<JsonObject> test) {
        int count = 0;
        for (JsonElement order : server.state().getAsJsonArray("orders")) {
            if (test.test(order.getAsJsonObject())) {
                count++;
            }
        }
        return count;
    }

    private static LocalDate pushed(JsonObject work) {
        return MesServer.dateOf(work.getAsJsonObject("order").get("pushDate"));
    }

    private static LocalDate due(JsonObject work) {
        return MesServer.dateOf(work.getAsJsonObject("order").get("sendDate"));
    }

    private static LocalDate shipped(JsonObject work) {
        return MesServer.dateOf(work.getAsJsonObject("order").get("shipDate"));
    }

    /** The day the order's last process was completed, or null while one is open. */
    private static LocalDate completed(JsonObject work) {
        LocalDate last = null;
        for (JsonElement step : work.getAsJsonArray("processes")) {
            LocalDate done = MesServer.dateOf(step.getAsJsonObject().get("time"));
            if (done == null) {
                return null;
            }
            last = last == null || done.isAfter(last) ? done : last;
        }
        return last;
    }
}
