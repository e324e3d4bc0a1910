// Part of the backend stand-in (see StubServer): the lessons' topics as the exercise screens load
// them: a practice of a lesson's topics, a course's level test, one topic by id; answers checked and recorded (a wrong one goes into the user's wrong-answer book,
// study.json wrong.<uid>), a practice's result. Topic kinds (topic_type_id): 1 fill-in
// boxes, 2 choice, 3 pin (a melody piece per part), 4 order (排), 5 pick several (多), 6 keys (键),
// 11 singing. An answer is a list of strings: the boxes' texts, the ticked choices' indexes, the
// pieces' ids part by part, the items' names in order (4, 6; the keys from the lowest); "right" holds
// the right one (any order for 2 and 5) and is never sent; answer.content is its text for the user.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class TopicApi {
    static void register(StubServer server) {
        // type 1 free practice, 2 闯关: the lesson's topics, under a new practice id
        server.on("/topic/get_topic", request -> {
            JsonObject user = server.user(request);
            JsonArray topics = topics(server).getAsJsonArray(request.str("catalog_id"));
            JsonArray ids = new JsonArray();
            for (JsonElement topic : topics == null ? new JsonArray() : topics) {
                ids.add(topic.getAsJsonObject().get("id"));
            }
            JsonObject data = start(server, user, request, ids);
            data.add("list", withoutAnswers(server, ids));
            return StubServer.ok(data);
        });
        server.on("/topic/get_level_test", request -> {
            JsonObject user = server.user(request);
            JsonArray ids = server.db("topics").getAsJsonObject("level_tests").getAsJsonArray(request.str("course_id"));
            if (ids == null) {
                return StubServer.answer(400, "该课程暂无等级测试");
            }
            JsonObject practice = start(server, user, request, ids);
            JsonObject data = new JsonObject();
            data.add("level_test_id", practice.get("practice_id"));
            data.add("list", withoutAnswers(server, ids));
            return StubServer.ok(data);
        });
        server.on("/topic/get_wrong_details", request -> {
            server.user(request);
            JsonObject topic = topic(server, request.num("topic_id"));
            return topic == null ? StubServer.answer(400, "题目不存在") : StubServer.ok(topic.deepCopy());
        });
        // practice_id "" when a topic is answered again outside a practice (wrong-answer book, collection)
        server.on("/topic/topic_answer", request -> {
            JsonObject user = server.user(request);
            JsonObject topic = topic(server, request.num("topic_id"));
            if (topic == null) {
                return StubServer.answer(400, "题目不存在");
            }
            JsonElement sent = JsonParser.parseString(request.str("answer"));
            List<String> given = strings(sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray());
            List<String> right = strings(topic.getAsJsonArray("right"));
            int kind = topic.get("topic_type_id").getAsInt();
            JsonArray mine = new JsonArray();
            for (int i = 0; i < given.size(); i++) {
                JsonObject u = new JsonObject();
                u.addProperty("answer", given.get(i));
                boolean ok = kind == 2 || kind == 5 ? right.contains(given.get(i)) : i < right.size() && right.get(i).equals(given.get(i));
                u.addProperty("status", ok ? 1 : 2);
                mine.add(u);
            }
            if (kind == 2 || kind == 5) {
                Collections.sort(given);
                Collections.sort(right);
            }
            int status = given.equals(right) ? 1 : 2;
            JsonObject practice = server.db("topics").getAsJsonObject("practices").getAsJsonObject(request.str("practice_id"));
            if (practice != null && practice.get("uid").equals(user.get("id"))) {
                practice.getAsJsonObject("answers").addProperty(topic.get("id").getAsString(), status);
            }
            JsonArray wrong = userList(server.db("study").getAsJsonObject("wrong"), user);
            if (status == 2 && !wrong.contains(topic.get("id"))) {
                wrong.add(topic.get("id"));
            }
            JsonObject last = server.db("topics").getAsJsonObject("last");
            if (!last.has(user.get("id").getAsString())) {
                last.add(user.get("id").getAsString(), new JsonObject());
            }
            last.getAsJsonObject(user.get("id").getAsString()).add(topic.get("id").getAsString(), mine);
            JsonObject answer = topic.getAsJsonObject("answer").deepCopy();
            answer.add("u_answer", mine);
            JsonObject data = new JsonObject();
            data.addProperty("status", status);
            data.add("answer", answer);
            return StubServer.ok(data);
        });
        // rate lu = right / all topics (two decimals, cut); 70 % passes; a passed free practice marks
        // the lesson's "free" section passed with its stars (the best so far)
        server.on("/topic/get_topic_result", request -> {
            JsonObject user = server.user(request);
            JsonObject practice = server.db("topics").getAsJsonObject("practices").getAsJsonObject(request.str("practice_id"));
            if (practice == null || !practice.get("uid").equals(user.get("id"))) {
                return StubServer.answer(400, "练习不存在");
            }
            int total = practice.getAsJsonArray("topics").size();
            int correct = 0;
            for (Map.Entry<String, JsonElement> answer : practice.getAsJsonObject("answers").entrySet()) {
                correct += answer.getValue().getAsInt() == 1 ? 1 : 0;
            }
            int percent = total == 0 ? 0 : correct * 100 / total;
            int star = percent == 100 ? 3 : percent >= 85 ? 2 : percent >= 70 ? 1 : 0;
            JsonObject data = new JsonObject();
            data.addProperty("correct_number", correct);
            data.addProperty("error_number", total - correct);
            data.addProperty("complete_number", practice.getAsJsonObject("answers").size());
            data.addProperty("time", request.num("time"));
            data.add("course_id", practice.get("course_id"));
            data.add("catalog_id", practice.get("catalog_id"));
            data.add("practice_type", practice.get("type"));
            data.addProperty("star", star);
            data.addProperty("lu", String.format("%d.%02d", percent / 100, percent % 100));
            if (percent >= 70 && practice.get("type").getAsInt() == 1) {
                JsonObject progress = server.db("study").getAsJsonObject("progress");
                if (!progress.has(user.get("id").getAsString())) {
                    progress.add(user.get("id").getAsString(), new JsonObject());
                }
                JsonObject mine = progress.getAsJsonObject(user.get("id").getAsString());
                String lesson = practice.get("catalog_id").getAsString();
                if (!mine.has(lesson)) {
                    mine.add(lesson, new JsonObject());
                }
                JsonObject entry = mine.getAsJsonObject(lesson);
                entry.addProperty("free", Math.max(star, entry.has("free") ? entry.get("free").getAsInt() : 0));
            }
            return StubServer.ok(data);
        });
        // left before the end: the practice is dropped
        server.on("/topic/exit_out", request -> {
            JsonObject user = server.user(request);
            JsonObject practices = server.db("topics").getAsJsonObject("practices");
            JsonObject practice = practices.getAsJsonObject(request.str("practice_id"));
            if (practice != null && practice.get("uid").equals(user.get("id"))) {
                practices.remove(request.str("practice_id"));
            }
            return StubServer.ok(new JsonObject());
        });
        // the wrong-answer book, of one lesson when catalog_id is given: CollectionInfo {topic {id}, list = title}
        server.on("/topic/get_wrong_topic", request -> {
            JsonObject user = server.user(request);
            JsonArray lesson = topics(server).getAsJsonArray(request.str("catalog_id"));
            JsonArray list = new JsonArray();
            for (JsonElement id : userList(server.db("study").getAsJsonObject("wrong"), user)) {
                JsonObject topic = topic(server, id.getAsInt());
                if (topic != null && (request.str("catalog_id").isEmpty() || lesson != null && lesson.contains(topic))) {
                    JsonObject row = new JsonObject();
                    JsonObject ref = new JsonObject();
                    ref.add("id", topic.get("id"));
                    row.add("topic", ref);
                    row.add("list", topic.get("title"));
                    list.add(row);
                }
            }
            return StubServer.ok(list);
        });
    }

    private static JsonObject topics(StubServer server) {
        return server.db("topics").getAsJsonObject("topics");
    }

    static JsonObject topic(StubServer server, int id) {
        for (Map.Entry<String, JsonElement> lesson : topics(server).entrySet()) {
            for (JsonElement topic : lesson.getValue().getAsJsonArray()) {
                if (topic.getAsJsonObject().get("id").getAsInt() == id) {
                    return topic.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray withoutAnswers(StubServer server, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject topic = topic(server, id.getAsInt()).deepCopy();
            topic.remove("answer");
            topic.remove("right");
            list.add(topic);
        }
        return list;
    }

    /** The user's list under their uid in [byUid], made empty the first time. */
    private static JsonArray userList(JsonObject byUid, JsonObject user) {
        if (!byUid.has(user.get("id").getAsString())) {
            byUid.add(user.get("id").getAsString(), new JsonArray());
        }
        return byUid.getAsJsonArray(user.get("id").getAsString());
    }

    /** The strings of [array], spaces taken out. */
    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString().replace(" ", ""));
        }
        return list;
    }

    /** A new practice (or level test) of the user over these topics; its id is "practice_id". */
    private static JsonObject start(StubServer server, JsonObject user, StubServer.Request request, JsonArray ids) {
        JsonObject db = server.db("topics");
        int id = db.get("next_id").getAsInt();
        db.addProperty("next_id", id + 1);
        JsonObject practice = new JsonObject();
        practice.add("uid", user.get("id"));
        practice.addProperty("course_id", request.num("course_id"));
        practice.addProperty("catalog_id", request.num("catalog_id"));
        practice.addProperty("type", request.num("type"));
        practice.add("topics", ids.deepCopy());
        practice.add("answers", new JsonObject());
        db.getAsJsonObject("practices").add(String.valueOf(id), practice);
        JsonObject data = new JsonObject();
        data.addProperty("practice_id", String.valueOf(id));
        return data;
    }
}
