// Part of the backend stand-in (see StubServer): the user area. Profiles (profiles.json, by uid) with
// avatars from uploads, study time, the wallet (its balance is the sum of its records) and
// withdrawals, coupons (kept by the orders area), invitations, system messages, and the replies to
// and likes of the user's reviews.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UserApi {
    private static final String[] SHOWN = {"username", "sex", "head_icon", "head_icon_path", "level",
            "invite_code", "next_test_time", "allow_logout_forever"};

    static void register(StubServer server) {
        server.on("/usermember/center", request -> {
            JsonObject user = server.user(request);
            JsonObject profile = profile(server, user);
            JsonObject data = new JsonObject();
            for (String key : SHOWN) {
                data.add(key, profile.get(key));
            }
            String mobile = str(user, "mobile");
            data.addProperty("mobile_hide", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
            data.addProperty("wx_openid", str(user, "wx_openid"));
            data.addProperty("qq_openid", str(user, "qq_openid"));
            data.add("kf_mobile", profiles(server).get("kf_mobile"));
            // VIP end time (unix seconds) from the study state that pullVip and VIP orders extend
            JsonElement vip = server.db("study").getAsJsonObject("vip").get(str(user, "id"));
            data.addProperty("vip_status_text", vip == null ? "未开通VIP" : vip.getAsLong() * 1000 <= System.currentTimeMillis() ? "VIP已过期"
                    : "VIP会员，" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(vip.getAsLong() * 1000)) + "到期");
            String[] times = studyTimes(profile.getAsJsonObject("study_log"));
            data.addProperty("study_minite", times[0]);
            data.addProperty("continue_study", times[1]);
            data.addProperty("study_time", times[2]);
            return StubServer.ok(data);
        });
        // head_icon is an upload's id ("0" or "" keeps the avatar)
        server.on("/usermember/edit_info", request -> {
            JsonObject profile = profile(server, server.user(request));
            profile.addProperty("username", request.str("username"));
            profile.addProperty("sex", request.str("sex"));
            JsonElement url = profiles(server).getAsJsonObject("uploads").get(request.str("head_icon"));
            if (url != null) {
                profile.addProperty("head_icon", request.num("head_icon"));
                profile.add("head_icon_path", url);
            }
            return StubServer.answer(200, "保存成功");
        });
        // one multipart part named "file"; the bytes are served at the returned url
        server.on("/upload/upload", request -> {
            String text = new String(request.raw, StandardCharsets.ISO_8859_1);
            int line = text.indexOf("\r\n");
            int head = text.indexOf("\r\n\r\n");
            int end = line < 0 ? -1 : text.indexOf("\r\n" + text.substring(0, line), head + 4);
            if (!text.startsWith("--") || head < 0 || end < 0 || !text.substring(line, head).contains("name=\"file\"")) {
                return StubServer.answer(400, "请选择文件");
            }
            Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(text.substring(line, head));
            JsonObject profiles = profiles(server);
            int id = profiles.get("next_upload").getAsInt();
            profiles.addProperty("next_upload", id + 1);
            String name = "upload" + id + (ext.find() && ext.group(1) != null ? ext.group(1) : "");
            server.putFile(name, Arrays.copyOfRange(request.raw, head + 4, end));
            String url = "{host}/files/" + name;
            profiles.getAsJsonObject("uploads").addProperty(String.valueOf(id), url);
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("url", url);
            return StubServer.ok(data);
        });
        // the month's records ("yyyy-MM", "" = this month), newest first; the balance at the root
        server.on("/usermember/my_packet", request -> {
            JsonObject profile = profile(server, server.user(request));
            String month = request.str("time").isEmpty() ? YearMonth.now().toString() : request.str("time");
            JsonArray records = profile.getAsJsonArray("records");
            JsonArray rows = new JsonArray();
            for (int i = records.size() - 1; i >= 0; i--) {
                if (str(records.get(i).getAsJsonObject(), "create_time").startsWith(month)) {
                    rows.add(records.get(i));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("month", month);
            data.add("data", rows);
            JsonObject reply = StubServer.ok(data);
            reply.addProperty("income", balance(profile));
            return reply;
        });
        // to the WeChat wallet, after the SMS code of type "5" sent to the given phone
        server.on("/usermember/withdraw", request -> {
            JsonObject profile = profile(server, server.user(request));
            BigDecimal money;
            try {
                money = new BigDecimal(request.str("money")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                money = BigDecimal.ZERO;
            }
            BigDecimal balance = balance(profile);
            if (money.signum() <= 0) {
                return StubServer.answer(400, "请输入正确的提现金额");
            }
            if (money.compareTo(balance) > 0) {
                return StubServer.answer(400, "余额不足");
            }
            String mobile = request.str("mobile");
            if (!LoginApi.useCode(server, "5", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            JsonObject record = new JsonObject();
            record.addProperty("message", "提现到微信");
            record.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            record.addProperty("money", money.toPlainString());
            record.addProperty("type", 2);
            profile.getAsJsonArray("records").add(record);
            JsonObject data = new JsonObject();
            data.addProperty("mobile", mobile);
            data.addProperty("income", balance.subtract(money).toPlainString());
            JsonObject reply = StubServer.ok(data);
            reply.addProperty("msg", "提现成功");
            return reply;
        });
        // the user's coupons with the asked is_use (0 unused, 1 used, 2 expired), from orders.json
        server.on("/usermember/my_coupon", request -> {
            JsonObject user = server.user(request);
            JsonArray coupons = server.db("orders").getAsJsonObject("coupons").getAsJsonArray(str(user, "id"));
            JsonArray list = new JsonArray();
            for (JsonElement coupon : coupons == null ? new JsonArray() : coupons) {
                if (coupon.getAsJsonObject().get("is_use").getAsInt() == request.num("is_use")) {
                    list.add(coupon);
                }
            }
            return StubServer.ok(list);
        });
        server.on("/usermember/invite_info", request -> {
            JsonObject profile = profile(server, server.user(request));
            JsonArray invites = profile.getAsJsonArray("invites");
            JsonObject data = new JsonObject();
            data.addProperty("invite_count_all", invites.size());
            data.addProperty("invite_count_ok", completed(invites).size());
            data.addProperty("url", "{host}/invite?code=" + str(profile, "invite_code"));
            return StubServer.ok(data);
        });
        // type "1": the invited who completed (earned the reward); otherwise everyone invited
        server.on("/usermember/invite_list_new", request -> {
            JsonArray invites = profile(server, server.user(request)).getAsJsonArray("invites");
            return StubServer.ok("1".equals(request.str("type")) ? completed(invites) : invites);
        });
        server.on("/usermember/message_list", request -> {
            server.user(request);
            return StubServer.ok(profiles(server).getAsJsonArray("messages"));
        });
        // others' replies to my reviews (the courses area's comments), newest first; a row opens its review
        server.on("/usermember/comment_list", request -> {
            JsonObject user = server.user(request);
            JsonArray rows = new JsonArray();
            for (JsonElement e : comments(server)) {
                JsonObject reply = e.getAsJsonObject();
                JsonObject review = comment(server, reply.get("pid").getAsInt());
                if (review != null && review.get("uid").equals(user.get("id")) && !reply.get("uid").equals(user.get("id"))) {
                    rows.add(row(reply, review, reply, user));
                }
            }
            return StubServer.ok(reverse(rows));
        });
        // others' likes of my reviews, newest review first
        server.on("/usermember/zan_list", request -> {
            JsonObject user = server.user(request);
            JsonArray rows = new JsonArray();
            for (JsonElement e : comments(server)) {
                JsonObject review = e.getAsJsonObject();
                if (review.get("pid").getAsInt() == 0 && review.get("uid").equals(user.get("id"))) {
                    for (JsonElement uid : review.getAsJsonArray("likes")) {
                        JsonObject liker = author(server, uid);
                        if (!uid.equals(user.get("id")) && liker != null) {
                            rows.add(row(review, review, liker, user));
                        }
                    }
                }
            }
            return StubServer.ok(reverse(rows));
        });
    }

    /** A row of the replies or likes list: target's id and content, by whom, whether I liked the target. */
    private static JsonObject row(JsonObject target, JsonObject review, JsonObject by, JsonObject user) {
        JsonObject row = new JsonObject();
        row.add("id", target.get("id"));
        row.add("father_id", review.get("id"));
        row.add("username", by.get("username"));
        row.add("user_head", by.get("head_icon_path"));
        row.add("content", target.get("content"));
        row.addProperty("is_zan", target.getAsJsonArray("likes").contains(user.get("id")) ? 1 : 0);
        return row;
    }

    private static JsonArray reverse(JsonArray rows) {
        JsonArray reversed = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            reversed.add(rows.get(i));
        }
        return reversed;
    }

    private static JsonArray comments(StubServer server) {
        return server.db("courses").getAsJsonArray("comments");
    }

    private static JsonObject comment(StubServer server, int id) {
        for (JsonElement e : comments(server)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Name and avatar of uid: from its profile when it has an account, else as its latest comment shows them. */
    private static JsonObject author(StubServer server, JsonElement uid) {
        JsonObject account = LoginApi.byField(server, "id", uid.getAsString());
        JsonObject found = null;
        if (account != null) {
            JsonObject profile = profile(server, account);
            found = new JsonObject();
            found.addProperty("username", str(profile, "username").isEmpty() ? str(account, "mobile") : str(profile, "username"));
            found.add("head_icon_path", profile.get("head_icon_path"));
            return found;
        }
        for (JsonElement e : comments(server)) {
            found = e.getAsJsonObject().get("uid").equals(uid) ? e.getAsJsonObject() : found;
        }
        return found;
    }

    /** The account's profile, made from new_profile the first time a new account asks. */
    static JsonObject profile(StubServer server, JsonObject user) {
        JsonObject all = profiles(server).getAsJsonObject("profiles");
        String uid = str(user, "id");
        if (!all.has(uid)) {
            JsonObject profile = profiles(server).getAsJsonObject("new_profile").deepCopy();
            profile.addProperty("invite_code", String.format("MU%06d", Integer.parseInt(uid)));
            all.add(uid, profile);
        }
        return all.getAsJsonObject(uid);
    }

    private static JsonObject profiles(StubServer server) {
        return server.db("profiles");
    }

    private static BigDecimal balance(JsonObject profile) {
        BigDecimal sum = new BigDecimal("0.00");
        for (JsonElement e : profile.getAsJsonArray("records")) {
            BigDecimal money = new BigDecimal(str(e.getAsJsonObject(), "money"));
            sum = e.getAsJsonObject().get("type").getAsInt() == 2 ? sum.subtract(money) : sum.add(money);
        }
        return sum;
    }

    private static JsonArray completed(JsonArray invites) {
        JsonArray done = new JsonArray();
        for (JsonElement e : invites) {
            if (e.getAsJsonObject().get("ok").getAsBoolean()) {
                done.add(e);
            }
        }
        return done;
    }

    /** From a study_log: minutes today, days in a row (up to today, or up to yesterday before today's
     *  study), minutes in all. */
    static String[] studyTimes(JsonObject log) {
        LocalDate day = LocalDate.now();
        int today = seconds(log, day);
        int streak = 0;
        for (day = today > 0 ? day : day.minusDays(1); seconds(log, day) > 0; day = day.minusDays(1)) {
            streak++;
        }
        int total = 0;
        for (String key : log.keySet()) {
            total += log.get(key).getAsInt();
        }
        return new String[] {String.valueOf(today / 60), String.valueOf(streak), String.valueOf(total / 60)};
    }

    private static int seconds(JsonObject log, LocalDate day) {
        JsonElement e = log.get(day.toString());
        return e == null ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
