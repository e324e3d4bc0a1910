// Part of the backend stand-in (see StubServer): a lesson's video as the video screen loads it
// (data/videos.json, by catalog_id; "seen" counts each user's views) and what that screen reports:
// a view, the video watched to the end (the lesson's "vedio" section passed, with 3 stars, in
// study.json progress as CourseApi reads it) and the seconds studied (the day's sum in the profile's
// study_log, which UserApi reads).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

class VideoApi {
    static void register(StubServer server) {
        server.on("/course/study_void", request -> {
            JsonObject user = server.user(request);
            JsonObject video = video(server, request);
            if (video == null) {
                return StubServer.answer(400, "该课程暂无视频");
            }
            JsonObject info = video.deepCopy();
            info.remove("seen");
            info.addProperty("course_id", request.num("course_id"));
            info.addProperty("catalog_id", request.num("catalog_id"));
            info.addProperty("catalog_title", video.get("title").getAsString());
            JsonObject seen = child(video, "seen");
            info.addProperty("self_see_number", seen.has(uid(user)) ? seen.get(uid(user)).getAsInt() : 0);
            info.addProperty("collection_status", CollectionApi.list(server, user, "video").contains(new JsonPrimitive(request.num("catalog_id"))) ? 1 : 2);
            JsonArray list = new JsonArray();
            list.add(info);
            return StubServer.ok(list);
        });
        server.on("/void_study/study_video", request -> {
            JsonObject user = server.user(request);
            JsonObject video = video(server, request);
            if (video == null) {
                return StubServer.answer(400, "该课程暂无视频");
            }
            JsonObject seen = child(video, "seen");
            video.addProperty("study_number", video.get("study_number").getAsInt() + 1);
            seen.addProperty(uid(user), seen.has(uid(user)) ? seen.get(uid(user)).getAsInt() + 1 : 1);
            return StubServer.answer(200, "成功");
        });
        server.on("/course/set_study", request -> {
            JsonObject user = server.user(request);
            if (video(server, request) == null) {
                return StubServer.answer(400, "该课程暂无视频");
            }
            JsonObject progress = child(server.db("study").getAsJsonObject("progress"), uid(user));
            child(progress, request.str("catalog_id")).addProperty("vedio", 3);
            return StubServer.answer(200, "成功");
        });
        server.on("/course/study_time", request -> {
            JsonObject user = server.user(request);
            JsonObject log = UserApi.profile(server, user).getAsJsonObject("study_log");
            String day = LocalDate.now().toString();
            log.addProperty(day, (log.has(day) ? log.get(day).getAsInt() : 0) + Math.max(request.num("time"), 0));
            return StubServer.answer(200, "成功");
        });
    }

    private static JsonObject video(StubServer server, StubServer.Request request) {
        return server.db("videos").getAsJsonObject(request.str("catalog_id"));
    }

    private static String uid(JsonObject user) {
        return user.get("id").getAsString();
    }

    /** parent[key], made an empty object first when missing. */
    static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }
}
