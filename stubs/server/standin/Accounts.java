/*
 * Stand-in for the casino backend's player store: the accounts of stubs/data/users.json (password,
 * client overview, balance, favourites, waiting bonus messages, a block on log-in with its player
 * message) and the sessions that log-in opens, which end after stubs/data/session.json's idle time.
 * Changes live in memory while the server runs; StandInServer.reset() reads users.json again.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

    private final StandInServer server;
    private final JsonArray users;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();

    private Accounts(StandInServer server) {
        this.server = server;
        users = JsonParser.parseString(server.read("users.json")).getAsJsonArray();
    }

    public static Accounts of(StandInServer server) {
        return server.state("accounts", () -> new Accounts(server));
    }

    /** The account with this user name and password, or null. */
    public synchronized JsonObject check(String username, String password) {
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(username)
                    && u.get("password").getAsString().equals(password)) return u;
        }
        return null;
    }

    /** Opens a session for the account; its token goes out as the SESSION cookie. */
    public String open(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        lastSeen.put(token, System.currentTimeMillis());
        return token;
    }

    public void close(String token) {
        if (token != null) {
            sessions.remove(token);
            lastSeen.remove(token);
        }
    }

    /** The account whose SESSION cookie came with the request, or null; each request keeps the session alive. */
    public JsonObject of(StandInServer.Exchange exchange) {
        String token = exchange.cookie("SESSION");
        return token == null ? null : session(token);
    }

    /** The account of an open session, or null; each use keeps the session alive. */
    public JsonObject session(String token) {
        Long seen = lastSeen.get(token);
        if (seen == null) return null;
        long idle = JsonParser.parseString(server.read("session.json")).getAsJsonObject().get("idleTimeoutSeconds").getAsLong();
        if (System.currentTimeMillis() - seen > idle * 1000) {
            close(token);
            return null;
        }
        lastSeen.put(token, System.currentTimeMillis());
        return sessions.get(token);
    }

    /** Adds amount (negative to take) to the balance and returns the new balance. */
    public synchronized double credit(JsonObject user, double amount) {
        JsonObject client = user.getAsJsonObject("client");
        double balance = Math.round((client.get("balance").getAsDouble() + amount) * 100) / 100.0;
        client.addProperty("balance", balance);
        return balance;
    }
}
