/*
 * Stand-in for the game operator's account service (PAS) under /pas/api/v3_14_0/: log-in of a player
 * who holds a backend session (answered with the pt-tmp cookie), the launch URL template per URL
 * type of the catalogue, log-out, and the game pages those URLs open.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;

final class Pas implements StandInServer.Route {

    private final StandInServer server;

    Pas(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/pas/api/v3_14_0/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        if (ex.method.equals("POST") && ex.path.equals("login")) {
            JsonObject user = Accounts.of(server).of(ex);
            if (user == null || !user.get("username").getAsString().equalsIgnoreCase(ex.param("username"))) {
                ex.json(200, "{\"errorCode\":1,\"errorText\":\"No casino session for this player\"}");
            } else {
                ex.setCookie("pt-tmp", UUID.randomUUID() + "|" + System.currentTimeMillis() / 1000);
                ex.json(200, "{\"errorCode\":0,\"errorText\":null}");
            }
            return true;
        }
        if (ex.method.equals("POST") && ex.path.equals("logout")) {
            ex.setCookie("pt-tmp", null);
            ex.json(200, "{\"errorText\":null,\"urlList\":[]}");
            return true;
        }
        if (ex.method.equals("GET") && ex.path.equals("geturl")) {
            String type = ex.param("urlTypeList");
            ex.json(200, game("urlType", type) == null ? "{\"errorText\":\"Unknown URL type\",\"urlList\":[]}"
                    : "{\"errorText\":null,\"urlList\":[{\"1\":\"" + StandInServer.URL + "pas/api/v3_14_0/game/" + type + "?code=[gamecode]\"}]}");
            return true;
        }
        if (ex.method.equals("GET") && ex.path.startsWith("game/")) {
            JsonObject game = game("gameCode", ex.param("code"));
            if (game == null) return false;
            ex.html(game.get("name").getAsString(), ex.cookie("pt-tmp") == null ? "<p>Demo</p>" : "<p>Real money</p>");
            return true;
        }
        return false;
    }

    /** The first game of the catalogue whose field has this value, or null. */
    private JsonObject game(String field, String value) {
        for (JsonElement g : JsonParser.parseString(server.read("games.json")).getAsJsonObject().getAsJsonArray("games")) {
            JsonElement v = g.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return g.getAsJsonObject();
        }
        return null;
    }
}
