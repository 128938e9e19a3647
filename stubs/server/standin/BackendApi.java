/*
 * Stand-in for the casino backend's JSON API under /api/v3_14_0/ (the app's VegasApi and ClientApi):
 * configuration, version, translations, games, home page, log-in with SESSION cookie, client
 * overview, favourites, bonuses, password, terms, contact mail, push registration, session transfer
 * and the web pages the account menu opens. Content comes from stubs/data; accounts from Accounts.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class BackendApi implements StandInServer.Route {

    private final StandInServer server;

    BackendApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/api/v3_14_0/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        String call = ex.method + " " + ex.path;
        switch (call) {
            case "GET app/configuration":
                return vaos(ex, "configuration.json");
            case "GET app/version/info":
                return vaos(ex, "version.json");
            case "GET translations":
            case "GET multilang/translations":
                return translations(ex, call.endsWith("multilang/translations"));
            case "GET vegasapp/games":
                ex.json(200, server.read("games.json"));
                return true;
            case "GET vegasapp/homepage":
                ex.json(200, server.read("homepage.json"));
                return true;
            case "POST notify/configure":
                return notifyConfigure(ex);
            case "POST v1/client/login":
                return login(ex);
            default:
                break;
        }
        if (ex.path.equals("page/SESSION_TRANSFER")) return transfer(ex);
        if (ex.path.startsWith("page/")) {
            JsonObject user = Accounts.of(server).of(ex);
            ex.html(ex.path.substring(5), user == null ? "" : "<p>" + client(user).get("nickname").getAsString()
                    + " &middot; " + client(user).get("balance").getAsString() + "</p>");
            return true;
        }
        JsonObject user = Accounts.of(server).of(ex);
        if (user == null) {
            ex.json(401, "{\"errorText\":\"Not logged in\"}");
            return true;
        }
        return loggedIn(ex, call, user);
    }

    /** The calls that need a session. */
    private boolean loggedIn(StandInServer.Exchange ex, String call, JsonObject user) throws IOException {
        JsonObject client = client(user);
        if (call.startsWith("PUT client/favourite/game/") || call.startsWith("DELETE client/favourite/game/")) {
            String id = ex.path.substring("client/favourite/game/".length());
            if (!gameIds().contains(id)) {
                ex.json(404, "{\"errorText\":\"Unknown game\"}");
            } else {
                JsonArray favourites = user.getAsJsonArray("favourites");
                boolean had = favourites.remove(new com.google.gson.JsonPrimitive(id));
                if (ex.method.equals("PUT")) favourites.add(id);
                ex.json(200, String.valueOf(ex.method.equals("PUT") || had));
            }
            return true;
        }
        switch (call) {
            case "POST v1/client/overview":
                ex.json(200, client.toString());
                return true;
            case "GET client/keepalive":
                ex.send(200, "text/plain", new byte[0]);
                return true;
            case "POST client/logout":
                Accounts.of(server).close(ex.cookie("SESSION"));
                ex.setCookie("SESSION", null);
                ex.json(200, "{\"logged\":false}");
                return true;
            case "GET playerStatistics":
                ex.json(200, "{\"totalDepositCount\":" + user.get("totalDepositCount") + "}");
                return true;
            case "GET client/favourite/game/":
                ex.json(200, user.getAsJsonArray("favourites").toString());
                return true;
            case "POST client/changepassword":
                JsonObject change = JsonParser.parseString(ex.body).getAsJsonObject();
                if (!change.has("oldpass") || !change.get("oldpass").getAsString().equals(user.get("password").getAsString())) {
                    ex.json(200, "{\"errorCode\":\"WRONG_PASSWORD\",\"errorText\":\"The current password is wrong\",\"passwordChanged\":false}");
                    return true;
                }
                String newpass = change.get("newpass").getAsString();
                boolean changed = !newpass.equals(user.get("password").getAsString());
                if (changed) {
                    user.addProperty("password", newpass);
                    user.addProperty("passwordChangeRequired", false);
                }
                ex.json(200, changed ? "{\"errorCode\":\"0\",\"errorText\":\"\",\"passwordChanged\":true}"
                        : "{\"errorCode\":\"SAME_PASSWORD\",\"errorText\":\"The new password must differ from the old one\",\"passwordChanged\":false}");
                return true;
            case "POST client/verify":
                boolean verified = user.get("verificationCode").getAsString().equals(ex.header("code"));
                if (verified) user.addProperty("betsysId", 0);
                ex.json(200, "{\"verified\":" + verified + "}");
                return true;
            case "POST client/acceptTC":
                if (!"true".equals(ex.header("accepts")) || !termsVersion().equals(ex.header("version"))) {
                    ex.json(400, "{\"errorText\":\"Unknown terms version\"}");
                } else {
                    user.addProperty("tcVersion", termsVersion());
                    ex.send(200, "text/plain", new byte[0]);
                }
                return true;
            case "POST client/setconsent":
                if (!client.get("clientID").getAsString().equals(ex.header("clientId"))) {
                    ex.json(400, "{\"errorText\":\"Unknown client\"}");
                } else {
                    client.addProperty("consentStatus", ex.header("status"));
                    ex.json(200, "{}");
                }
                return true;
            case "GET client/getUrlResponse":
                String type = ex.header("urlType");
                ex.json(200, type == null || type.isBlank() ? "{\"errorText\":\"Unknown page\",\"urls\":{}}"
                        : "{\"errorText\":null,\"urls\":{\"1\":\"" + StandInServer.URL + prefix().substring(1) + "page/" + type + "\"}}");
                return true;
            case "GET client/waitingMessages":
                JsonArray waiting = new JsonArray();
                for (JsonElement m : user.getAsJsonArray("messages"))
                    if (ex.params("type").contains(m.getAsJsonObject().get("type").getAsString())) waiting.add(m);
                ex.json(200, waiting.toString());
                return true;
            case "POST v1/bonus/submit":
                return bonus(ex, user);
            case "POST mail/send":
                return mail(ex, user);
            default:
                return false;
        }
    }

    /** Signs the browser in with the session cookies the app passed, then sends it on to the target. */
    private boolean transfer(StandInServer.Exchange ex) throws IOException {
        String session = null;
        for (String cookie : String.valueOf(ex.param("session")).split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv[0].equals("SESSION") && kv.length > 1) session = kv[1];
        }
        if (session == null || Accounts.of(server).session(session) == null || ex.param("target") == null) {
            ex.json(401, "{\"errorText\":\"No session to transfer\"}");
            return true;
        }
        ex.setCookie("SESSION", session);
        ex.http.getResponseHeaders().set("Location", ex.param("target"));
        ex.send(302, "text/plain", new byte[0]);
        return true;
    }

    /** Configuration and version info are for the app type VAOS only. */
    private boolean vaos(StandInServer.Exchange ex, String file) throws IOException {
        if ("VAOS".equals(ex.param("type"))) ex.json(200, server.read(file));
        else ex.json(400, "{\"errorText\":\"Unknown app type\"}");
        return true;
    }

    /** Texts newer than the timestamp header, under the platform header's key prefix. */
    private boolean translations(StandInServer.Exchange ex, boolean multi) throws IOException {
        JsonObject data = JsonParser.parseString(server.read("translations.json")).getAsJsonObject();
        String platform = ex.header("platform");
        long since = Long.parseLong(ex.header("timestamp") == null ? "0" : ex.header("timestamp"));
        if (platform == null || platform.isBlank()) {
            ex.json(400, "{\"errorText\":\"No platform\"}");
            return true;
        }
        List<String> locales = multi ? Arrays.asList(String.valueOf(ex.header("locales")).split(","))
                : List.of(data.get("default").getAsString());
        JsonObject out = new JsonObject();
        if (since < data.get("timestamp").getAsLong()) {
            for (Map.Entry<String, JsonElement> text : data.getAsJsonObject("texts").entrySet()) {
                JsonObject byLanguage = new JsonObject();
                for (String locale : locales) {
                    JsonElement value = text.getValue().getAsJsonObject().get(locale.trim());
                    if (value != null) byLanguage.add(locale.trim(), value);
                }
                if (multi) out.add(platform + "." + text.getKey(), byLanguage);
                else if (byLanguage.size() > 0) out.add(platform + "." + text.getKey(), byLanguage.get(locales.get(0)));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("timestamp", data.get("timestamp"));
        answer.add("translations", out);
        ex.json(200, answer.toString());
        return true;
    }

    /**
     * Checks the password; opens a session unless the account is blocked (e.g. self-excluded), and logs
     * in unless the terms or the password must be dealt with first. The account's player message goes along.
     */
    private boolean login(StandInServer.Exchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(ex.body).getAsJsonObject();
        JsonObject user = Accounts.of(server).check(body.get("username").getAsString(), body.get("password").getAsString());
        if (user == null) {
            ex.json(401, "{\"errorCode\":\"WRONG_CREDENTIALS\",\"errorText\":\"Wrong username or password\"}");
            return true;
        }
        boolean blocked = user.has("blocked") && user.get("blocked").getAsBoolean();
        if (!blocked) ex.setCookie("SESSION", Accounts.of(server).open(user));
        boolean accepted = termsVersion().equals(user.get("tcVersion").getAsString());
        JsonObject answer = new JsonObject();
        // betsysId 121: the phone number is to be verified before the log-in counts
        answer.addProperty("logged", !blocked && accepted && user.get("betsysId").getAsInt() != 121);
        answer.addProperty("tcUrl", accepted ? null : terms().get("url").getAsString());
        answer.addProperty("tcVersion", accepted ? null : termsVersion());
        answer.add("betsysId", user.get("betsysId"));
        answer.add("passwordChangeRequired", user.get("passwordChangeRequired"));
        answer.add("playerMessage", user.get("playerMessage"));
        ex.json(200, answer.toString());
        return true;
    }

    /** Takes the bonus off the waiting list; accepting adds its amount to the client's bonus. */
    private boolean bonus(StandInServer.Exchange ex, JsonObject user) throws IOException {
        JsonArray messages = user.getAsJsonArray("messages");
        for (JsonElement m : messages) {
            JsonObject dialog = m.getAsJsonObject().getAsJsonObject("actionShowDialog");
            if (dialog != null && dialog.get("dialogId").getAsString().equals(ex.param("bonusIdentifier"))) {
                messages.remove(m);
                if ("true".equals(ex.param("accept"))) {
                    JsonObject client = client(user);
                    client.addProperty("bonus", client.get("bonus").getAsDouble() + m.getAsJsonObject().get("amount").getAsDouble());
                }
                ex.send(200, "text/plain", new byte[0]);
                return true;
            }
        }
        ex.json(404, "{\"errorText\":\"Unknown bonus\"}");
        return true;
    }

    /** Keeps the contact form's mail when every part is there. */
    private boolean mail(StandInServer.Exchange ex, JsonObject user) throws IOException {
        for (String part : List.of("firstName", "surName", "userName", "email", "topic", "message")) {
            if (!ex.body.contains("name=\"" + part + "\"")) {
                ex.json(400, "{\"errorText\":\"Missing " + part + "\"}");
                return true;
            }
        }
        server.<List<String>>state("mails", ArrayList::new).add(ex.body);
        ex.send(200, "text/plain", new byte[0]);
        return true;
    }

    /** Keeps which push tokens asked for messages. */
    private boolean notifyConfigure(StandInServer.Exchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(ex.body).getAsJsonObject();
        if (!body.has("fcmToken") || body.get("fcmToken").getAsString().isBlank()) {
            ex.json(400, "{\"errorText\":\"No token\"}");
            return true;
        }
        server.<JsonObject>state("subscriptions", JsonObject::new).add(body.get("fcmToken").getAsString(), body);
        ex.json(200, "{\"subscribed\":" + body.get("mkt") + "}");
        return true;
    }

    private JsonObject terms() {
        return JsonParser.parseString(server.read("configuration.json")).getAsJsonObject().getAsJsonObject("terms");
    }

    private String termsVersion() {
        return terms().get("version").getAsString();
    }

    private List<String> gameIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement game : JsonParser.parseString(server.read("games.json")).getAsJsonObject().getAsJsonArray("games"))
            ids.add(game.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    private static JsonObject client(JsonObject user) {
        return user.getAsJsonObject("client");
    }
}
