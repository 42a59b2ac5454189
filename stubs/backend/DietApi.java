package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Diet: the day's meals (ids "d{day}" and "m{day}_{meal}"), foods from data/foods.csv (columns id,
 * name, kind, calorie per 100 g, protein, fat, carb, unit, unitType, unitGram, star), search,
 * detail, units, recommendations and meal check-ins.
 */
final class DietApi {

    static final String[] MEALS = {"早餐", "午餐", "晚餐", "加餐"};
    private static final double[] MEAL_SHARE = {0.3, 0.4, 0.25, 0.05};
    private static final int[][] MEAL_KINDS = {{1, 5, 4}, {1, 2, 3}, {2, 3, 1}, {4}};
    static final String[] KINDS = {"", "主食", "肉蛋", "蔬菜", "水果", "奶豆坚果"};
    /** Relative energy share of each kind within a meal. */
    private static final double[] KIND_SHARE = {0, 0.45, 0.35, 0.1, 0.15, 0.2};
    private static final String[] METHODS = {"推荐", "低卡", "高蛋白"};

    private DietApi() {
    }

    static void register(BackendServer s) {
        s.route("GET", "meals", c -> {
            Account a = c.me;
            int day = today(), target = shouldEat(a);
            JsonArray meals = new JsonArray();
            int eaten = 0;
            for (int i = 0; i < MEALS.length; i++) {
                JsonObject rec = a.dietCheckins.get(day + "_" + i);
                JsonArray menu = new JsonArray(), foods = new JsonArray();
                int mealKcal = (int) (target * MEAL_SHARE[i]), mealEaten = 0;
                for (int kind : MEAL_KINDS[i]) {
                    String[] f = suggest(s, kind, day + i);
                    menu.add(obj("name", KINDS[kind], "weight", String.valueOf(grams(f, kcal(target, i, kind))),
                            "unit", "克", "icon", c.url("media/kind_" + kind + ".png"), "type", kind));
                }
                if (rec != null) {
                    for (JsonElement e : arr(rec, "foods")) {
                        JsonObject food = e.getAsJsonObject();
                        mealEaten += (int) dbl(food, "calorie", 0);
                        foods.add(obj("_id", str(food, "_id"), "foodId", str(food, "foodId"), "name", str(food, "name"),
                                "weight", (int) dbl(food, "calorie", 0) + "大卡", "unit", num(food, "unit", 1)));
                    }
                }
                eaten += mealEaten;
                meals.add(obj("_id", "m" + day + "_" + i, "name", MEALS[i], "shouldEaten", (float) mealKcal, "eaten", (float) mealEaten,
                        "detail", "建议摄入" + mealKcal + "大卡", "checkinId", rec == null ? null : str(rec, "_id"), "menu", menu, "foods", foods));
            }
            return obj("_id", "d" + day, "type", a.profile == null ? 0 : 1, "shouldEaten", (float) target, "eaten", (float) eaten, "meals", meals);
        });

        s.route("GET", "meals/menu", c -> {
            int day = today(), target = shouldEat(c.me);
            JsonArray list = new JsonArray();
            for (int i = 0; i < MEALS.length; i++) {
                JsonArray nutrition = new JsonArray();
                for (int kind : MEAL_KINDS[i]) {
                    int kcal = kcal(target, i, kind);
                    String[] f = suggest(s, kind, day + i);
                    JsonArray same = new JsonArray();
                    for (String[] other : ofKind(s, kind)) {
                        if (other != f && same.size() < 3) same.add(obj("name", other[1], "weight", grams(other, kcal) + "克"));
                    }
                    nutrition.add(obj("name", KINDS[kind], "icon", c.url("media/kind_" + kind + ".png"),
                            "suggest", obj("name", f[1], "weight", f[1] + " " + grams(f, kcal) + "克", "type", KINDS[kind], "info", "约" + kcal + "大卡"),
                            "foods", same));
                }
                list.add(obj("name", MEALS[i], "nutrition", nutrition));
            }
            return list;
        });

        s.route("GET", "meals/foods", c -> {
            String name = c.q.get("name");
            JsonArray list = new JsonArray();
            if (empty(name)) return list;
            for (String[] f : s.foods) {
                if (f[1].contains(name.trim())) list.add(obj("_id", f[0], "name", f[1], "detail", f[3] + "大卡/100克"));
            }
            return list;
        });

        s.route("GET", "meals/foods/{id}", c -> {
            String[] f = s.food(c.p.get("id"));
            if (f == null) throw fail(NOT_FOUND, "没有这种食物");
            JsonArray nutrition = new JsonArray();
            nutrition.add(obj("name", "蛋白质", "value", f[4] + "克"));
            nutrition.add(obj("name", "脂肪", "value", f[5] + "克"));
            nutrition.add(obj("name", "碳水化合物", "value", f[6] + "克"));
            JsonArray units = new JsonArray();
            units.add(obj("name", "克", "type", 1, "gram", 1, "rulerType", 0));
            units.add(obj("name", f[7], "type", Integer.parseInt(f[8]), "gram", Integer.parseInt(f[9]), "rulerType", 1));
            return obj("_id", f[0], "name", f[1], "calorie", Float.parseFloat(f[3]), "nutrition", nutrition, "units", units);
        });

        s.route("GET", "meals/unit/{type}", c -> {
            String type = c.p.get("type");
            JsonArray types = new JsonArray();
            if (type.equals("1")) {
                types.add(obj("name", "克", "img", c.url("media/unit_gram.png"), "descriptions", "按重量记录，拿不准时可用手掌估计：一掌心肉约50克"));
            } else if (type.equals("2") || type.equals("3")) {
                types.add(obj("name", "一份", "img", c.url("media/unit_portion.png"), "descriptions", "一份约一个拳头大小，米饭约100克"));
                types.add(obj("name", "一个", "img", c.url("media/unit_piece.png"), "descriptions", "中等大小的一个，如一个鸡蛋约50克"));
            } else {
                throw fail(NOT_FOUND, "没有这种单位");
            }
            return obj("title", "食物份量说明", "types", types);
        });

        s.route("GET", "meals/foods/meal/{mealId}/kind/{kind}", c -> {
            int[] meal = meal(c.p.get("mealId"));
            int kind = kind(c.intP("kind"));
            int kcal = kcal(shouldEat(c.me), meal[1], kind);
            JsonArray list = new JsonArray();
            for (int method = 0; method < METHODS.length; method++) {
                list.add(obj("name", METHODS[method], "type", method, "desc", KINDS[kind] + "建议摄入约" + kcal + "大卡",
                        "foods", recommend(s, c, kind, method, 0)));
            }
            return list;
        });

        s.route("GET", "meals/foods/meal/{mealId}/kind/{kind}/method/{method}", c -> {
            meal(c.p.get("mealId"));
            int method = c.intP("method");
            if (method < 0 || method >= METHODS.length) throw fail(BAD_REQUEST, "推荐方式错误");
            return recommend(s, c, kind(c.intP("kind")), method, ++c.me.refreshes);
        });

        s.route("POST", "meals/{id}/meal/{mealId}/checkin", c -> checkIn(s, c, false));
        s.route("PUT", "meals/{id}/meal/{mealId}/checkin", c -> checkIn(s, c, true));

        s.route("GET", "meals/{id}/meal/{mealId}/checkin/{checkinId}", c -> {
            int[] meal = meal(c.p.get("mealId"));
            JsonObject rec = c.me.dietCheckins.get(meal[0] + "_" + meal[1]);
            if (rec == null || !c.p.get("checkinId").equals(str(rec, "_id"))) throw fail(NOT_FOUND, "没有这条饮食记录");
            return rec.deepCopy();
        });
    }

