// Part of the backend stand-in (see StubServer): courses, their chapters and lessons with the user's
// progress and locks, reviews with replies and likes, the study menu of a lesson, and the free VIP
// for rating the app.
//
// Progress (db "study", progress.<uid>.<catalog_id>): a lesson's entry holds a key for each of its
// sections passed ("vedio", "free", "chuang"; the value is its stars, 0-3), and "unlocked": true
// once a level test opened it. The rule: in a course's order, a lesson is open when the lesson
// before it is passed; a lesson without topics (dow_status "3") or for VIP members only never holds
// back the next one. A lesson is passed when its last section is; a catalog lesson (dow_status "1")
// when its sub-lessons, which follow the same rule among themselves, all are. In an open lesson the
// first section is open and each next one opens when the one before it is passed. A VIP-only
// lesson's sections stay locked unless the user is VIP now (vip.<uid> = end, unix seconds).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CourseApi {
    private static final int PAGE = 2;                 // courses, chapters and reviews per page
    private static final long REWARD = 5 * 86400;      // "恭喜你，获得5天VIP奖励"
    private static final String[] SECTIONS = {"vedio", "free", "chuang"};

    static void register(StubServer server) {
        server.on("/course/get_course_list", request -> {
            server.user(request);
            JsonArray list = new JsonArray();
            for (JsonObject course : page(items(server.db("courses").getAsJsonArray("courses")), request.num("page"))) {
                JsonObject card = new JsonObject();
                for (String key : new String[]{"id", "title", "label_title", "brief", "icon_path"}) {
                    card.add(key, course.get(key));
                }
                card.addProperty("star", average(server, course)[0]);
                list.add(card);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return StubServer.ok(data);
        });
        // type 1 the introduction, 2 the header with the chapters and my progress, 3 the reviews
        server.on("/course/course_details_new", request -> {
            JsonObject user = server.user(request);
            JsonObject course = course(server, request.num("course_id"));
            if (course == null) {
                return StubServer.answer(400, "课程不存在");
            }
            JsonObject data = new JsonObject();
            if (request.num("type") == 1) {
                data.add("brief", course.get("brief"));
            } else if (request.num("type") == 3) {
                data.add("title", course.get("title"));
                data.add("comment", reviews(server, course, user, request.num("page")));
            } else {
                data = detail(server, course, user, request);
            }
            return StubServer.ok(data);
        });
        // the sub-lessons of a catalog lesson
        server.on("/course/course_catalog", request -> {
            JsonObject user = server.user(request);
            JsonObject course = course(server, request.num("course_id"));
            Map<Integer, int[]> states = states(server, user, course);
            JsonArray rows = new JsonArray();
            for (JsonObject chapter : course == null ? new ArrayList<JsonObject>() : chapters(course)) {
                for (JsonObject lesson : items(chapter.getAsJsonArray("lessons"))) {
                    if (lesson.get("id").getAsInt() == request.num("catalog_id") && lesson.has("lessons")) {
                        for (JsonObject sub : items(lesson.getAsJsonArray("lessons"))) {
                            JsonObject row = lessonView(server, user, sub, states);
                            row.add("create_time", chapter.get("create_time"));
                            row.add("sing_topic_num", sub.get("sing_topic_num"));
                            row.add("void_path", sub.get("void_path"));
                            rows.add(row);
                        }
                    }
                }
            }
            return StubServer.ok(rows);
        });
        // a lesson's study menu: its video, free practice and level practice, [] where it has none
        server.on("/course/get_progress_bar", request -> {
            JsonObject user = server.user(request);
            JsonObject course = course(server, request.num("course_id"));
            Map<Integer, int[]> states = states(server, user, course);
            JsonObject lesson = lesson(course, request.num("catalog_id"));
            if (lesson == null || !lesson.has("sections")) {
                return StubServer.answer(400, "当前课程没有添加题");
            }
            JsonObject progress = progress(server, user, lesson);
            boolean open = states.get(lesson.get("id").getAsInt())[0] == 2 && (!vip(lesson) || vipLeft(server, user) > 0);
            List<String> sections = strings(lesson.getAsJsonArray("sections"));
            JsonObject data = new JsonObject();
            for (String name : SECTIONS) {
                if (!sections.contains(name)) {
                    data.add(name, new JsonArray());
                    continue;
                }
                JsonObject section = new JsonObject();
                section.addProperty("star", progress.has(name) ? progress.get(name).getAsInt() : 0);
                section.addProperty("study_status", progress.has(name) ? 1 : 0);
                section.addProperty("course_id", course.get("id").getAsString());
                section.addProperty("catalog_id", lesson.get("id").getAsString());
                section.addProperty("type", name.equals("chuang") ? 2 : 1);
                section.addProperty("lock_status", open ? 2 : 1);
                if (name.equals("vedio")) {
                    section.add("void_path", lesson.get("void_path"));
                }
                data.add(name, section);
                open = open && progress.has(name);
            }
            return StubServer.ok(data);
        });
        server.on("/course/get_comment_details", request -> {
            JsonObject user = server.user(request);
            JsonObject review = comment(server, request.num("comment_id"));
            if (review == null) {
                return StubServer.answer(400, "该评价已删除");
            }
            JsonObject data = view(server, review, user);
            data.add("course_id", review.get("course_id"));
            data.add("uid", review.get("uid"));
            JsonArray replies = new JsonArray();
            for (JsonObject reply : replies(server, review)) {
                replies.add(view(server, reply, user));
            }
            data.add("comment_data", replies);
            return StubServer.ok(data);
        });
        // type 1 a review of the course with 1-5 stars (one per user), type 2 a reply to review pid
        server.on("/course/comment_add", request -> {
            JsonObject user = server.user(request);
            JsonObject comment = new JsonObject();
            if (request.num("type") == 2) {
                JsonObject review = comment(server, request.num("pid"));
                if (review == null || review.get("pid").getAsInt() != 0) {
                    return StubServer.answer(400, "该评价已删除");
                }
                comment.add("course_id", review.get("course_id"));
                comment.add("pid", review.get("id"));
                comment.addProperty("stars", 0);
            } else {
                JsonObject course = course(server, request.num("course_id"));
                if (course == null) {
                    return StubServer.answer(400, "课程不存在");
                }
                if (request.num("stars") < 1 || request.num("stars") > 5) {
                    return StubServer.answer(400, "最少评价一颗星");
                }
                if (own(server, course, user) != null) {
                    return StubServer.answer(400, "您已评价过该课程");
                }
                comment.add("course_id", course.get("id"));
                comment.addProperty("pid", 0);
                comment.addProperty("stars", request.num("stars"));
            }
            JsonObject courses = server.db("courses");
            int id = courses.get("next_comment_id").getAsInt();
            courses.addProperty("next_comment_id", id + 1);
            comment.addProperty("id", id);
            comment.add("uid", user.get("id"));
            String name = user.has("username") ? user.get("username").getAsString() : "";
            comment.addProperty("username", name.isEmpty() ? user.get("mobile").getAsString() : name);
            comment.addProperty("head_icon_path", user.has("head_icon_path") ? user.get("head_icon_path").getAsString() : "");
            comment.addProperty("content", request.str("content"));
            comment.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            comment.add("likes", new JsonArray());
            comments(server).add(comment);
            return StubServer.answer(200, request.num("type") == 2 ? "回复成功" : "评价成功");
        });
        // only the author's own review (with its replies) or reply
        server.on("/course/comment_del", request -> {
            JsonObject user = server.user(request);
            JsonObject comment = comment(server, request.num("comment_id"));
            if (comment == null) {
                return StubServer.answer(400, "该评价已删除");
            }
            if (!comment.get("uid").equals(user.get("id"))) {
                return StubServer.answer(400, "只能删除自己的评价");
            }
            for (JsonObject reply : replies(server, comment)) {
                comments(server).remove(reply);
            }
            comments(server).remove(comment);
            return StubServer.answer(200, "删除成功");
        });
        // type 1: a like of a review or reply; a second one takes it back
        server.on("/fabulous/set_fabulous", request -> {
            JsonObject user = server.user(request);
            JsonObject comment = comment(server, request.num("target_id"));
            if (comment == null) {
                return StubServer.answer(400, "该评价已删除");
            }
            JsonArray likes = comment.getAsJsonArray("likes");
            if (likes.remove(user.get("id"))) {
                return StubServer.answer(200, "已取消点赞");
            }
            likes.add(user.get("id"));
            return StubServer.answer(200, "点赞成功");
        });
        // the reward for rating the app in a store: 5 days of VIP, once per user
        server.on("/usermember/pullVip", request -> {
            JsonObject user = server.user(request);
            JsonObject study = server.db("study");
            if (study.getAsJsonArray("vip_rewarded").contains(user.get("id"))) {
                return StubServer.answer(400, "您已领取过好评奖励");
            }
            study.getAsJsonArray("vip_rewarded").add(user.get("id"));
            study.getAsJsonObject("vip").addProperty(user.get("id").getAsString(), now() + Math.max(vipLeft(server, user), 0) + REWARD);
            return StubServer.answer(200, "恭喜你，获得5天VIP奖励");
        });
    }

    private static JsonObject detail(StubServer server, JsonObject course, JsonObject user, StubServer.Request request) {
        Map<Integer, int[]> states = states(server, user, course);
        List<JsonObject> chapters = chapters(course);
        int start = (Math.max(request.num("page"), 1) - 1) * PAGE;
        JsonElement prev = request.body.get("prev_last");
        if (prev != null && prev.isJsonObject() && prev.getAsJsonObject().has("id")) {
            for (int i = 0; i < chapters.size(); i++) {
                for (JsonObject lesson : items(chapters.get(i).getAsJsonArray("lessons"))) {
                    if (lesson.get("id").equals(prev.getAsJsonObject().get("id"))) {
                        start = i + 1;
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject chapter : chapters.subList(Math.min(start, chapters.size()), Math.min(start + PAGE, chapters.size()))) {
            JsonArray children = new JsonArray();
            for (JsonObject lesson : items(chapter.getAsJsonArray("lessons"))) {
                JsonObject child = lessonView(server, user, lesson, states);
                child.add("course_id", course.get("id"));
                child.add("dow_status", lesson.get("dow_status"));
                child.addProperty("catalog_count", lesson.has("lessons") ? lesson.getAsJsonArray("lessons").size() : 0);
                children.add(child);
            }
            JsonObject item = new JsonObject();
            item.add("title", chapter.get("title"));
            item.add("create_time", chapter.get("create_time"));
            item.add("_child", children);
            list.add(item);
        }
        int done = 0;
        int total = 0;
        for (JsonObject chapter : chapters) {
            for (JsonObject lesson : items(chapter.getAsJsonArray("lessons"))) {
                done += states.get(lesson.get("id").getAsInt())[1];
                total++;
            }
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "icon_path", "title", "label_title", "study_number"}) {
            data.add(key, course.get(key));
        }
        data.addProperty("star", average(server, course)[0]);
        data.addProperty("study_schedule", done + "," + total);
        JsonObject catalog = new JsonObject();
        catalog.add("list", list);
        data.add("catalog", catalog);
        return data;
    }

    /** A lesson as the lists show it: lock, my pass and stars, and the VIP fields for the user. */
    private static JsonObject lessonView(StubServer server, JsonObject user, JsonObject lesson, Map<Integer, int[]> states) {
        int[] state = states.get(lesson.get("id").getAsInt());
        JsonObject vipRecord = server.db("study").getAsJsonObject("vip");
        boolean hadVip = vipRecord.has(user.get("id").getAsString());
        JsonObject view = new JsonObject();
        view.add("id", lesson.get("id"));
        view.add("title", lesson.get("title"));
        view.addProperty("lock_status", state[0]);
        view.addProperty("study_status", state[1]);
        view.addProperty("star", state[2]);
        view.add("study_number", lesson.get("study_number"));
        view.addProperty("is_vip", vipLeft(server, user) > 0);
        // a VIP-only lesson: 1 asks to rate the app for VIP, 2 tells the VIP time left (or that it ended)
        view.addProperty("task_status", vip(lesson) ? (hadVip ? 2 : 1) : 0);
        view.addProperty("last_expire", vip(lesson) && hadVip ? vipLeft(server, user) : 0);
        return view;
    }

    /** lock_status (1 locked, 2 open), study_status (1 passed) and stars of each lesson of the course, by id. */
    private static Map<Integer, int[]> states(StubServer server, JsonObject user, JsonObject course) {
        Map<Integer, int[]> states = new HashMap<>();
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject chapter : course == null ? new ArrayList<JsonObject>() : chapters(course)) {
            lessons.addAll(items(chapter.getAsJsonArray("lessons")));
        }
        walk(server, user, lessons, true, states);
        return states;
    }

    /** Applies the rule to lessons in order, the first open when open is; answers whether the next one is open. */
    private static boolean walk(StubServer server, JsonObject user, List<JsonObject> lessons, boolean open, Map<Integer, int[]> states) {
        for (JsonObject lesson : lessons) {
            JsonObject progress = progress(server, user, lesson);
            boolean opened = open || progress.has("unlocked");
            boolean passed;
            int star = 0;
            if (lesson.has("lessons")) {
                List<JsonObject> subs = items(lesson.getAsJsonArray("lessons"));
                passed = walk(server, user, subs, opened, states);
                star = 3;
                for (JsonObject sub : subs) {
                    int[] state = states.get(sub.get("id").getAsInt());
                    star = state[1] == 1 ? Math.min(star, state[2]) : star;
                }
                star = passed ? star : 0;
            } else {
                List<String> sections = lesson.has("sections") ? strings(lesson.getAsJsonArray("sections")) : new ArrayList<>();
                passed = !sections.isEmpty() && progress.has(sections.get(sections.size() - 1));
                star = passed ? progress.get(sections.get(sections.size() - 1)).getAsInt() : 0;
            }
            states.put(lesson.get("id").getAsInt(), new int[]{opened ? 2 : 1, passed ? 1 : 0, star});
            open = opened && (passed || vip(lesson) || "3".equals(lesson.has("dow_status") ? lesson.get("dow_status").getAsString() : ""));
        }
        return open;
    }

    /** page (from 1) of the reviews, the average, and whether the user has reviewed the course. */
    private static JsonObject reviews(StubServer server, JsonObject course, JsonObject user, int page) {
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonObject c : items(comments(server))) {
            if (c.get("course_id").equals(course.get("id")) && c.get("pid").getAsInt() == 0) {
                reviews.add(0, c);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject review : page(reviews, page)) {
            list.add(view(server, review, user));
        }
        String[] average = average(server, course);
        JsonObject avg = new JsonObject();
        avg.addProperty("ave_stars", average[0]);
        for (int n = 1; n <= 5; n++) {
            avg.addProperty("xing" + n, average[n]);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("user_comment_status", own(server, course, user) != null ? 1 : 0);
        comment.add("avg_comment", avg);
        comment.add("list", list);
        return comment;
    }

    /** A review or reply as the lists show it to the user. */
    private static JsonObject view(StubServer server, JsonObject comment, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "username", "head_icon_path", "content", "create_time", "stars"}) {
            view.add(key, comment.get(key));
        }
        view.addProperty("reply_number", replies(server, comment).size());
        view.addProperty("fabulous_number", comment.getAsJsonArray("likes").size());
        view.addProperty("fabulous_status", comment.getAsJsonArray("likes").contains(user.get("id")) ? 1 : 2);
        view.addProperty("user_comment_status", comment.get("uid").equals(user.get("id")) ? 1 : 0);
        return view;
    }

    /** The average stars of the course's reviews and, for 1..5 stars, their share on a 0-10 scale, as "4.5". */
    private static String[] average(StubServer server, JsonObject course) {
        int[] count = new int[6];
        int sum = 0;
        for (JsonObject c : items(comments(server))) {
            if (c.get("course_id").equals(course.get("id")) && c.get("pid").getAsInt() == 0) {
                count[c.get("stars").getAsInt()]++;
                count[0]++;
                sum += c.get("stars").getAsInt();
            }
        }
        String[] average = new String[6];
        average[0] = String.format(Locale.US, "%.1f", count[0] == 0 ? 0.0 : (double) sum / count[0]);
        for (int n = 1; n <= 5; n++) {
            average[n] = String.format(Locale.US, "%.1f", count[0] == 0 ? 0.0 : count[n] * 10.0 / count[0]);
        }
        return average;
    }

    private static JsonObject own(StubServer server, JsonObject course, JsonObject user) {
        for (JsonObject c : items(comments(server))) {
            if (c.get("course_id").equals(course.get("id")) && c.get("pid").getAsInt() == 0 && c.get("uid").equals(user.get("id"))) {
                return c;
            }
        }
        return null;
    }

    private static List<JsonObject> replies(StubServer server, JsonObject review) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject c : items(comments(server))) {
            if (c.get("pid").equals(review.get("id"))) {
                replies.add(c);
            }
        }
        return replies;
    }

    private static JsonObject comment(StubServer server, int id) {
        for (JsonObject c : items(comments(server))) {
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    private static JsonArray comments(StubServer server) {
        return server.db("courses").getAsJsonArray("comments");
    }

    private static JsonObject course(StubServer server, int id) {
        for (JsonObject course : items(server.db("courses").getAsJsonArray("courses"))) {
            if (course.get("id").getAsInt() == id) {
                return course;
            }
        }
        return null;
    }

    private static List<JsonObject> chapters(JsonObject course) {
        return items(course.getAsJsonArray("chapters"));
    }

    /** A lesson or sub-lesson of the course. */
    private static JsonObject lesson(JsonObject course, int id) {
        for (JsonObject chapter : course == null ? new ArrayList<JsonObject>() : chapters(course)) {
            for (JsonObject lesson : items(chapter.getAsJsonArray("lessons"))) {
                List<JsonObject> all = lesson.has("lessons") ? items(lesson.getAsJsonArray("lessons")) : new ArrayList<>();
                all.add(lesson);
                for (JsonObject l : all) {
                    if (l.get("id").getAsInt() == id) {
                        return l;
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject progress(StubServer server, JsonObject user, JsonObject lesson) {
        JsonObject mine = server.db("study").getAsJsonObject("progress").getAsJsonObject(user.get("id").getAsString());
        JsonObject entry = mine == null ? null : mine.getAsJsonObject(lesson.get("id").getAsString());
        return entry == null ? new JsonObject() : entry;
    }

    private static boolean vip(JsonObject lesson) {
        return lesson.has("vip") && lesson.get("vip").getAsBoolean();
    }

    /** Seconds of VIP the user has left: 0 or less when it ended or never began. */
    private static long vipLeft(StubServer server, JsonObject user) {
        JsonElement end = server.db("study").getAsJsonObject("vip").get(user.get("id").getAsString());
        return end == null ? 0 : end.getAsLong() - now();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int start = (Math.max(page, 1) - 1) * PAGE;
        return all.subList(Math.min(start, all.size()), Math.min(start + PAGE, all.size()));
    }

    private static List<JsonObject> items(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        for (JsonElement e : array) {
            strings.add(e.getAsString());
        }
        return strings;
    }
}
