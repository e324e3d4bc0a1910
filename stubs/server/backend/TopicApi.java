// Part of the backend stand-in (see StubServer): the lessons' topics as the exercise screens load
// them: a practice of a lesson's topics, a course's level test, one topic by id; answers checked
// and recorded (a wrong one goes into the user's wrong-answer book, study.json wrong.<uid>), a
// practice's result, the wrong-answer book and error reports, the study overview. A passed practice
// marks the lesson's section in study.json progress (type 1 "free", type 2 the level, "chuang"); a
// level test (type 3) gets its answers together and gives a level (topics.json
// level_tests.<course_id>.levels, 1..n) that unlocks the lessons of the levels reached
// ("unlocked": true), reported by /topic/level_over.
// Topic kinds (topic_type_id): 1 fill-in boxes, 2 choice, 3 pin (a melody piece per part), 4 order
// (排), 5 pick several (多), 6 keys (键), 11 singing. An answer is a list of strings: the boxes'
// texts, the ticked choices' indexes, the pieces' ids part by part, the items' names in order (4, 6;
// the keys from the lowest), the singing score; "right" holds the right one (any order for 2 and 5;
// for 11 the pass mark) and is never sent;
// answer.content is its text for the user.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
            JsonObject test = server.db("topics").getAsJsonObject("level_tests").getAsJsonObject(request.str("course_id"));
            if (test == null) {
                return StubServer.answer(400, "该课程暂无等级测试");
            }
            JsonArray ids = test.getAsJsonArray("topics");
            JsonObject practice = start(server, user, request, ids);
            JsonObject practices = server.db("topics").getAsJsonObject("practices");
            practices.getAsJsonObject(practice.get("practice_id").getAsString()).addProperty("type", 3);
            JsonObject data = new JsonObject();
            data.add("level_test_id", practice.get("practice_id"));
            data.add("list", withoutAnswers(server, ids));
            return StubServer.ok(data);
        });
        // one topic by id (wrong-answer book, collection): answer.u_answer = the user's last answer,
        // collection_status 1 collected / 2 not
        server.on("/topic/get_wrong_details", request -> {
            JsonObject user = server.user(request);
            JsonObject topic = topic(server, request.num("topic_id"));
            if (topic == null) {
                return StubServer.answer(400, "题目不存在");
            }
            JsonObject data = topic.deepCopy();
            data.remove("right");
            JsonElement mine = VideoApi.child(server.db("topics").getAsJsonObject("last"), user.get("id").getAsString()).get(topic.get("id").getAsString());
            data.getAsJsonObject("answer").add("u_answer", mine == null ? new JsonArray() : mine.deepCopy());
            data.addProperty("collection_status", CollectionApi.list(server, user, "topic").contains(topic.get("id")) ? 1 : 2);
            return StubServer.ok(data);
        });
        server.on("/topic/del_wrong_topic", request -> {
            JsonObject user = server.user(request);
            userList(server.db("study").getAsJsonObject("wrong"), user).remove(new JsonPrimitive(request.num("topic_id")));
            return StubServer.answer(200, "已移出错题集");
        });
        // an error report on a topic: type "1".."4", a text, an upload's id (or "") and the phone model
        server.on("/topic/topic_error", request -> {
            JsonObject user = server.user(request);
            if (topic(server, request.num("topic_id")) == null) {
                return StubServer.answer(400, "题目不存在");
            }
            JsonObject report = new JsonObject();
            report.add("uid", user.get("id"));
            report.addProperty("topic_id", request.num("topic_id"));
            for (String key : new String[]{"type", "content", "icon", "model"}) {
                report.addProperty(key, request.str(key));
            }
            report.add("icon_path", server.db("profiles").getAsJsonObject("uploads").get(request.str("icon")));
            JsonObject db = server.db("topics");
            if (!db.has("reports")) {
                db.add("reports", new JsonArray());
            }
            db.getAsJsonArray("reports").add(report);
            return StubServer.answer(200, "提交成功");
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
                u.addProperty("answer", kind == 2 ? option(topic, given.get(i)) : given.get(i));
                boolean ok = kind == 2 || kind == 5 ? right.contains(given.get(i)) : kind == 11 ? passed(given.get(i), right)
                        : i < right.size() && right.get(i).equals(given.get(i));
                u.addProperty("status", ok ? 1 : 2);
                mine.add(u);
            }
            if (kind == 2 || kind == 5) {
                Collections.sort(given);
                Collections.sort(right);
            }
            int status = given.equals(right) || kind == 11 && given.size() == 1 && passed(given.get(0), right) ? 1 : 2;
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
        // rate lu = right / all topics (two decimals, cut); 70 % passes; a passed practice marks the
        // lesson's "free" (type 1) or "chuang" (type 2, the level) section passed with its stars (the best so far)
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
            if (percent >= 70) {
                JsonObject entry = progress(server, user, practice.get("catalog_id").getAsString());
                String section = practice.get("type").getAsInt() == 2 ? "chuang" : "free";
                entry.addProperty(section, Math.max(star, entry.has(section) ? entry.get(section).getAsInt() : 0));
            }
            return StubServer.ok(data);
        });
        // a level test's answers [{topic_id, answer}]: level = 1 + right * (levels - 1) / all; the
        // lessons of levels 1..level are unlocked, those not unlocked before listed as this_open_catalog
        server.on("/topic/set_level_test", request -> {
            JsonObject user = server.user(request);
            JsonObject practice = server.db("topics").getAsJsonObject("practices").getAsJsonObject(request.str("level_test_id"));
            if (practice == null || !practice.get("uid").equals(user.get("id")) || practice.get("type").getAsInt() != 3) {
                return StubServer.answer(400, "测试不存在");
            }
            JsonElement sent = JsonParser.parseString(request.str("answer"));
            for (JsonElement e : sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                JsonObject topic = topic(server, e.getAsJsonObject().get("topic_id").getAsInt());
                if (topic != null && practice.getAsJsonArray("topics").contains(topic.get("id"))) {
                    int status = status(topic, strings(e.getAsJsonObject().getAsJsonArray("answer")));
                    practice.getAsJsonObject("answers").addProperty(topic.get("id").getAsString(), status);
                }
            }
            int total = practice.getAsJsonArray("topics").size();
            int correct = 0;
            for (Map.Entry<String, JsonElement> answer : practice.getAsJsonObject("answers").entrySet()) {
                correct += answer.getValue().getAsInt() == 1 ? 1 : 0;
            }
            JsonArray levels = levels(server, practice);
            int level = Math.min(levels.size(), 1 + (total == 0 ? 0 : correct * (levels.size() - 1) / total));
            practice.addProperty("level", level);
            practice.addProperty("score", total == 0 ? 0 : correct * 100 / total);
            JsonArray opened = new JsonArray();
            for (int l = 0; l < level; l++) {
                for (JsonElement id : levels.get(l).getAsJsonObject().getAsJsonArray("open")) {
                    JsonObject entry = progress(server, user, id.getAsString());
                    if (!entry.has("unlocked")) {
                        entry.addProperty("unlocked", true);
                        JsonObject lesson = lesson(server, id.getAsInt());
                        lesson.addProperty("level", l + 1);
                        opened.add(lesson);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("level_test_id", request.num("level_test_id"));
            data.addProperty("correct_number", correct);
            data.addProperty("error_number", total - correct);
            data.addProperty("have_opend", opened.size() > 0 ? 1 : 0);
            data.add("this_open_catalog", opened);
            return StubServer.ok(data);
        });
        // the report of a level test: LeaveInfo {level, score, wenan, list: the test's lessons, lock_status 2 = opened}
        server.on("/topic/level_over", request -> {
            JsonObject user = server.user(request);
            JsonObject practice = server.db("topics").getAsJsonObject("practices").getAsJsonObject(request.str("level_test_id"));
            if (practice == null || !practice.get("uid").equals(user.get("id")) || !practice.has("level")) {
                return StubServer.answer(400, "测试报告不存在");
            }
            int level = practice.get("level").getAsInt();
            JsonArray levels = levels(server, practice);
            JsonArray list = new JsonArray();
            for (int l = 0; l < levels.size(); l++) {
                for (JsonElement id : levels.get(l).getAsJsonObject().getAsJsonArray("open")) {
                    JsonObject row = new JsonObject();
                    row.add("title", lesson(server, id.getAsInt()).get("title"));
                    row.addProperty("lock_status", l < level ? 2 : 1);
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("level", level);
            data.add("score", practice.get("score"));
            data.add("wenan", levels.get(level - 1).getAsJsonObject().get("wenan"));
            data.add("list", list);
            return StubServer.ok(data);
        });
        // the level test's introduction
        server.on("/topic/tiao_clerk", request -> {
            server.user(request);
            return StubServer.ok(server.db("topics").getAsJsonObject("tiao_clerk").deepCopy());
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
                    list.add(row(topic));
                }
            }
            return StubServer.ok(list);
        });
        // top: minutes today, days in a row, minutes in all (the profile's study_log); low: each course
        // the user has studied, ratio = its lessons' sections passed / all (status "0" = off sale)
        server.on("/course/study_survey", request -> {
            JsonObject user = server.user(request);
            String[] times = UserApi.studyTimes(UserApi.profile(server, user).getAsJsonObject("study_log"));
            JsonObject top = new JsonObject();
            top.addProperty("today", times[0]);
            top.addProperty("day", times[1]);
            top.addProperty("add_up", times[2]);
            JsonObject progress = VideoApi.child(server.db("study").getAsJsonObject("progress"), user.get("id").getAsString());
            JsonArray list = new JsonArray();
            for (JsonElement e : server.db("courses").getAsJsonArray("courses")) {
                JsonObject course = e.getAsJsonObject();
                int all = 0;
                int passed = 0;
                boolean studied = false;
                for (JsonObject lesson : lessons(course)) {
                    JsonObject mine = progress.getAsJsonObject(lesson.get("id").getAsString());
                    studied |= mine != null;
                    for (JsonElement section : lesson.has("sections") ? lesson.getAsJsonArray("sections") : new JsonArray()) {
                        all++;
                        passed += mine != null && mine.has(section.getAsString()) ? 1 : 0;
                    }
                }
                if (studied) {
                    JsonObject row = new JsonObject();
                    row.add("course_id", course.get("id"));
                    for (String key : new String[]{"title", "label_title", "icon_path"}) {
                        row.add(key, course.get(key));
                    }
                    row.addProperty("ratio", String.format(Locale.ROOT, "%.3f", all == 0 ? 0.0 : (double) passed / all));
                    row.addProperty("status", course.has("status") ? course.get("status").getAsString() : "1");
                    list.add(row);
                }
            }
            JsonObject low = new JsonObject();
            low.add("list", list);
            JsonObject data = new JsonObject();
            data.add("top", top);
            data.add("low", low);
            return StubServer.ok(data);
        });
    }

    /** A course's lessons and sub-lessons. */
    private static List<JsonObject> lessons(JsonObject course) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            for (JsonElement lesson : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                all.add(lesson.getAsJsonObject());
                for (JsonElement sub : lesson.getAsJsonObject().has("lessons") ? lesson.getAsJsonObject().getAsJsonArray("lessons") : new JsonArray()) {
                    all.add(sub.getAsJsonObject());
                }
            }
        }
        return all;
    }

    /** The text of choice [index] of a choice topic, for the user's answer as shown. */
    private static String option(JsonObject topic, String index) {
        JsonArray options = topic.getAsJsonArray("option");
        int i = index.matches("\\d+") ? Integer.parseInt(index) : -1;
        return i >= 0 && i < options.size() ? options.get(i).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("content").getAsString() : index;
    }

    private static JsonObject topics(StubServer server) {
        return server.db("topics").getAsJsonObject("topics");
    }

    /** A topic as the lists of topics show it (CollectionInfo): {topic {id}, list = its title}. */
    static JsonObject row(JsonObject topic) {
        JsonObject row = new JsonObject();
        JsonObject ref = new JsonObject();
        ref.add("id", topic.get("id"));
        row.add("topic", ref);
        row.add("list", topic.get("title"));
        return row;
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

    /** 1 when [given] is the topic's right answer (in any order for kinds 2 and 5), else 2. */
    private static int status(JsonObject topic, List<String> given) {
        List<String> right = strings(topic.getAsJsonArray("right"));
        List<String> mine = new ArrayList<>(given);
        int kind = topic.get("topic_type_id").getAsInt();
        if (kind == 2 || kind == 5) {
            Collections.sort(mine);
            Collections.sort(right);
        }
        return mine.equals(right) ? 1 : 2;
    }

    /** The user's progress entry of a lesson (study.json progress.<uid>.<catalog_id>), made the first time. */
    private static JsonObject progress(StubServer server, JsonObject user, String lesson) {
        JsonObject progress = server.db("study").getAsJsonObject("progress");
        if (!progress.has(user.get("id").getAsString())) {
            progress.add(user.get("id").getAsString(), new JsonObject());
        }
        JsonObject mine = progress.getAsJsonObject(user.get("id").getAsString());
        if (!mine.has(lesson)) {
            mine.add(lesson, new JsonObject());
        }
        return mine.getAsJsonObject(lesson);
    }

    /** The levels of the level test this practice is of. */
    private static JsonArray levels(StubServer server, JsonObject practice) {
        JsonObject tests = server.db("topics").getAsJsonObject("level_tests");
        return tests.getAsJsonObject(practice.get("course_id").getAsString()).getAsJsonArray("levels");
    }

    /** A chapter's lesson as this_open_catalog lists it: {id, title, parent_title (the chapter)}. */
    private static JsonObject lesson(StubServer server, int id) {
        for (JsonElement course : server.db("courses").getAsJsonArray("courses")) {
            for (JsonElement chapter : course.getAsJsonObject().getAsJsonArray("chapters")) {
                for (JsonElement lesson : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                    if (lesson.getAsJsonObject().get("id").getAsInt() == id) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", id);
                        row.add("title", lesson.getAsJsonObject().get("title"));
                        row.add("parent_title", chapter.getAsJsonObject().get("title"));
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /** A singing score that reaches the pass mark (right[0]). */
    private static boolean passed(String score, List<String> right) {
        return score.matches("\\d+(\\.\\d+)?") && Double.parseDouble(score) >= Double.parseDouble(right.get(0));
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
