// Part of the backend stand-in (see StubServer): accounts, SMS codes, passwords, sessions, and
// third-party (WeChat, QQ) openids. The SMS gateway is not rebuilt: a code is "sent" by printing it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

class LoginApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        // type: 1 register, 2 code login, 3 password, 4 bind, 5 withdraw, 8 old phone, 9 new phone
        server.on("/login/yzm", request -> {
            String mobile = request.str("mobile");
            if (mobile.isEmpty()) {
                return StubServer.answer(400, "请输入手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes(server).addProperty(request.str("type") + ":" + mobile, code);
            System.out.println("[stand-in SMS] to " + mobile + ": verification code " + code);
            return StubServer.answer(200, "验证码已发送");
        });
        server.on("/login/register", request -> {
            String mobile = request.str("mobile");
            if (byField(server, "mobile", mobile) != null) {
                return StubServer.answer(400, "该手机号已注册");
            }
            if (!useCode(server, "1", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            if (request.str("password").isEmpty()) {
                return StubServer.answer(400, "请输入密码");
            }
            create(server, mobile).addProperty("password", request.str("password"));
            return StubServer.answer(200, "注册成功");
        });
        server.on("/login/yzm_login", request -> {
            String mobile = request.str("mobile");
            if (!useCode(server, "2", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            JsonObject user = byField(server, "mobile", mobile);
            return login(server, user != null ? user : create(server, mobile), "登录成功");
        });
        server.on("/login/login", request -> {
            JsonObject user = byField(server, "mobile", request.str("mobile"));
            if (user == null) {
                return StubServer.answer(400, "该手机号未注册");
            }
            if (!user.has("password") || !user.get("password").getAsString().equals(request.str("password"))) {
                return StubServer.answer(400, "密码错误");
            }
            return login(server, user, "登录成功");
        });
        // sftype 1 WeChat, 2 QQ: a known openid logs in, an unknown one must bind a phone first (202)
        server.on("/login/three_login", request -> {
            JsonObject user = byField(server, openidKey(request.str("sftype")), request.str("openid"));
            return user == null ? StubServer.answer(202, "请绑定手机号") : login(server, user, "登录成功");
        });
        // binds the openid (type "1" WeChat, "2" QQ) to the phone's account, made if new, and logs in
        server.on("/login/bang_mobile", request -> {
            String mobile = request.str("mobile");
            if (!useCode(server, "4", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            JsonObject user = byField(server, "mobile", mobile);
            if (user == null) {
                user = create(server, mobile);
            }
            user.addProperty(openidKey(request.str("type")), request.str("openid"));
            return login(server, user, "绑定成功");
        });
        server.on("/login/change_pwd", request -> {
            String mobile = request.str("mobile");
            JsonObject user = byField(server, "mobile", mobile);
            if (user == null) {
                return StubServer.answer(400, "该手机号未注册");
            }
            if (!useCode(server, "3", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            user.addProperty("password", request.str("password"));
            endSessions(server, user);
            return StubServer.answer(200, "修改成功");
        });
        // step 1 checks a code sent to the current phone, step 2 moves the account to a new phone
        server.on("/usermember/change_mobile", request -> {
            JsonObject user = server.user(request);
            String mobile = request.str("mobile");
            if (request.num("step") == 1) {
                if (!mobile.equals(user.get("mobile").getAsString())) {
                    return StubServer.answer(400, "请输入当前绑定的手机号");
                }
                if (!useCode(server, "8", mobile, request.str("yzm"))) {
                    return StubServer.answer(400, "验证码错误");
                }
                user.addProperty("mobile_checked", true);
                return StubServer.answer(200, "验证成功");
            }
            if (!user.has("mobile_checked")) {
                return StubServer.answer(400, "请先验证原手机号");
            }
            if (byField(server, "mobile", mobile) != null) {
                return StubServer.answer(400, "该手机号已注册");
            }
            if (!useCode(server, "9", mobile, request.str("yzm"))) {
                return StubServer.answer(400, "验证码错误");
            }
            user.remove("mobile_checked");
            user.addProperty("mobile", mobile);
            endSessions(server, user);
            return StubServer.answer(200, "更换成功");
        });
        server.on("/login/logout", request -> {
            server.user(request);
            sessions(server).getAsJsonObject(request.str("token")).addProperty("active", false);
            return StubServer.answer(200, "退出成功");
        });
        // deletes the account: its sessions end and its phone number is free again
        server.on("/login/logout_forever", request -> {
            JsonObject user = server.user(request);
            endSessions(server, user);
            server.db("users").getAsJsonArray("users").remove(user);
            return StubServer.answer(200, "注销成功");
        });
    }

    static JsonObject byField(StubServer server, String key, String value) {
        for (JsonElement e : server.db("users").getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!value.isEmpty() && user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** A session per login; the account's older sessions end (their token answers 210). */
    static JsonObject login(StubServer server, JsonObject user, String msg) {
        endSessions(server, user);
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.add("uid", user.get("id"));
        session.addProperty("active", true);
        sessions(server).add(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("pay_pwd", user.has("pay_pwd") ? user.get("pay_pwd").getAsString() : "");
        data.add("uid", user.get("id"));
        data.add("id", user.get("id"));
        data.add("mobile", user.get("mobile"));
        JsonObject reply = StubServer.ok(data);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void endSessions(StubServer server, JsonObject user) {
        for (Map.Entry<String, JsonElement> e : sessions(server).entrySet()) {
            JsonObject session = e.getValue().getAsJsonObject();
            if (session.get("uid").equals(user.get("id"))) {
                session.addProperty("active", false);
            }
        }
    }

    private static JsonObject create(StubServer server, String mobile) {
        JsonObject users = server.db("users");
        int id = users.get("next_id").getAsInt();
        users.addProperty("next_id", id + 1);
        JsonObject user = users.getAsJsonObject("new_user").deepCopy();
        user.addProperty("id", id);
        user.addProperty("mobile", mobile);
        users.getAsJsonArray("users").add(user);
        return user;
    }

    /** A code is good once, for the mobile and purpose it was sent for. */
    static boolean useCode(StubServer server, String type, String mobile, String code) {
        String key = type + ":" + mobile;
        if (code.isEmpty() || !codes(server).has(key) || !codes(server).get(key).getAsString().equals(code)) {
            return false;
        }
        codes(server).remove(key);
        return true;
    }

    private static String openidKey(String type) {
        return "1".equals(type) ? "wx_openid" : "qq_openid";
    }

    private static JsonObject codes(StubServer server) {
        return server.db("users").getAsJsonObject("codes");
    }

    private static JsonObject sessions(StubServer server) {
        return server.db("users").getAsJsonObject("sessions");
    }
}