    private static JsonObject checkIn(BackendServer s, Call c, boolean replace) {
        int[] meal = meal(c.p.get("mealId"));
        if (!c.p.get("id").equals("d" + meal[0])) throw fail(NOT_FOUND, "饮食记录与餐次不符");
        Account a = c.me;
        String key = meal[0] + "_" + meal[1];
        JsonObject previous = a.dietCheckins.get(key);
        if (replace && previous == null) throw fail(NOT_FOUND, "这一餐还没有记录");
        JsonObject body = c.body();
        String id = previous != null ? str(previous, "_id") : s.newId("k");
        JsonArray foods = new JsonArray();
        int total = 0;
        for (JsonElement e : arr(body, "foods")) {
            JsonObject item = e.getAsJsonObject();
            String[] f = s.food(String.valueOf(str(item, "_id")));
            if (f == null) throw fail(NOT_FOUND, "没有这种食物");
            float weight = (float) dbl(item, "weight", 0);
            int unit = num(item, "unit", 1);
            if (weight <= 0) throw fail(BAD_REQUEST, "食物重量错误");
            float grams = unit == 1 ? weight : unit == Integer.parseInt(f[8]) ? weight * Integer.parseInt(f[9]) : weight * 100;
            float calorie = dbl(item, "calorie", 0) > 0 ? (float) dbl(item, "calorie", 0) : grams * Float.parseFloat(f[3]) / 100;
            total += (int) calorie;
            foods.add(obj("_id", f[0], "foodId", id + "-" + foods.size(), "name", f[1], "weight", weight,
                    "weightStr", str(item, "weightStr") != null ? str(item, "weightStr") : Math.round(grams) + "克", "unit", unit,
                    "weightInt", Math.round(grams), "calorie", calorie));
        }
        if (foods.size() == 0) throw fail(BAD_REQUEST, "请至少添加一种食物");
        JsonObject rec = obj("_id", id, "image", str(body, "image"), "foods", foods, "shared", arr(body, "shared"));
        a.dietCheckins.put(key, rec);
        JsonObject share = TrainingApi.share(s, c, "我记录了" + MEALS[meal[1]], "共" + total + "大卡");
        JsonArray feedFoods = new JsonArray();
        for (JsonElement e : foods) {
            JsonObject f = e.getAsJsonObject();
            feedFoods.add(obj("name", str(f, "name"), "count", str(f, "weightStr"), "calorie", (float) dbl(f, "calorie", 0)));
        }
        TrainingApi.feed(s, a, obj("type", 1, "name", MEALS[meal[1]], "meal", MEALS[meal[1]], "url", str(share, "url"),
                "icon", c.url("media/food_icon.png"), "image", str(body, "image"), "foods", feedFoods, "calorie", (float) total, "share", share));
        JsonObject reply = share.deepCopy();
        reply.addProperty("_id", id); // the check-in's id, which the record screen sends back to change this meal
        return reply;
    }

