package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/** Accounts: guests, devices, phone logins, verification codes, social identities and the user record. */
final class AccountApi {

    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private AccountApi() {
    }

    static void register(BackendServer s) {
        // Device login (Device body, with UUID) and guest creation (PostGuest body, channel only)
        // share the route; both log in the guest bound to the device, or create one.
        s.open("POST", "guests", c -> {
            JsonObject body = c.body();
            String device = empty(str(body, "UUID")) ? c.deviceKey : str(body, "UUID");
            Account a = device == null ? null : s.accounts.get(s.devices.get(device));
            if (a == null || !bool(a.user, "isGuest")) {
                a = newAccount(s, null, true);
                LOG.info("guest " + a.id + " created for device " + device);
            }
            return token(s, a, device);
        });

        s.open("POST", "verificationCode", c -> {
            JsonObject body = c.body();
            String phone = phone(need(body, "phone"));
            int type = num(body, "type", -1);
            String owner = s.phones.get(phone);
            if (type < 0 || type > 2) throw fail(BAD_REQUEST, "验证码类型错误");
            if (type == 0 && owner != null) throw fail(PHONE_REGISTERED, "该手机号已注册");
            if (type == 1 && owner == null) throw fail(PHONE_UNKNOWN, "该手机号未注册");
            if (type == 2 && owner != null && (c.me == null || !owner.equals(c.me.id))) {
                throw fail(PHONE_REGISTERED, "该手机号已绑定其他账号");
            }
            String code = s.randomDigits(6);
            s.codes.put(phone + "#" + type, code);
            s.lastCodes.put(phone, code);
            LOG.info("verification code for " + phone + " (type " + type + "): " + code);
            return new JsonObject();
        });

        // Registration; a guest caller is turned into the registered account and keeps its data.
        s.open("POST", "users", c -> {
            JsonObject body = c.body();
            String phone = phone(need(body, "phone"));
            if (s.phones.containsKey(phone)) throw fail(PHONE_REGISTERED, "该手机号已注册");
            String pwd = need(body, "pwd");
            String name = str(body, "name");
            Account a = c.me != null && bool(c.me.user, "isGuest") ? c.me : null;
            checkName(s, name, a);
            // checked last: a rejected form keeps the code for the next try
            checkCode(s, phone, 0, str(body, "vCode"));
            if (a == null) a = newAccount(s, null, false);
            if (!empty(name)) a.user.addProperty("name", name.trim());
            if (!empty(str(body, "portrait"))) a.user.addProperty("portrait", str(body, "portrait"));
            setPhone(s, a, phone, pwd);
            return token(s, a, c.deviceKey);
        });

        s.open("POST", "tokens", c -> {
            JsonObject body = c.body();
            String phone = phone(need(body, "phone"));
            Account a = s.accounts.get(s.phones.get(phone));
            if (a == null) throw fail(PHONE_UNKNOWN, "该手机号未注册");
            if (!need(body, "pwd").equals(a.pwd)) throw fail(WRONG_PASSWORD, "手机号或密码错误");
            // The previous token of a guest hands its training data to an account that has none.
            Account previous = s.accounts.get(s.tokens.get(str(body, "token")));
            if (previous != null && previous != a && bool(previous.user, "isGuest") && a.profile == null) adopt(previous, a);
            JsonObject device = body.has("device") && body.get("device").isJsonObject() ? body.getAsJsonObject("device") : null;
            return token(s, a, device != null && !empty(str(device, "UUID")) ? str(device, "UUID") : c.deviceKey);
        });

        s.open("PUT", "users/password", c -> {
            JsonObject body = c.body();
            String phone = phone(need(body, "phone"));
            Account a = s.accounts.get(s.phones.get(phone));
            if (a == null) throw fail(PHONE_UNKNOWN, "该手机号未注册");
            checkCode(s, phone, 1, str(body, "vCode"));
            a.pwd = need(body, "pwd");
            return new JsonObject();
        });

        s.route("GET", "users", c -> c.me.user.deepCopy());

        s.route("PUT", "users", c -> {
            JsonObject body = c.body();
            String name = str(body, "name"), portrait = str(body, "portrait");
            if (name != null) {
                if (empty(name)) throw fail(BAD_REQUEST, "昵称不能为空");
                checkName(s, name, c.me);
                c.me.user.addProperty("name", name.trim());
            }
            if (portrait != null) c.me.user.addProperty("portrait", portrait);
            return new JsonObject();
        });

        s.route("PUT", "users/push", c -> {
            JsonObject body = c.body();
            int hour = num(body, "hour", -1), minute = num(body, "minute", -1);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw fail(BAD_REQUEST, "提醒时间错误");
            c.me.user.add("push", obj("on", bool(body, "on"), "hour", hour, "minute", minute));
            return new JsonObject();
        });

        s.route("POST", "users/basic", c -> {
            if (c.me.basic != null) throw fail(BASIC_EXISTS, "基础信息已存在");
            JsonObject body = c.body();
            int gender = num(body, "gender", 0);
            if (gender != 0 && gender != 1) throw fail(BAD_REQUEST, "性别错误");
            c.me.basic = body.deepCopy();
            c.me.user.addProperty("gender", gender);
            if (gender == 0) c.me.user.addProperty("inPeriod", false);
            return new JsonObject();
        });

        s.route("PUT", "train/period", c -> {
            JsonObject body = c.body();
            if (!body.has("isPeriod")) throw fail(BAD_REQUEST, "缺少参数 isPeriod");
            if (num(c.me.user, "gender", 0) == 0 && bool(body, "isPeriod")) throw fail(BAD_REQUEST, "仅女性用户可设置经期");
            c.me.user.addProperty("inPeriod", bool(body, "isPeriod"));
            return new JsonObject();
        });

        // Social login: the linked account, else the guest caller, else a new account.
        s.open("POST", "sns", c -> {
            JsonObject body = c.body();
            String key = snsKey(body);
            Account a = s.accounts.get(s.snsLinks.get(key));
            if (a == null) {
                String name = str(body, "name");
                Account target = c.me != null && bool(c.me.user, "isGuest") ? c.me : null;
                checkName(s, name, target);
                a = target != null ? target : newAccount(s, null, false);
                a.user.addProperty("isGuest", false);
                if (!empty(name)) a.user.addProperty("name", name.trim());
                if (!empty(str(body, "portrait"))) a.user.addProperty("portrait", str(body, "portrait"));
                link(s, a, key, num(body, "type", 0));
            }
            JsonObject device = body.has("device") && body.get("device").isJsonObject() ? body.getAsJsonObject("device") : null;
            return token(s, a, device != null && !empty(str(device, "UUID")) ? str(device, "UUID") : c.deviceKey);
        });

        s.route("PUT", "sns", c -> {
            JsonObject body = c.body();
            String key = snsKey(body);
            String owner = s.snsLinks.get(key);
            if (owner != null && !owner.equals(c.me.id)) throw fail(SNS_BOUND_TO_OTHER, "此账号已绑定过其他用户，请更换");
            link(s, c.me, key, num(body, "type", 0));
            return new JsonObject();
        });

        s.route("DELETE", "sns/{type}", c -> {
            int type = c.intP("type");
            JsonArray sns = c.me.user.getAsJsonArray("sns");
            if (!contains(sns, type)) throw fail(NOT_FOUND, "未绑定该账号");
            if (empty(str(c.me.user, "phone")) && sns.size() <= 1) throw fail(LAST_LOGIN_WAY, "请先绑定手机号");
            s.snsLinks.entrySet().removeIf(e -> e.getValue().equals(c.me.id) && e.getKey().startsWith(type + ":"));
            sns.remove(new com.google.gson.JsonPrimitive(type));
            return new JsonObject();
        });

        s.route("PUT", "sns/phone", c -> {
            JsonObject body = c.body();
            String phone = phone(need(body, "phone"));
            String owner = s.phones.get(phone);
            if (owner != null && !owner.equals(c.me.id)) throw fail(PHONE_REGISTERED, "该手机号已绑定其他账号");
            checkCode(s, phone, 2, str(body, "vCode"));
            String pwd = need(body, "pwd");
            String name = str(body, "name");
            checkName(s, name, c.me);
            if (!empty(name)) c.me.user.addProperty("name", name.trim());
            setPhone(s, c.me, phone, pwd);
            return new JsonObject();
        });

        s.route("GET", "tokens/accessToken", c -> {
            String t = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(t, c.me.id);
            return obj("token", t);
        });
    }

