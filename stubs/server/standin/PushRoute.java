/*
 * Stand-in for the push server of the push package (ie.nordavex.extremepush, BuildConfig.PUSH_URL):
 * registers devices (push id and key), keeps what each sends (sync values, tags, impressions,
 * events, actions, location and beacon hits), and answers from it and from stubs/data/push.json
 * (inbox, badge, locations; the iBeacon UUIDs to watch for come with the registration). A device
 * it does not know gets code 901, as the real one answers.
 * POST send {"to": push id or none for all, "push": {...}} queues a push for the next reply that
 * carries pushes (event, location and beacon hits) and puts it in the inbox.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every POST goes into received before anything else, so sent() also shows requests answered 404
 * with code 901. A push from send waits in each device's pending list until one of the hit paths
 * hands out the whole list and empties it.
 */
public final class PushRoute implements StandInServer.Route {

    private static final class Device {
        final String key = UUID.randomUUID().toString().replace("-", "");
        final JsonObject data = new JsonObject();
        final JsonArray inbox = new JsonArray();
        final JsonArray pending = new JsonArray();
        int read;
    }

    private final JsonObject seed;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<String[]> received = new ArrayList<>();

    public PushRoute(StandInServer server) throws IOException {
        seed = JsonParser.parseString(server.read("push.json")).getAsJsonObject();
    }

    @Override
    public String prefix() {
        return "/push/";
    }

    /** The bodies received on a path ("device/register", "event/hit"...), oldest first. */
    public synchronized List<JsonObject> sent(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) bodies.add(JsonParser.parseString(request[1]).getAsJsonObject());
        }
        return bodies;
    }

    /** The values a device synced (token, user id...). */
    public synchronized JsonObject data(String pushId) {
        Device device = devices.get(pushId);
        return device == null ? null : device.data.deepCopy();
    }

    @Override
    public synchronized boolean handle(StandInServer.Exchange exchange) throws IOException {
        if (!exchange.method.equals("POST")) return false;
        JsonObject body = JsonParser.parseString(exchange.body.isEmpty() ? "{}" : exchange.body).getAsJsonObject();
        received.add(new String[]{exchange.path, body.toString()});
        if (exchange.path.equals("send")) {
            return send(exchange, body);
        }
        if (exchange.path.equals("device/register")) {
            // Ids count up from 1001 by the number of devices registered, so the first device is
            // 1001 and the second 1002. Each new device starts with the seeded inbox messages.
            String id = String.valueOf(devices.size() + 1001);
            Device device = new Device();
            devices.put(id, device);
            for (JsonElement message : seed.getAsJsonArray("inbox")) device.inbox.add(message);
            exchange.json(200, "{\"code\":200,\"success\":true,\"id\":\"" + id + "\",\"key\":\"" + device.key
                    + "\",\"ibeacon_uuids\":" + seed.get("ibeacon_uuids") + "}");
            return true;
        }
        Device device = devices.get(body.has("id") ? body.get("id").getAsString() : "");
        if (device == null) {
            exchange.json(404, "{\"code\":901,\"message\":\"Unknown device\"}");
            return true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "OK");
        answer.addProperty("success", true);
        switch (exchange.path) {
            case "device/update":
                for (Map.Entry<String, JsonElement> value : body.getAsJsonObject("data").entrySet()) {
                    device.data.add(value.getKey(), value.getValue());
                }
                break;
            case "event/hit":
            case "location/hit":
            case "location/exit":
            case "beacon/hit":
            case "beacon/exit":
                answer.add("pushes", device.pending.deepCopy());
                while (device.pending.size() > 0) device.pending.remove(0);
                break;
            case "inbox/list":
                device.read = device.inbox.size();
                answer.addProperty("html", inboxHtml(device.inbox));
                answer.addProperty("max_age", 3600);
                break;
            case "inbox/badge":
                // Unread means the messages added since the last inbox/list. For example, 3
                // messages after a list that saw 2 gives "1".
                answer.addProperty("badge", String.valueOf(device.inbox.size() - device.read));
                break;
            case "location/check":
                answer.add("locations", seed.getAsJsonArray("locations"));
                answer.add("country_uuid", seed.get("country_uuid"));
                break;
            case "tags/hit":
            case "impressions/hit":
            case "action/hit":
            case "inapp/stored":
                break;
            default:
                return false;
        }
        exchange.json(200, answer.toString());
        return true;
    }

    private boolean send(StandInServer.Exchange exchange, JsonObject body) throws IOException {
        JsonObject push = body.getAsJsonObject("push");
        int count = 0;
        for (Map.Entry<String, Device> device : devices.entrySet()) {
            if (!body.has("to") || body.get("to").getAsString().equals(device.getKey())) {
                device.getValue().pending.add(push);
                device.getValue().inbox.add(push);
                count++;
            }
        }
        exchange.json(200, "{\"code\":200,\"sent\":" + count + "}");
        return true;
    }

    private static String inboxHtml(JsonArray inbox) {
        StringBuilder html = new StringBuilder("<ul>");
        for (JsonElement element : inbox) {
            JsonObject message = element.getAsJsonObject();
            html.append("<li><a href=\"").append(text(message, "url")).append("\">").append(text(message, "title"))
                    .append("</a> ").append(text(message, "alert")).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString().replace("<", "&lt;") : "";
    }
}
