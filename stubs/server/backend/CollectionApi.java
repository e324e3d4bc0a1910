// Part of the backend stand-in (see StubServer): the user's collections in study.json
// collections.<uid>: "video" (lessons by catalog_id, type 1) and "topic" (topics by id, type 2).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class CollectionApi {
    static void register(StubServer server) {
        // type 1 the videos: {id = catalog_id, course_id, title, void_path}; type 2 the topics: {topic{id}, list = its title parts}
        server.on("/collection/get_collection", request -> {
            JsonObject user = server.user(request);
            JsonArray rows = new JsonArray();
            if (request.num("type") == 2) {
                for (JsonElement id : list(server, user, "topic")) {
                    JsonObject topic = TopicApi.topic(server, id.getAsInt());
                    if (topic != null) {
                        rows.add(TopicApi.row(topic));
                    }
                }
                return StubServer.ok(rows);
            }
            for (JsonElement id : list(server, user, "video")) {
                for (JsonElement course : server.db("courses").getAsJsonArray("courses")) {
                    JsonObject lesson = lesson(course.getAsJsonObject(), id.getAsInt());
                    if (lesson != null) {
                        JsonObject row = new JsonObject();
                        row.add("id", lesson.get("id"));
                        row.add("course_id", course.getAsJsonObject().get("id"));
                        row.add("title", lesson.get("title"));
                        row.add("void_path", lesson.get("void_path"));
                        rows.add(row);
                    }
                }
            }
            return StubServer.ok(rows);
        });
        // type 1: collects the lesson's video (catalog_id), type 2 the topic (topic_id), or takes it back when it is collected
        server.on("/collection/set_collection", request -> {
            JsonObject user = server.user(request);
            boolean topic = request.num("type") == 2;
            if (topic ? TopicApi.topic(server, request.num("topic_id")) == null
                    : request.num("type") != 1 || server.db("videos").get(request.str("catalog_id")) == null) {
                return StubServer.answer(400, "参数错误");
            }
            JsonArray ids = list(server, user, topic ? "topic" : "video");
            int id = request.num(topic ? "topic_id" : "catalog_id");
            boolean removed = ids.remove(new JsonPrimitive(id));
            if (!removed) {
                ids.add(id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("collection_status", removed ? 2 : 1);
            JsonObject reply = StubServer.ok(data);
            reply.addProperty("msg", removed ? "取消收藏" : "收藏成功");
            return reply;
        });
    }

    /** collections.<uid>[kind], made empty first for a new user. */
    static JsonArray list(StubServer server, JsonObject user, String kind) {
        JsonObject mine = VideoApi.child(server.db("study").getAsJsonObject("collections"), user.get("id").getAsString());
        if (!mine.has(kind)) {
            mine.add(kind, new JsonArray());
        }
        return mine.getAsJsonArray(kind);
    }

    /** A lesson or sub-lesson of the course. */
    private static JsonObject lesson(JsonObject course, int id) {
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            for (JsonElement e : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                JsonArray all = lesson.has("lessons") ? lesson.getAsJsonArray("lessons").deepCopy() : new JsonArray();
                all.add(lesson);
                for (JsonElement l : all) {
                    if (l.getAsJsonObject().get("id").getAsInt() == id) {
                        return l.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }
}
