/*
 * Stand-in for the jackpot feeds under /jackpots/: the Playtech XML ticker feed (playtech?casino=
 * &currency=) and the third-party JSON ticker list (thirdparty). Each jackpot of
 * stubs/data/jackpots.json grows by its step every second since the server started.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class Jackpots implements StandInServer.Route {

    private final StandInServer server;

    Jackpots(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/jackpots/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        JsonObject data = JsonParser.parseString(server.read("jackpots.json")).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        long started = server.state("jackpotsStarted", () -> now);
        if (ex.path.equals("thirdparty")) {
            JsonArray list = new JsonArray();
            double highest = 0;
            for (JsonElement j : data.getAsJsonArray("thirdParty")) highest = Math.max(highest, amount(j, now - started));
            for (JsonElement j : data.getAsJsonArray("thirdParty")) {
                JsonObject item = j.getAsJsonObject().deepCopy();
                double amount = amount(j, now - started);
                item.addProperty("amount", amount);
                item.addProperty("highest", amount == highest);
                item.addProperty("updated", now);
                item.remove("base");
                item.remove("step");
                list.add(item);
            }
            ex.json(200, list.toString());
            return true;
        }
        if (!ex.path.equals("playtech") || !data.get("casino").getAsString().equals(ex.param("casino"))) return false;
        String currency = ex.param("currency");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<request casino=\"")
                .append(ex.param("casino")).append("\" info=\"jackpots\" currency=\"").append(currency)
                .append("\" execInterval=\"").append(data.get("execInterval")).append("\" startTimestamp=\"").append(started)
                .append("\">\n<casinoData winc=\"0\" timestamp=\"").append(now).append("\" casino=\"").append(ex.param("casino"))
                .append("\">").append(amount(data.get("casinoJackpot"), now - started, currency)).append("</casinoData>\n<gameData>\n");
        for (JsonElement j : data.getAsJsonArray("playtech")) {
            String game = j.getAsJsonObject().get("game").getAsString();
            xml.append("<gamedata winc=\"0\" game=\"").append(game).append("\" timestamp=\"").append(now)
                    .append("\" local=\"false\" gameGroup=\"").append(game).append("\">")
                    .append(amount(j, now - started, currency)).append("</gamedata>\n");
        }
        xml.append("</gameData>\n</request>\n");
        ex.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static double amount(JsonElement jackpot, long seconds) {
        JsonObject j = jackpot.getAsJsonObject();
        return Math.round((j.get("base").getAsDouble() + seconds * j.get("step").getAsDouble()) * 100) / 100.0;
    }

    private static String amount(JsonElement jackpot, long seconds, String currency) {
        return String.format(Locale.ROOT, "<amountList><jackpotAmount pos=\"1\" currency=\"%s\" step=\"%s\" "
                        + "guaranteedHitAmount=\"0\" instanceCode=\"1\" sign=\"+\" wins=\"0\">%.2f</jackpotAmount></amountList>",
                currency, jackpot.getAsJsonObject().get("step").getAsString(), amount(jackpot, seconds));
    }
}
