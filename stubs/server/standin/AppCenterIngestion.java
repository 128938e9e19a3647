/*
 * Stand-in for App Center's log ingestion (BuildConfig.APP_CENTER_URL, over TLS: the SDK sends over
 * https only): POST /logs?api-version=1.0.0 with the headers App-Secret and Install-ID and a body
 * {"logs": [...]} (start-service, session, page and event logs, crash reports and their attachments).
 * It keeps the logs while the server runs and answers with the ingestion's JSON status.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppCenterIngestion implements StandInServer.Route {

    private final StandInServer server;

    AppCenterIngestion(StandInServer server) {
        this.server = server;
    }

    /** The logs App Center has posted since the last reset(), each with the Install-ID it came with. */
    public static List<JsonObject> logs(StandInServer server) {
        return server.state("appcenter", ArrayList::new);
    }

    @Override
    public String prefix() {
        return "/logs";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        if (!ex.method.equals("POST") || !ex.path.isEmpty()) return false;
        String secret = ex.header("App-Secret"), install = ex.header("Install-ID");
        JsonElement logs = JsonParser.parseString(ex.body).getAsJsonObject().get("logs");
        if (!"1.0.0".equals(ex.param("api-version")) || secret == null || secret.isBlank() || install == null
                || logs == null || !logs.isJsonArray() || logs.getAsJsonArray().isEmpty()) {
            ex.json(400, "{\"status\":\"Failure\",\"errorText\":\"Needs api-version 1.0.0, App-Secret, Install-ID and logs\"}");
            return true;
        }
        JsonArray diagnostics = new JsonArray();
        List<JsonObject> kept = logs(server);
        for (JsonElement log : logs.getAsJsonArray()) {
            JsonObject entry = log.getAsJsonObject();
            entry.addProperty("installId", install);
            // crash reports and their attachments carry an id the answer confirms
            if (entry.get("type").getAsString().matches("(?i).*(error|attachment).*")) diagnostics.add(entry.get("id"));
            synchronized (kept) {
                kept.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("validDiagnosticsIds", diagnostics);
        answer.add("throttledDiagnosticsIds", new JsonArray());
        answer.addProperty("correlationId", UUID.randomUUID().toString());
        ex.json(200, answer.toString());
        return true;
    }
}
