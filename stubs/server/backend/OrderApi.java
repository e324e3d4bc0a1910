// Part of the backend stand-in (see StubServer): course orders, settlement, coupons, payment
// parameters and the lifetime-VIP order. Billing is not rebuilt: no request marks an order paid
// ("pay_status" 1); only a test may set that in the state itself.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class OrderApi {
    static void register(StubServer server) {
        // order_status "2" paid, "1" unpaid; newest first, num a page
        server.on("/order/order_list", request -> {
            JsonObject user = server.user(request);
            int paid = "2".equals(request.str("order_status")) ? 1 : 0;
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : db(server).getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (owns(user, order) && order.get("pay_status").getAsInt() == paid) {
                    mine.add(0, order);
                }
            }
            int num = request.num("num") > 0 ? request.num("num") : 15;
            int page = Math.max(1, request.num("page"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * num; i < Math.min(mine.size(), page * num); i++) {
                JsonObject order = mine.get(i);
                JsonObject course = course(server, order.get("course_id").getAsInt());
                JsonObject item = new JsonObject();
                item.add("order_id", order.get("order_id"));
                item.add("order_number", order.get("order_number"));
                item.add("course_id", order.get("course_id"));
                item.add("title", course.get("title"));
                item.add("brief", course.get("brief"));
                item.add("icon_path", course.get("icon_path"));
                item.add("price", order.get("pay_price"));
                item.add("create_time", order.get("create_time"));
                item.add("pay_status", order.get("pay_status"));
                list.add(item);
            }
            return list.size() == 0 && page > 1 ? StubServer.answer(201, "没有更多订单了") : StubServer.ok(list);
        });
        // the settlement of a course: its facts, the purchase notice, the user's cash deduction and usable coupons
        server.on("/order/order_info", request -> {
            JsonObject user = server.user(request);
            JsonObject course = course(server, request.num("course_id"));
            if (course == null) {
                return StubServer.answer(400, "课程不存在");
            }
            JsonArray usable = new JsonArray();
            for (JsonElement c : coupons(server, user)) {
                if (c.getAsJsonObject().get("is_use").getAsInt() == 0) {
                    usable.add(c);
                }
            }
            JsonObject data = new JsonObject();
            data.add("course", course);
            data.add("know", db(server).get("know"));
            data.addProperty("dikou_price", dikou(server, user));
            data.add("coupon", usable);
            return StubServer.ok(data);
        });
        // 200 a new order; 203 the user's unpaid order of the course, settled anew with what is sent
        server.on("/order/create_order", request -> {
            JsonObject user = server.user(request);
            int courseId = request.num("course_id");
            JsonObject course = course(server, courseId);
            if (course == null) {
                return StubServer.answer(400, "课程不存在");
            }
            JsonObject order = null;
            for (JsonElement e : db(server).getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (owns(user, o) && o.get("course_id").getAsInt() == courseId) {
                    if (o.get("pay_status").getAsInt() == 1) {
                        return StubServer.answer(400, "您已购买该课程");
                    }
                    order = o;
                }
            }
            String couponId = request.str("coupon_id");
            JsonObject coupon = couponId.isEmpty() ? null : coupon(server, user, couponId);
            if (!couponId.isEmpty() && (coupon == null || coupon.get("is_use").getAsInt() != 0
                    && (order == null || !couponId.equals(order.get("coupon_id").getAsString())))) {
                return StubServer.answer(400, "该抵扣券不可用");
            }
            boolean existing = order != null;
            if (existing) {
                release(server, user, order);
            } else {
                order = newOrder(server, user);
                order.addProperty("course_id", courseId);
                db(server).getAsJsonArray("orders").add(order);
            }
            double pay = Double.parseDouble(course.get("price").getAsString());
            if (coupon != null) {
                pay -= Double.parseDouble(coupon.get("coupon_price").getAsString());
                coupon.addProperty("is_use", 1);
            }
            String dikou = request.str("dikou_price").isEmpty() ? "" : dikou(server, user);
            if (!dikou.isEmpty()) {
                pay -= Double.parseDouble(dikou);
            }
            order.addProperty("coupon_id", couponId);
            order.addProperty("dikou_price", dikou);
            order.addProperty("pay_price", money(Math.max(0, pay)));
            JsonObject data = new JsonObject();
            data.add("id", order.get("order_id"));
            data.add("order_number", order.get("order_number"));
            data.add("pay_price", order.get("pay_price"));
            if (!existing) {
                return StubServer.ok(data);
            }
            JsonObject reply = StubServer.answer(203, "您有该课程的待支付订单");
            reply.add("order", data);
            return reply;
        });
        // pay_type "1" Alipay, "2" WeChat: the parameters for the payment app; 202 when already paid
        server.on("/pay/pay", request -> {
            JsonObject user = server.user(request);
            for (JsonElement e : db(server).getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (owns(user, order) && order.get("order_number").getAsString().equals(request.str("order_number"))) {
                    String subject = course(server, order.get("course_id").getAsInt()).get("title").getAsString();
                    return payment(server, order, request.str("pay_type"), subject);
                }
            }
            return StubServer.answer(400, "订单不存在");
        });
        // an unpaid order is deleted and its coupon given back
        server.on("/order/del_order", request -> {
            JsonObject user = server.user(request);
            for (Iterator<JsonElement> it = db(server).getAsJsonArray("orders").iterator(); it.hasNext(); ) {
                JsonObject order = it.next().getAsJsonObject();
                if (owns(user, order) && order.get("order_id").getAsString().equals(request.str("order_id"))) {
                    if (order.get("pay_status").getAsInt() == 1) {
                        return StubServer.answer(400, "已支付的订单不能删除");
                    }
                    release(server, user, order);
                    it.remove();
                    return StubServer.answer(200, "删除成功");
                }
            }
            return StubServer.answer(400, "订单不存在");
        });
        // the user's lifetime-VIP order (made once, at the price the VIP page shows) and its payment parameters
        server.on("/Usermember/createVip", request -> {
            JsonObject user = server.user(request);
            JsonObject vip = server.db("settings").getAsJsonObject("xieyi").getAsJsonObject("4");
            JsonObject order = null;
            for (JsonElement e : db(server).getAsJsonArray("vip_orders")) {
                if (owns(user, e.getAsJsonObject())) {
                    order = e.getAsJsonObject();
                }
            }
            if (order == null) {
                order = newOrder(server, user);
                order.addProperty("pay_price", money(Double.parseDouble(vip.get("vip_price").getAsString())));
                db(server).getAsJsonArray("vip_orders").add(order);
            }
            return payment(server, order, request.str("pay_type"), vip.get("vip_title").getAsString());
        });
    }

    /** A course's purchase facts (orders.json); title, brief and icon from the course catalogue when it has the course. */
    static JsonObject course(StubServer server, int id) {
        JsonObject facts = db(server).getAsJsonObject("courses").getAsJsonObject(String.valueOf(id));
        if (facts == null) {
            return null;
        }
        JsonObject course = facts.deepCopy();
        JsonElement catalogue = new File(StubServer.DATA_DIR, "courses.json").exists() ? server.db("courses").get("courses") : null;
        for (JsonElement e : catalogue != null && catalogue.isJsonArray() ? catalogue.getAsJsonArray() : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("id") && c.get("id").getAsInt() == id) {
                for (String key : new String[] {"title", "brief", "icon_path"}) {
                    if (c.has(key)) {
                        course.add(key, c.get(key));
                    }
                }
            }
        }
        return course;
    }

    private static JsonObject payment(StubServer server, JsonObject order, String payType, String subject) throws Exception {
        if (order.get("pay_status").getAsInt() == 1) {
            return StubServer.answer(202, "该订单已支付");
        }
        JsonObject pay = db(server).getAsJsonObject("pay");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        if ("1".equals(payType)) {
            JsonObject biz = new JsonObject();
            biz.add("out_trade_no", order.get("order_number"));
            biz.add("total_amount", order.get("pay_price"));
            biz.addProperty("subject", subject);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // Unlike an order string that a merchant server builds for Alipay's app payment, this
            // one carries no sign_type or sign parameter, so it is not signed with any key.
            String text = "app_id=" + pay.get("alipay_appid").getAsString()
                    + "&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + time + "&version=1.0";
            return StubServer.ok(new JsonPrimitive(text));
        }
        if ("2".equals(payType)) {
            JsonObject data = new JsonObject();
            data.add("appid", pay.get("wx_appid"));
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("package", "Sign=WXPay");
            data.add("partnerid", pay.get("wx_partnerid"));
            // WeChat Pay issues the prepayid through its unified-order request. Here it is built
            // locally from the order number and the current time, and no call to WeChat is made.
            data.addProperty("prepayid", "wx" + order.get("order_number").getAsString() + time);
            data.addProperty("timestamp", time);
            // WeChat's app-pay sign: MD5 of key=value in key order, then the merchant key, upper-case hex
            StringBuilder plain = new StringBuilder();
            for (String key : data.keySet()) {
                plain.append(key).append('=').append(data.get(key).getAsString()).append('&');
            }
            plain.append("key=").append(pay.get("wx_key").getAsString());
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
            data.addProperty("sign", sign.toString());
            return StubServer.ok(data);
        }
        return StubServer.answer(400, "请选择支付方式");
    }

    private static JsonObject newOrder(StubServer server, JsonObject user) {
        int id = db(server).get("next_order_id").getAsInt();
        db(server).addProperty("next_order_id", id + 1);
        Date now = new Date();
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.add("uid", user.get("id"));
        order.addProperty("order_number", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now) + String.format("%04d", id));
        order.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now));
        order.addProperty("pay_status", 0);
        return order;
    }

    /** Gives the order's coupon back to the user. */
    private static void release(StubServer server, JsonObject user, JsonObject order) {
        JsonObject coupon = coupon(server, user, order.get("coupon_id").getAsString());
        if (coupon != null) {
            coupon.addProperty("is_use", 0);
        }
        order.addProperty("coupon_id", "");
    }

    /** The user's coupons, CouponInfo-shaped (orders.json "coupons" by uid). */
    static JsonArray coupons(StubServer server, JsonObject user) {
        JsonArray list = db(server).getAsJsonObject("coupons").getAsJsonArray(user.get("id").getAsString());
        return list == null ? new JsonArray() : list;
    }

    private static JsonObject coupon(StubServer server, JsonObject user, String id) {
        for (JsonElement c : coupons(server, user)) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The cash the user may deduct from a purchase. */
    private static String dikou(StubServer server, JsonObject user) {
        JsonElement cash = db(server).getAsJsonObject("dikou").get(user.get("id").getAsString());
        return cash == null ? "0.00" : cash.getAsString();
    }

    private static boolean owns(JsonObject user, JsonObject order) {
        return order.get("uid").getAsInt() == user.get("id").getAsInt();
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static JsonObject db(StubServer server) {
        return server.db("orders");
    }
}