    static Account newAccount(BackendServer s, String name, boolean guest) {
        Account a = new Account(s.newId("u"), s.randomDigits(8));
        JsonObject u = a.user;
        u.addProperty("_id", a.id);
        u.addProperty("name", name != null ? name : (guest ? "游客" : "用户") + a.id.substring(1) + s.randomDigits(3));
        u.addProperty("portrait", "");
        u.addProperty("phone", "");
        u.addProperty("isGuest", guest);
        u.addProperty("inPeriod", false);
        u.addProperty("gender", 0);
        u.add("sns", new JsonArray());
        u.add("push", obj("on", true, "hour", 20, "minute", 0));
        u.addProperty("canUpdatePhone", true);
        s.accounts.put(a.id, a);
        return a;
    }

    static JsonObject token(BackendServer s, Account a, String device) {
        if (!empty(device)) s.devices.put(device, a.id);
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, a.id);
        return obj("token", t, "expireTime", date(System.currentTimeMillis() + TOKEN_LIFE), "userId", a.id);
    }

    private static String phone(String phone) {
        if (!phone.matches("\\+?\\d{5,15}")) throw fail(BAD_REQUEST, "手机号格式错误");
        return phone;
    }

    private static void checkCode(BackendServer s, String phone, int type, String code) {
        String key = phone + "#" + type;
        if (empty(code) || !code.trim().equals(s.codes.get(key))) throw fail(WRONG_CODE, "验证码错误");
        s.codes.remove(key);
    }

    /** A nickname must be unique; self may keep its own. */
    private static void checkName(BackendServer s, String name, Account self) {
        if (empty(name)) return;
        for (Account other : s.accounts.values()) {
            if (other != self && name.trim().equals(str(other.user, "name"))) throw fail(NICK_TAKEN, "昵称已被使用");
        }
    }

    private static void setPhone(BackendServer s, Account a, String phone, String pwd) {
        String old = str(a.user, "phone");
        if (!empty(old)) s.phones.remove(old);
        s.phones.put(phone, a.id);
        a.pwd = pwd;
        a.user.addProperty("phone", phone);
        a.user.addProperty("isGuest", false);
        a.user.addProperty("canUpdatePhone", false);
    }

    private static String snsKey(JsonObject body) {
        int type = num(body, "type", -1);
        if (type < 3 || type > 6) throw fail(BAD_REQUEST, "不支持的第三方账号类型");
        return type + ":" + need(body, "openId");
    }

    private static void link(BackendServer s, Account a, String key, int type) {
        s.snsLinks.entrySet().removeIf(e -> e.getValue().equals(a.id) && e.getKey().startsWith(type + ":"));
        s.snsLinks.put(key, a.id);
        JsonArray sns = a.user.getAsJsonArray("sns");
        if (!contains(sns, type)) sns.add(type);
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) return true;
        }
        return false;
    }

    /** Moves a guest's training and diet data to the account it logs in to. */
    private static void adopt(Account from, Account to) {
        to.basic = from.basic;
        to.profile = from.profile;
        to.planStart = from.planStart;
        to.intensity = from.intensity;
        to.weekDays = from.weekDays;
        to.restTurnedToTrain.addAll(from.restTurnedToTrain);
        to.trainCheckins.putAll(from.trainCheckins);
        to.examRounds.addAll(from.examRounds);
        to.examDone = from.examDone;
        to.dietCheckins.putAll(from.dietCheckins);
        to.feed.addAll(from.feed);
        if (from.basic != null) to.user.add("gender", from.user.get("gender"));
        from.profile = null;
    }
}
