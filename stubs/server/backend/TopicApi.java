// Part of the backend stand-in (see StubServer): the lessons' topics and videos as the exercise
// screens load them: a practice of a lesson's topics, a course's level test, one topic by id, a
// lesson's video. Topic kinds (topic_type_id): 1 fill-in boxes, 2 choice, 3 pin (a melody piece
// per part), 11 singing. A topic's right answer is sent only with the topic by id.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
            list.add(topic);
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
        db.getAsJsonObject("practices").add(String.valueOf(id), practice);
        JsonObject data = new JsonObject();
        data.addProperty("practice_id", String.valueOf(id));
        return data;
    }
}
