package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Launch info, config, coaches, trades, events, sharing, chat metadata, uploaded images and media files. */
final class MiscApi {

    /** The one coach group every account with a training plan belongs to. */
    static final String GROUP = "g1";

    private MiscApi() {
    }

    static void register(BackendServer s) {
        s.open("GET", "launch", c -> obj("duration", 2500, "action", "", "url", c.url("media/launch.png")));

        s.open("GET", "config", c -> obj("alert", obj("action", "lean://activity?url=" + c.url("share/welcome"),
                "url", c.url("media/alert.png"), "duration", 3000, "etag", "alert-1")));

        s.route("GET", "coaches/{id}", c -> {
            JsonObject coach = coach(s, c.p.get("id"));
            return obj("name", str(coach, "name"), "portrait", c.url(str(coach, "portrait")), "description", str(coach, "description"));
        });

        s.route("POST", "trades/qrcode", c -> {
            String code = need(c.body(), "code");
            if (!code.matches("LEAN-\\d{4,}")) throw fail(BAD_QR_CODE, "无效的二维码");
            if (!s.usedQrCodes.add(code)) throw fail(BAD_QR_CODE, "该二维码已被使用");
            LOG.info("QR code " + code + " redeemed by " + c.me.id);
            return new JsonObject();
        });

        s.route("GET", "trades/userInfo", c -> {
            JsonObject u = c.me.user;
            String phone = str(u, "phone");
            return obj("nickName", str(u, "name"), "userName", empty(phone) ? c.me.id : phone, "gender", num(u, "gender", 0),
                    "portrait", str(u, "portrait"), "phone", phone, "userId", c.me.id);
        });

        s.route("POST", "trades", c -> {
            c.me.trades++;
            return new JsonObject();
        });

        s.open("POST", "events/{name}", c -> {
            s.events.add(c.p.get("name"));
            LOG.info("event " + c.p.get("name") + " from " + (c.me == null ? "unknown" : c.me.id));
            return new JsonObject();
        });

        s.route("POST", "share/plan", c -> {
            JsonObject total = TrainingApi.totals(c.me);
            JsonObject share = TrainingApi.share(s, c, str(c.me.user, "name") + "的训练计划",
                    "已坚持训练" + num(total, "day", 0) + "天，累计燃脂" + num(total, "fat", 0) + "大卡");
            return obj("title", str(share, "title"), "content", str(share, "content"), "shareUrl", str(share, "url"));
        });

        s.open("GET", "share/{id}", c -> {
            JsonObject share = s.shares.get(c.p.get("id"));
            String title = share == null ? "欢迎" : str(share, "title"), content = share == null ? "" : str(share, "content");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                    + escape(title) + "</h1><p>" + escape(content) + "</p></body></html>";
            return new Bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        s.route("GET", "IM", c -> obj("chatId", chatId(c.me), "chatPwd", c.me.chatPwd));

        s.route("GET", "IM/conversations", c -> {
            JsonArray list = new JsonArray();
            if (c.me.profile != null) list.add(conversation(s, c, c.me));
            return obj("config", obj("banner", c.url("media/banner.png"), "bannerUrl", c.url("share/welcome"), "bannerVersion", "1",
                    "cs", "lean://cs", "csVersion", "1"), "conversations", list);
        });

        s.route("GET", "IM/conversations/{id}", c -> {
            member(c.me, c.p.get("id"));
            return conversation(s, c, c.me);
        });

        s.route("POST", "IM/group/silent/{groupId}", c -> {
            c.me.silentGroups.add(member(c.me, c.p.get("groupId")));
            return new JsonObject();
        });

        s.route("DELETE", "IM/group/silent/{groupId}", c -> {
            c.me.silentGroups.remove(member(c.me, c.p.get("groupId")));
            return new JsonObject();
        });

        s.route("POST", "IM/cs", c -> {
            if (c.me.csEid == null) c.me.csEid = "cs_" + c.me.id;
            return obj("eid", c.me.csEid);
        });

        s.route("GET", "IM/emoticons", c -> {
            JsonArray sets = new JsonArray();
            for (JsonElement e : s.emoticons) {
                JsonObject set = e.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement i : arr(set, "emoticons")) {
                    JsonObject item = i.getAsJsonObject();
                    String id = str(item, "_id");
                    items.add(obj("_id", id, "img", c.url("IM/emoticons/" + id), "thumb", c.url("IM/emoticons/" + id + "/thumb"),
                            "width", num(item, "width", 120), "height", num(item, "height", 120)));
                }
                sets.add(obj("name", str(set, "name"), "icon", c.url("IM/emoticons/" + str(set, "icon")), "emoticons", items));
            }
            return sets;
        });

        s.open("GET", "IM/emoticons/{id}", c -> emoticon(s, c.p.get("id")));
        s.open("GET", "IM/emoticons/{id}/thumb", c -> emoticon(s, c.p.get("id")));

        s.route("POST", "IM/at", c -> {
            JsonObject body = c.body();
            member(c.me, need(body, "groupId"));
            JsonArray ats = arr(body, "ats");
            if (ats.size() == 0) throw fail(BAD_REQUEST, "请选择要@的人");
            for (JsonElement e : ats) {
                Account target = null;
                for (Account a : s.accounts.values()) {
                    if (chatId(a).equals(e.getAsString()) || a.id.equals(e.getAsString())) target = a;
                }
                boolean coach = false;
                for (JsonElement k : s.coaches) {
                    coach |= e.getAsString().equals(str(k.getAsJsonObject(), "eid")) || e.getAsString().equals(str(k.getAsJsonObject(), "_id"));
                }
                if (!coach && (target == null || target.profile == null)) throw fail(NOT_FOUND, "群里没有这个人");
            }
            s.atMessages.add(obj("from", c.me.id, "groupId", GROUP, "ats", ats, "time", date(System.currentTimeMillis())));
            return new JsonObject();
        });

        s.route("POST", "image/{type}", c -> {
            if (c.intP("type") < 0) throw fail(BAD_REQUEST, "图片类型错误");
            byte[] data = filePart(c);
            if (data.length == 0) throw fail(BAD_REQUEST, "没有收到图片");
            String name = s.newId("img") + ".png";
            s.images.put(name, new Bytes("image/png", data));
            return obj("url", c.url("images/" + name));
        });

        s.open("GET", "images/{name}", c -> {
            Bytes image = s.images.get(c.p.get("name"));
            if (image == null) throw fail(NOT_FOUND, "没有这张图片");
            return image;
        });

        s.open("GET", "media/{name}", c -> media(c.p.get("name")));
    }

    static String chatId(Account a) {
        return "lean_" + a.id;
    }

    private static JsonObject coach(BackendServer s, String id) {
        for (JsonElement e : s.coaches) {
            if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        }
        throw fail(NOT_FOUND, "没有这位教练");
    }

    private static String member(Account a, String groupId) {
        if (!GROUP.equals(groupId) || a.profile == null) throw fail(NOT_FOUND, "没有这个群组");
        return groupId;
    }

    /** GetConversation of the coach group as seen by one member. */
    private static JsonObject conversation(BackendServer s, Call c, Account me) {
        JsonArray members = new JsonArray();
        for (JsonElement e : s.coaches) {
            JsonObject k = e.getAsJsonObject();
            String portrait = c.url(str(k, "portrait"));
            members.add(obj("_id", str(k, "_id"), "eid", str(k, "eid"), "name", str(k, "name"), "portrait", portrait,
                    "smallPortrait", portrait, "type", 1));
        }
        for (Account a : s.accounts.values()) {
            if (a.profile == null) continue;
            members.add(obj("_id", a.id, "eid", chatId(a), "name", str(a.user, "name"), "portrait", str(a.user, "portrait"),
                    "smallPortrait", str(a.user, "portrait"), "type", 0));
        }
        return obj("id", GROUP, "coachId", str(s.coaches.get(0).getAsJsonObject(), "_id"),
                "viceCoachId", str(s.coaches.get(1).getAsJsonObject(), "_id"), "type", 1, "name", "燃脂训练营",
                "portrait", c.url("media/group.png"), "members", members, "lessonId", "l1",
                "silent", me.silentGroups.contains(GROUP), "canPostCustomInfo", false);
    }

    private static Bytes emoticon(BackendServer s, String id) {
        for (JsonElement e : s.emoticons) {
            JsonObject set = e.getAsJsonObject();
            boolean known = id.equals(str(set, "icon"));
            for (JsonElement i : arr(set, "emoticons")) known |= id.equals(str(i.getAsJsonObject(), "_id"));
            if (known) return new Bytes("image/png", PNG);
        }
        throw fail(NOT_FOUND, "没有这个表情");
    }

    /** The first part of a multipart body (the app sends part "file"), or the whole body otherwise. */
    private static byte[] filePart(Call c) {
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return c.raw;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(c.raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headerEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd + 4);
        if (end < 0) throw fail(BAD_REQUEST, "图片格式错误");
        return text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