    /** Food of the weekly plan card (PlanData.Plan.food). */
    static JsonObject planFood(BackendServer s, Account a, int day, int today) {
        int checked = 0;
        for (int i = 0; i < 3; i++) {
            if (a.dietCheckins.containsKey(day + "_" + i)) checked++;
        }
        int status = checked == 0 ? 0 : checked < 3 ? 1 : 2;
        return obj("name", "今日饮食", "status", status, "btnTitle", day > today ? "未开始" : status == 2 ? "查看饮食" : "记录饮食",
                "btnDisabled", day > today, "btnAction", "lean://meal?date=" + day, "trainId", TrainingApi.dayPlanId(a, day),
                "detail", "建议摄入" + shouldEat(a) + "大卡，已记录" + eaten(a, day) + "大卡");
    }

    static int eaten(Account a, int day) {
        int total = 0;
        for (int i = 0; i < MEALS.length; i++) {
            for (JsonElement e : arr(a.dietCheckins.get(day + "_" + i), "foods")) total += (int) dbl(e.getAsJsonObject(), "calorie", 0);
        }
        return total;
    }

    /** GetDateContent.menu of one day. */
    static JsonObject dateMenu(BackendServer s, Account a, int day) {
        JsonArray meals = new JsonArray();
        int checked = 0;
        for (int i = 0; i < MEALS.length; i++) {
            JsonObject rec = a.dietCheckins.get(day + "_" + i);
            JsonArray foods = new JsonArray();
            if (rec != null) checked++;
            int kcal = 0;
            for (JsonElement e : arr(rec, "foods")) {
                JsonObject f = e.getAsJsonObject();
                foods.add(obj("name", str(f, "name"), "weight", num(f, "weightInt", 0) + "g"));
                kcal += (int) dbl(f, "calorie", 0);
            }
            meals.add(obj("name", MEALS[i] + (rec == null ? "" : kcal + "大卡"), "foods", foods));
        }
        return obj("name", "第" + (day - a.planStart + 1) + "天饮食", "progress", checked * 100 / MEALS.length, "meal", meals);
    }

