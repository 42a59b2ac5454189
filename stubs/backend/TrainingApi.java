package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Training: guide answers, the profile, week plans built per day from the profile and the action
 * catalogue, exams, check-ins, the data centre and the activity feed. Dates on these paths are day
 * counts since the epoch; durations are milliseconds.
 */
final class TrainingApi {

    static final int PLAN_DAYS = 28, EXAM_ROUNDS = 3, TYPE_TRAIN = 4, TYPE_EXTRA = 5, TYPE_EXAM = 6, TYPE_REST = 7;
    static final int[] WEEK_DAYS = {3, 4, 5};
    /** Rest days within a week (day offset % 7) for 3, 4 and 5 training days. */
    private static final int[][] REST = {{1, 3, 5, 6}, {2, 4, 6}, {2, 5}};
    static final String[] TARGETS = {"减脂", "塑形", "增肌", "保持健康"};
    static final String[] INTENSITY = {"低", "中", "高"};
    static final String[] POSITIONS = {"全身", "胸臂", "腹部", "腿部", "臀部"};

    private TrainingApi() {
    }

    static void register(BackendServer s) {
        s.route("GET", "train/actions", c -> {
            plan(c.me);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.actions) list.add(publicAction(c, e.getAsJsonObject()));
            return obj("actionHash", md5(s.actions.toString().getBytes(StandardCharsets.UTF_8)), "actions", list);
        });

        s.route("POST", "train/profiles", c -> {
            JsonObject body = c.body();
            if (dbl(body, "height", 0) <= 0 || num(body, "weight", 0) <= 0) throw fail(BAD_REQUEST, "身高体重不能为空");
            Account a = c.me;
            a.profile = body.deepCopy();
            a.intensity = Math.max(0, Math.min(2, num(body, "intensity", 1)));
            a.planStart = today();
            a.restTurnedToTrain.clear();
            a.examRounds.clear();
            a.examDone = bool(body, "skipExam");
            double h = dbl(body, "height", 170) / 100;
            int minutes = (int) Math.ceil(targetTime(s, a, a.planStart + 1) / 60000.0);
            return obj("bmi", Math.round(num(body, "weight", 60) / (h * h) * 10) / 10.0, "target", TARGETS[clamp(num(body, "target", 0), TARGETS.length)],
                    "intensity", INTENSITY[a.intensity], "allCount", PLAN_DAYS, "weekCount", PLAN_DAYS / 7,
                    "weekDays", WEEK_DAYS[a.weekDays], "dayMinutes", minutes, "positions", positionNames(a), "skipExam", a.examDone);
        });

        s.route("GET", "train/profiles", c -> {
            JsonObject p = plan(c.me);
            JsonArray sections = new JsonArray();
            sections.add(section("性别", num(c.me.user, "gender", 0) == 1 ? "女" : "男", "出生年份", num(c.me.basic, "birthYear", 0) + "年", "身高", (int) dbl(p, "height", 0) + "厘米",
                    "体重", num(p, "weight", 0) + "公斤", "运动经历", num(p, "history", 0) + "年"));
            sections.add(section("健身目标", TARGETS[clamp(num(p, "target", 0), TARGETS.length)], "训练强度", INTENSITY[c.me.intensity],
                    "每周训练", WEEK_DAYS[c.me.weekDays] + "天", "体能测试", bool(p, "skipExam") ? "跳过" : c.me.examDone ? "已完成" : "未完成"));
            sections.add(section("重点部位", String.join("、", positionNames(c.me)), "伤病情况", arr(p, "injuries").size() == 0 ? "无" : arr(p, "injuries").size() + "项",
                    "不良习惯", arr(p, "badHabits").size() == 0 ? "无" : arr(p, "badHabits").size() + "项"));
            return sections;
        });

