// Part of the backend stand-in (see StubServer): agreement texts, guide pages, version info and
// app-open records.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SettingsApi {
    static void register(StubServer server) {
        // agreement texts by type: "1" service agreement, "2" privacy policy, 4 VIP terms
        server.on("/settings/xieyi", request -> {
            JsonObject text = server.db("settings").getAsJsonObject("xieyi").getAsJsonObject(request.str("type"));
            return text == null ? StubServer.answer(400, "没有该协议") : StubServer.ok(text);
        });
        // the first-run guide's images
        server.on("/settings/yindao", request -> StubServer.ok(server.db("settings").getAsJsonArray("yindao")));
        // the newest version for the platform; null data when none is published
        server.on("/settings/check_version", request ->
                StubServer.ok(server.db("settings").getAsJsonObject("version").get(request.str("platform"))));
        // each app start is recorded, with the token when the user is logged in
        server.on("/index/openApp", request -> {
            JsonArray opens = server.db("settings").getAsJsonArray("opens");
            JsonObject open = new JsonObject();
            open.addProperty("token", request.str("token"));
            open.addProperty("model_type", request.num("model_type"));
            opens.add(open);
            return StubServer.ok(null);
        });
    }
}