    /** Daily energy target from the profile (Mifflin-St Jeor, light activity, goal adjusted). */
    static int shouldEat(Account a) {
        if (a.profile == null) return 1800;
        double w = num(a.profile, "weight", 60), h = dbl(a.profile, "height", 165);
        int year = num(a.basic, "birthYear", num(a.basic, "year", LocalDate.now().getYear() - 25));
        int age = Math.max(12, Math.min(80, LocalDate.now().getYear() - year));
        double bmr = 10 * w + 6.25 * h - 5 * age + (num(a.user, "gender", 0) == 1 ? -161 : 5);
        int target = num(a.profile, "target", 0);
        double kcal = bmr * 1.375 + (target == 0 ? -400 : target == 2 ? 300 : 0);
        return (int) Math.max(1200, Math.round(kcal / 10) * 10);
    }

    /** Energy of one kind within one meal. */
    private static int kcal(int target, int meal, int kind) {
        double total = 0, share = 0;
        for (int k : MEAL_KINDS[meal]) {
            total += KIND_SHARE[k];
            if (k == kind) share = KIND_SHARE[k];
        }
        return (int) (target * MEAL_SHARE[meal] * (share == 0 ? 1 / total * KIND_SHARE[kind] : share / total));
    }

    private static int[] meal(String mealId) {
        if (mealId == null || !mealId.matches("m\\d+_[0-3]")) throw fail(NOT_FOUND, "没有这一餐");
        String[] parts = mealId.substring(1).split("_");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static int kind(int kind) {
        if (kind < 1 || kind >= KINDS.length) throw fail(BAD_REQUEST, "食物种类错误");
        return kind;
    }

    private static List<String[]> ofKind(BackendServer s, int kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] f : s.foods) {
            if (Integer.parseInt(f[2]) == kind) list.add(f);
        }
        return list;
    }

    private static String[] suggest(BackendServer s, int kind, int seed) {
        List<String[]> list = ofKind(s, kind);
        return list.get(Math.floorMod(seed, list.size()));
    }

    private static int grams(String[] food, int kcal) {
        return Math.max(10, Math.round(kcal * 100 / Float.parseFloat(food[3]) / 10) * 10);
    }

    /** Four foods of a kind in the method's order (0 star, 1 lowest energy, 2 most protein); round shifts the set. */
    private static JsonArray recommend(BackendServer s, Call c, int kind, int method, int round) {
        List<String[]> list = ofKind(s, kind);
        Comparator<String[]> order = method == 1 ? Comparator.comparingDouble(f -> Double.parseDouble(f[3]))
                : method == 2 ? Comparator.comparingDouble(f -> -Double.parseDouble(f[4])) : Comparator.comparingInt(f -> -f[10].length());
        list.sort(order);
        JsonArray foods = new JsonArray();
        for (int i = 0; i < Math.min(4, list.size()); i++) {
            String[] f = list.get((i + round * 2) % list.size());
            foods.add(obj("_id", f[0], "name", f[1], "unit", "1" + f[7] + "约" + f[9] + "克", "star", c.url("media/star_" + f[10].length() + ".png")));
        }
        return foods;
    }
}