        s.route("GET", "train/info", c -> {
            plan(c.me);
            JsonArray list = new JsonArray();
            list.add(obj("name", "训练强度", "options", one(option("强度", c.me.intensity, new int[]{0, 1, 2},
                    "低", "动作少、组数少，适合刚开始运动", "中", "标准训练量", "高", "更多动作和组数，适合有基础的人"))));
            list.add(obj("name", "训练频率", "options", one(option("每周训练天数", c.me.weekDays, WEEK_DAYS,
                    "3天", "隔天训练，恢复充分", "4天", "均衡安排", "5天", "进度更快"))));
            list.add(obj("name", "opt", "options", one(option("canResetPlan", 1, new int[]{0, 1}, "", "", "", ""))));
            return list;
        });

        s.route("PUT", "train/info", c -> {
            plan(c.me);
            JsonElement body = c.json();
            if (!body.isJsonArray() || body.getAsJsonArray().size() != 3) throw fail(BAD_REQUEST, "修改项数量不符");
            JsonArray values = body.getAsJsonArray();
            c.me.intensity = clamp(values.get(0).getAsInt(), 3);
            c.me.weekDays = clamp(values.get(1).getAsInt(), WEEK_DAYS.length);
            return new JsonObject();
        });

        s.route("GET", "train/weekPlans", c -> {
            Account a = c.me;
            plan(a);
            int date = c.intQ("date"), start = Math.max(c.intQ("startDate"), date - 6);
            if (start > date) throw fail(BAD_REQUEST, "日期范围错误");
            // A client whose day count runs one behind the server's (time zone) still gets its first day.
            if (date == a.planStart - 1 && a.trainCheckins.isEmpty()) a.planStart = date;
            JsonArray plans = new JsonArray();
            for (int day = Math.max(start, a.planStart); day <= date; day++) {
                JsonObject train = dayPlan(s, a, day, date);
                JsonObject food = DietApi.planFood(s, a, day, date);
                boolean trained = bool(train, "finish") || num(train, "type", 0) == TYPE_REST;
                plans.add(obj("food", food, "train", train, "status", trained && num(food, "status", 0) == 2 ? 1 : 0, "date", day));
            }
            JsonObject total = totals(a);
            total.addProperty("allCount", PLAN_DAYS);
            total.addProperty("dayIndex", date - a.planStart + 1);
            return obj("title", TARGETS[clamp(num(a.profile, "target", 0), TARGETS.length)] + "计划 · 第" + ((date - a.planStart) / 7 + 1) + "周",
                    "cost", total, "plans", plans);
        });

        s.route("GET", "train/plans", c -> {
            Account a = c.me;
            plan(a);
            JsonArray stages = new JsonArray();
            for (int week = 0; week < PLAN_DAYS / 7; week++) {
                JsonArray trains = new JsonArray();
                for (int day = a.planStart + week * 7; day < a.planStart + week * 7 + 7; day++) {
                    if (type(a, day) == TYPE_REST) continue;
                    LocalDate d = LocalDate.ofEpochDay(day);
                    trains.add(obj("name", dayName(a, day), "minute", (int) Math.ceil(targetTime(s, a, day) / 60000.0),
                            "date", d.getMonthValue() + "月" + d.getDayOfMonth() + "日", "validateTrain", a.trainCheckins.containsKey(day)));
                }
                stages.add(obj("title", "第" + (week + 1) + "周", "description", week == 0 ? "适应期：掌握动作" : "提升期：每周增加训练量",
                        "imageUrl", c.url("media/stage" + (week + 1) + ".png"), "trains", trains));
            }
            return obj("plans", stages);
        });

        // Turns a rest day into a training day ("train on a rest day").
        s.route("DELETE", "train/dayPlans/{id}", c -> {
            int day = dayOf(c.me, c.p.get("id"));
            if (type(c.me, day) != TYPE_REST) throw fail(BAD_REQUEST, "这一天不是休息日");
            c.me.restTurnedToTrain.add(day);
            return new JsonObject();
        });

