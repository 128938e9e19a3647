/*
 * Stand-in for the three IP geolocation services the splash asks in turn (ipapi.co, ipinfo.io,
 * ip-api.com), under /geo/ipapi/json, /geo/ipinfo/json and /geo/ip-api/json: the caller's address is
 * looked up in stubs/data/geo.json and answered in each service's own shape; unknown addresses 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

final class Geo implements StandInServer.Route {

    private final StandInServer server;

    Geo(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/geo/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        String ip = ex.http.getRemoteAddress().getAddress().getHostAddress();
        JsonObject place = JsonParser.parseString(server.read("geo.json")).getAsJsonObject().getAsJsonObject(ip);
        if (place == null || !ex.method.equals("GET")) return false;
        String code = place.get("code").getAsString();
        String name = place.get("name").getAsString();
        // Each answer carries only the address and country fields. The public services also return
        // region, city and more, and they look up any public address rather than a fixed list.
        switch (ex.path) {
            case "ipapi/json":
                ex.json(200, "{\"ip\":\"" + ip + "\",\"country\":\"" + code + "\",\"country_name\":\"" + name + "\"}");
                return true;
            case "ipinfo/json":
                ex.json(200, "{\"ip\":\"" + ip + "\",\"country\":\"" + code + "\"}");
                return true;
            case "ip-api/json":
                ex.json(200, "{\"status\":\"success\",\"query\":\"" + ip + "\",\"country\":\"" + name + "\",\"countryCode\":\"" + code + "\"}");
                return true;
            default:
                return false;
        }
    }
}
