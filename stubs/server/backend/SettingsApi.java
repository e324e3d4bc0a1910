// Part of the backend stand-in (see StubServer): the app's settings texts.
package backend;

import com.google.gson.JsonObject;

class SettingsApi {
    static void register(StubServer server) {
        JsonObject data = StubServer.data("settings");
        JsonObject texts = data.getAsJsonObject("xieyi");
        // agreement texts by type: "1" service agreement, "2" privacy policy, 4 VIP terms
        server.on("/settings/xieyi", request -> {
            JsonObject text = texts.getAsJsonObject(request.str("type"));
            return text == null ? StubServer.fail(400, "没有该协议") : StubServer.ok(text);
        });
    }
}