        s.route("GET", "train/exams", c -> {
            String id = c.q.get("dayPlanId");
            if (empty(id)) throw fail(BAD_REQUEST, "缺少参数 dayPlanId");
            int day = dayOf(c.me, id);
            if (type(c.me, day) != TYPE_EXAM) throw fail(EXAM_UNAVAILABLE, "今天没有体能测试");
            if (c.me.examDone) throw fail(EXAM_UNAVAILABLE, "体能测试已经完成");
            return obj("index", c.me.examRounds.size(), "dayPlanId", id, "exam", examRound(s, c.me.examRounds.size()), "finished", false);
        });

        s.route("POST", "train/exams", c -> {
            JsonObject body = c.body();
            String id = need(body, "dayPlanId");
            Account a = c.me;
            int day = dayOf(a, id);
            if (type(a, day) != TYPE_EXAM || a.examDone) throw fail(EXAM_UNAVAILABLE, "体能测试已经完成");
            if (num(body, "index", -1) != a.examRounds.size()) throw fail(EXAM_UNAVAILABLE, "测试轮次不符，请重新开始测试");
            JsonArray results = arr(body, "exam");
            int counted = 0;
            for (JsonElement e : results) counted += num(e.getAsJsonObject(), "count", 0);
            if (counted <= 0) throw fail(EXAM_UNAVAILABLE, "没有记录到测试成绩，请告诉我们遇到了什么问题");
            JsonArray stored = new JsonArray();
            for (JsonElement e : results) {
                JsonObject r = e.getAsJsonObject();
                stored.add(obj("action", str(r, "action"), "count", num(r, "count", 0), "feedback", num(r, "feedback", 0)));
            }
            a.examRounds.add(stored);
            int next = a.examRounds.size();
            if (next >= EXAM_ROUNDS) {
                a.examDone = true;
                return obj("index", -1, "dayPlanId", id, "exam", new JsonArray(), "finished", true);
            }
            return obj("index", next, "dayPlanId", id, "exam", examRound(s, next), "finished", false);
        });

        s.route("POST", "train/checkin", c -> {
            JsonObject body = c.body();
            JsonObject dp = body.has("dayPlan") && body.get("dayPlan").isJsonObject() ? body.getAsJsonObject("dayPlan") : null;
            if (dp == null) throw fail(BAD_REQUEST, "缺少参数 dayPlan");
            Account a = c.me;
            int day = dayOf(a, need(dp, "_id"));
            if (type(a, day) == TYPE_REST) throw fail(BAD_REQUEST, "休息日无需打卡");
            long time = 0;
            JsonObject logs = new JsonObject();
            for (String part : new String[]{"warmUp", "train", "stretch"}) {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(dp, part)) {
                    JsonObject log = e.getAsJsonObject();
                    JsonObject action = s.action(String.valueOf(str(log, "action")));
                    double length = dbl(log, "length", 0) > 0 ? dbl(log, "length", 0) : dbl(action, "length", 2000);
                    time += (long) (num(log, "count", 0) * length) + num(log, "breakTime", 0) * 1000L;
                    list.add(obj("action", str(log, "action"), "name", action == null ? "动作" : str(action, "name"),
                            "count", num(log, "count", 0), "finish", bool(log, "finish")));
                }
                logs.add(part, list);
            }
            JsonObject previous = a.trainCheckins.get(day);
            String id = previous != null ? str(previous, "_id") : s.newId("c");
            if (time <= 0 && str(dp, "startTime") != null) {
                try {
                    time = Math.max(0, System.currentTimeMillis() - new java.text.SimpleDateFormat(DATE_FORMAT).parse(str(dp, "startTime")).getTime());
                } catch (java.text.ParseException ignored) {
                    // no usable start time: only the logs count
                }
            }
            int fat = (int) (time / 60000.0 * (6 + 2 * a.intensity));
            JsonObject rec = previous != null ? previous : obj("_id", id, "date", day, "time", 0L, "fat", 0, "logs", logs);
            rec.addProperty("time", rec.get("time").getAsLong() + time);
            rec.addProperty("fat", num(rec, "fat", 0) + fat);
            rec.addProperty("feedback", num(dp, "feedback", 0));
            rec.addProperty("startTime", str(dp, "startTime"));
            if (previous != null) rec.addProperty("extra", true);
            a.trainCheckins.put(day, rec);
            long minutes = Math.max(1, Math.round(rec.get("time").getAsLong() / 60000.0));
            JsonObject share = share(s, c, "我完成了" + dayName(a, day), "用时" + minutes + "分钟，燃脂" + num(rec, "fat", 0) + "大卡");
            feed(s, a, obj("type", 0, "name", dayName(a, day), "url", str(share, "url"), "icon", c.url("media/train_icon.png"),
                    "content", str(body, "content"), "image", str(body, "url"), "calorie", fat, "feedback", num(dp, "feedback", 0),
                    "share", share, "minute", String.valueOf(minutes)));
            return share;
        });

        s.route("GET", "train/checkin", c -> {
            String id = c.q.get("_id");
            if (empty(id)) throw fail(BAD_REQUEST, "缺少参数 _id");
            int day = dayOf(c.me, id), seconds = c.intQ("trainTime");
            boolean done = c.me.trainCheckins.containsKey(day);
            return obj("name", dayName(c.me, day), "time", (int) Math.ceil(seconds / 60.0) + " Min", "btnTitle", done ? "再次打卡" : "打卡",
                    "alert", seconds < 60 ? "训练时间不足1分钟" : "", "feedback", c.q.containsKey("feedback") ? c.intQ("feedback") : null);
        });

        s.route("GET", "train/data", c -> {
            Account a = c.me;
            int today = today(), cmonth = LocalDate.ofEpochDay(today).getMonthValue() - 1;
            JsonArray months = new JsonArray();
            if (a.profile != null) {
                LocalDate first = LocalDate.ofEpochDay(Math.min(a.planStart, a.trainCheckins.keySet().stream().min(Integer::compare).orElse(a.planStart)));
                LocalDate now = LocalDate.ofEpochDay(today);
                int count = (now.getYear() - first.getYear()) * 12 + now.getMonthValue() - first.getMonthValue();
                for (int i = 0; i <= count; i++) months.add(first.getMonthValue() - 1 + i);
            } else {
                months.add(cmonth);
            }
            JsonObject total = totals(a);
            return obj("cost", total, "cmonth", cmonth, "month", months, "data", monthRows(s, c, a, cmonth));
        });

        s.route("GET", "train/data/{month}", c -> monthRows(s, c, c.me, c.intP("month")));

        s.route("GET", "train/{id}/data/date/{date}", c -> {
            Account a = c.me;
            int day = c.intP("date");
            plan(a);
            if (!dayPlanId(a, day).equals(c.p.get("id"))) throw fail(NOT_FOUND, "没有这一天的训练");
            JsonObject rec = a.trainCheckins.get(day);
            JsonArray logs = new JsonArray();
            int finished = 0;
            if (rec != null) {
                for (String part : new String[]{"warmUp", "train", "stretch"}) {
                    for (JsonElement e : arr(rec.getAsJsonObject("logs"), part)) {
                        JsonObject log = e.getAsJsonObject();
                        logs.add(obj("name", str(log, "name"), "count", num(log, "count", 0), "finish", bool(log, "finish")));
                        if (bool(log, "finish")) finished++;
                    }
                }
            } else {
                for (JsonElement e : plannedLogs(s, a, day)) {
                    JsonObject action = s.action(str(e.getAsJsonObject(), "action"));
                    logs.add(obj("name", str(action, "name"), "count", 0, "finish", false));
                }
            }
            int progress = rec == null ? 0 : logs.size() == 0 ? 100 : finished * 100 / logs.size();
            return obj("menu", DietApi.dateMenu(s, a, day), "train", obj("name", dayName(a, day), "progress", progress, "actionLogs", logs));
        });

        s.route("GET", "center/{userId}", c -> {
            Account a = s.account(c.p.get("userId"));
            long since = seq(c.q.get("sinceId")), max = seq(c.q.get("maxId"));
            JsonArray page = new JsonArray();
            for (int i = a.feed.size() - 1; i >= 0 && page.size() < 10; i--) {
                JsonObject item = a.feed.get(i);
                long n = seq(str(item, "_id"));
                if ((since < 0 || n > since) && (max < 0 || n < max)) page.add(item.deepCopy());
            }
            JsonObject total = totals(a);
            String portrait = str(a.user, "portrait");
            return obj("name", str(a.user, "name"), "time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(a.created)),
                    "minutes", String.valueOf(num(total, "time", 0) / 60000), "day", (int) ((System.currentTimeMillis() - a.created) / 86400000L) + 1,
                    "portrait", portrait, "smallPortrait", portrait, "fat", (float) num(total, "fat", 0), "checkin", page);
        });
    }

    // ---- plan model ----

    static JsonObject plan(Account a) {
        if (a.profile == null) throw fail(NO_TRAIN, "还没有训练方案，请先完成引导");
        return a.profile;
    }

    static String dayPlanId(Account a, int day) {
        return a.id + "-" + day;
    }

    /** The day of one of the caller's own day plans. */
    static int dayOf(Account a, String dayPlanId) {
        plan(a);
        String prefix = a.id + "-";
        if (dayPlanId == null || !dayPlanId.startsWith(prefix)) throw fail(NOT_FOUND, "没有这个训练日");
        int day = toInt(dayPlanId.substring(prefix.length()), "dayPlanId");
        if (day < a.planStart) throw fail(NOT_FOUND, "没有这个训练日");
        return day;
    }

    static int type(Account a, int day) {
        int offset = day - a.planStart;
        if (offset == 0 && !bool(a.profile, "skipExam")) return TYPE_EXAM;
        for (int r : REST[a.weekDays]) {
            if (offset % 7 == r && !a.restTurnedToTrain.contains(day)) return TYPE_REST;
        }
        return TYPE_TRAIN;
    }

    static String dayName(Account a, int day) {
        int t = type(a, day), offset = day - a.planStart;
        if (t == TYPE_EXAM) return "第1天 · 体能测试";
        if (t == TYPE_REST) return "第" + (offset + 1) + "天 · 休息";
        String[] focus = positionNames(a).toArray(new String[0]);
        return "第" + (offset + 1) + "天 · " + focus[offset % focus.length] + "训练";
    }

    private static List<String> positionNames(Account a) {
        List<String> names = new ArrayList<>();
        for (int p : positions(a)) names.add(POSITIONS[p]);
        return names;
    }

    private static List<Integer> positions(Account a) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : arr(a.profile, "positions")) {
            int p = num(e.getAsJsonObject(), "position", 0);
            if (p > 0 && p < POSITIONS.length && !list.contains(p)) list.add(p);
        }
        if (list.isEmpty()) list.add(0);
        return list;
    }

    /** Intensity after the period rule: a user in her period trains at the lowest level. */
    private static int intensity(Account a) {
        return bool(a.user, "inPeriod") ? 0 : a.intensity;
    }

    private static List<JsonObject> catalogue(BackendServer s, Account a, String kind) {
        List<JsonObject> list = new ArrayList<>();
        int gender = num(a.user, "gender", 0);
        for (JsonElement e : s.actions) {
            JsonObject action = e.getAsJsonObject();
            int g = num(action, "gender", 2);
            if (kind.equals(str(action, "kind")) && (g == 2 || g == gender)) list.add(action);
        }
        return list;
    }

    /** Training actions of a day: the focus positions first, rotated by the day. */
    private static List<JsonObject> trainActions(BackendServer s, Account a, int day, int count) {
        List<JsonObject> preferred = new ArrayList<>(), others = new ArrayList<>();
        List<Integer> positions = positions(a);
        for (JsonObject action : catalogue(s, a, "train")) {
            if (bool(a.user, "inPeriod") && num(action, "position", 0) == 2) continue;
            (positions.contains(num(action, "position", 0)) ? preferred : others).add(action);
        }
        List<JsonObject> chosen = new ArrayList<>();
        int offset = Math.max(0, day - a.planStart);
        for (List<JsonObject> pool : List.of(preferred, others)) {
            for (int i = 0; i < pool.size() && chosen.size() < count; i++) chosen.add(pool.get((i + offset) % pool.size()));
        }
        return chosen;
    }

    private static JsonObject log(String id, JsonObject action, int index, double factor, int groups) {
        int count = Math.max(1, (int) Math.round(num(action, "count", 10) * factor));
        return obj("_id", id, "action", str(action, "_id"), "position", index, "flag", 0, "breakTime", 0, "count", 0,
                "finish", false, "group", 0, "targetBreakTime", num(action, "rest", 15), "targetCount", count,
                "length", (float) dbl(action, "length", 2000), "targetGroup", groups);
    }

    /** Scales the target counts by intensity, the week of the plan and the exam results. */
    private static double factor(Account a, int day) {
        double f = 0.8 + 0.2 * intensity(a) + 0.05 * ((day - a.planStart) / 7);
        int total = 0, n = 0;
        for (JsonArray round : a.examRounds) {
            for (JsonElement e : round) {
                total += num(e.getAsJsonObject(), "count", 0);
                n++;
            }
        }
        return n == 0 ? f : f * Math.max(0.8, Math.min(1.3, 1 + (total / (double) n - 15) / 50));
    }

    private static JsonArray section(BackendServer s, Account a, int day, String tag, List<JsonObject> actions, int groups) {
        JsonArray list = new JsonArray();
        double f = factor(a, day);
        for (int i = 0; i < actions.size(); i++) list.add(log(dayPlanId(a, day) + "-" + tag + i, actions.get(i), i, f, groups));
        return list;
    }

    static JsonArray plannedLogs(BackendServer s, Account a, int day) {
        JsonArray all = new JsonArray();
        if (type(a, day) == TYPE_REST) return all;
        all.addAll(section(s, a, day, "w", catalogue(s, a, "warmUp"), 1));
        if (type(a, day) == TYPE_TRAIN) all.addAll(section(s, a, day, "t", trainActions(s, a, day, 3 + intensity(a)), 2 + intensity(a)));
        all.addAll(section(s, a, day, "s", catalogue(s, a, "stretch"), 1));
        return all;
    }

    static long targetTime(BackendServer s, Account a, int day) {
        return time(plannedLogs(s, a, day));
    }

    private static long time(JsonArray logs) {
        long ms = 0;
        for (JsonElement e : logs) {
            JsonObject log = e.getAsJsonObject();
            ms += num(log, "targetGroup", 1) * (long) (num(log, "targetCount", 0) * dbl(log, "length", 2000) + num(log, "targetBreakTime", 0) * 1000L);
        }
        return ms;
    }

    /** DayPlan JSON (keys = db/entity/DayPlan fields) of one day, with buttons for the client's today. */
    static JsonObject dayPlan(BackendServer s, Account a, int day, int today) {
        int t = type(a, day), level = intensity(a);
        String id = dayPlanId(a, day);
        JsonObject rec = a.trainCheckins.get(day);
        boolean finish = rec != null || (t == TYPE_EXAM && a.examDone);
        JsonArray warmUp = new JsonArray(), train = new JsonArray(), stretch = new JsonArray();
        if (t != TYPE_REST) {
            warmUp = section(s, a, day, "w", catalogue(s, a, "warmUp"), 1);
            if (t == TYPE_TRAIN) train = section(s, a, day, "t", trainActions(s, a, day, 3 + level), 2 + level);
            stretch = section(s, a, day, "s", catalogue(s, a, "stretch"), 1);
        }
        long ms = time(warmUp) + time(train) + time(stretch);
        if (rec != null) {
            done(warmUp, rec, "warmUp");
            done(train, rec, "train");
            done(stretch, rec, "stretch");
        }
        String title, action = "";
        boolean disabled = false;
        if (day > today) {
            title = t == TYPE_REST ? "休息日" : "未开始";
            disabled = true;
        } else if (t == TYPE_REST) {
            title = day == today ? "休息日也要练" : "休息日";
            disabled = day != today;
            if (day == today) action = "lean://train?date=" + day + "&type=3";
        } else if (finish) {
            title = day == today ? "再练一次" : "查看";
            action = "lean://train?date=" + day + "&type=" + (day == today ? 1 : 4);
        } else if (t == TYPE_EXAM) {
            title = "开始测试";
            action = "lean://train?date=" + day + "&type=2";
        } else {
            title = day == today ? "开始训练" : "查看";
            action = "lean://train?date=" + day + "&type=" + (day == today ? 0 : 4);
        }
        JsonObject plan = obj("_id", id, "date", day, "name", dayName(a, day),
                "detail", t == TYPE_REST ? "好好休息，让肌肉恢复" : "重点：" + String.join("、", positionNames(a)) + "，强度" + INTENSITY[level],
                "type", t, "targetTime", (int) ms, "intensity", level, "targetCalorie", (float) (ms / 60000.0 * (6 + 2 * level)),
                "btnTitle", title, "btnDisabled", disabled, "btnAction", action, "trainId", id, "finish", finish,
                "feedback", rec == null ? 0 : num(rec, "feedback", 0), "validateTrain", rec != null,
                "warmUp", warmUp, "train", train, "stretch", stretch);
        if (rec != null && str(rec, "startTime") != null) plan.addProperty("startTime", str(rec, "startTime"));
        if (t != TYPE_REST) {
            List<JsonObject> extra = trainActions(s, a, day + 3, 2);
            JsonArray extraTrain = new JsonArray();
            for (int i = 0; i < extra.size(); i++) extraTrain.add(log(id + "-x" + i, extra.get(i), i, factor(a, day), 2));
            JsonArray extraStretch = section(s, a, day, "xs", catalogue(s, a, "stretch").subList(0, 1), 1);
            long extraMs = time(extraTrain) + time(extraStretch);
            plan.add("extraPlan", obj("_id", id, "date", day, "name", "加练",
                    "detail", "完成今天的训练后可以加练", "type", TYPE_EXTRA, "targetTime", (int) extraMs, "intensity", level,
                    "targetCalorie", (float) (extraMs / 60000.0 * (6 + 2 * level)), "btnTitle", "开始加练", "btnDisabled", false,
                    "btnAction", "lean://train?date=" + day + "&type=1", "trainId", id, "finish", rec != null && bool(rec, "extra"),
                    "isExtraPlan", true, "warmUp", new JsonArray(), "train", extraTrain, "stretch", extraStretch));
        }
        return plan;
    }

    /** Copies the checked-in counts onto the planned logs of the same action. */
    private static void done(JsonArray logs, JsonObject rec, String part) {
        for (JsonElement e : logs) {
            JsonObject log = e.getAsJsonObject();
            for (JsonElement r : arr(rec.getAsJsonObject("logs"), part)) {
                JsonObject result = r.getAsJsonObject();
                if (String.valueOf(str(log, "action")).equals(str(result, "action"))) {
                    log.addProperty("count", num(result, "count", 0));
                    log.addProperty("finish", bool(result, "finish"));
                }
            }
        }
    }

    private static JsonArray examRound(BackendServer s, int round) {
        JsonArray list = new JsonArray();
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement e : s.actions) {
            if (bool(e.getAsJsonObject(), "isExam")) exams.add(e.getAsJsonObject());
        }
        JsonObject a = exams.get(round % exams.size());
        list.add(obj("name", str(a, "name"), "sigma", dbl(a, "sigma", 1), "gender", num(a, "gender", 2), "position", num(a, "position", 0),
                "detailPosition", num(a, "detailPosition", 0), "level", num(a, "level", 0), "length", (float) dbl(a, "length", 2000),
                "isExam", true, "action", str(a, "_id"), "targetCount", num(a, "count", 20), "targetBreakTime", num(a, "rest", 30),
                "targetGroup", 1, "finish", false, "flag", 0, "count", 0, "breakTime", 0, "feedback", 0, "hasFeedback", false));
        return list;
    }

    /** cost {time (ms), fat, day} over every training check-in. */
    static JsonObject totals(Account a) {
        long time = 0;
        int fat = 0;
        for (JsonObject rec : a.trainCheckins.values()) {
            time += rec.get("time").getAsLong();
            fat += num(rec, "fat", 0);
        }
        return obj("time", (int) Math.min(Integer.MAX_VALUE, time), "fat", fat, "day", a.trainCheckins.size());
    }

    /** GetDayData rows for a zero-based month (values past 11 continue into the next year). */
    private static JsonArray monthRows(BackendServer s, Call c, Account a, int month) {
        if (month < 0) throw fail(BAD_REQUEST, "月份错误");
        int today = today();
        LocalDate now = LocalDate.ofEpochDay(today);
        LocalDate first = LocalDate.of(now.getYear(), month % 12 + 1, 1);
        if (first.isAfter(now)) first = first.minusYears(1);
        JsonArray rows = new JsonArray();
        if (a.profile == null) return rows;
        int from = (int) Math.max(first.toEpochDay(), a.planStart), to = (int) Math.min(first.plusMonths(1).toEpochDay() - 1, today);
        for (int day = from; day <= to; day++) {
            LocalDate d = LocalDate.ofEpochDay(day);
            JsonObject rec = a.trainCheckins.get(day);
            int eaten = DietApi.eaten(a, day);
            String time = rec != null ? Math.max(1, Math.round(rec.get("time").getAsLong() / 60000.0)) + " Min"
                    : type(a, day) == TYPE_REST ? "休息" : day < today ? "未完成" : "未开始";
            rows.add(obj("date", day, "dateStr", d.getMonthValue() + "月" + d.getDayOfMonth() + "日", "index", "第" + (day - a.planStart + 1) + "天",
                    "train", obj("trainId", dayPlanId(a, day), "icon", c.url("media/train_icon.png"), "name", dayName(a, day), "time", time),
                    "food", obj("icon", c.url("media/food_icon.png"), "calorie", eaten > 0 ? eaten + "大卡" : "未记录")));
        }
        return rows;
    }

    static JsonObject share(BackendServer s, Call c, String title, String content) {
        String id = s.newId("s");
        JsonObject share = obj("_id", id, "title", title, "content", content, "url", c.url("share/" + id), "img", c.url("media/share.png"));
        s.shares.put(id, share);
        return share;
    }

    /** Appends to the account's activity feed; ids are "c" + a rising number. */
    static void feed(BackendServer s, Account a, JsonObject item) {
        item.addProperty("_id", s.newId("c"));
        item.addProperty("time", date(System.currentTimeMillis()));
        item.addProperty("updateTime", date(System.currentTimeMillis()));
        for (String key : new String[]{"url", "icon", "content", "image", "meal", "minute"}) {
            if (!item.has(key) || item.get(key).isJsonNull()) item.addProperty(key, "");
        }
        if (!item.has("foods")) item.add("foods", new JsonArray());
        a.feed.add(item);
    }

    private static long seq(String id) {
        if (empty(id)) return -1;
        try {
            return Long.parseLong(id.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    private static JsonObject section(String... nameValues) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < nameValues.length; i += 2) list.add(obj("name", nameValues[i], "value", nameValues[i + 1]));
        return obj("section", list);
    }

    private static JsonArray one(JsonObject o) {
        JsonArray list = new JsonArray();
        list.add(o);
        return list;
    }

    private static JsonObject option(String name, int value, int[] values, String... titleDetail) {
        JsonArray descriptions = new JsonArray();
        for (int i = 0; i < titleDetail.length; i += 2) descriptions.add(obj("title", titleDetail[i], "detail", titleDetail[i + 1]));
        return obj("name", name, "value", value, "values", values, "descriptions", descriptions);
    }
}
