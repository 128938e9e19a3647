/*
 * Stand-in for the download server of the app packages (/download/<file>.apk): the Vegas update and
 * the sportsbook app that the configuration and the version info link to. Each package named in
 * stubs/data/downloads.json is built as a zip (as an APK is) holding its package name and version,
 * and streamed in chunks, without a Content-Length; other names are 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Downloads implements StandInServer.Route {

    private final StandInServer server;

    Downloads(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/download/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        JsonObject app = JsonParser.parseString(server.read("downloads.json")).getAsJsonObject().getAsJsonObject(ex.path);
        if (app == null || !ex.method.equals("GET")) return false;
        ex.http.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.http.sendResponseHeaders(200, 0);
        try (OutputStream body = ex.http.getResponseBody(); ZipOutputStream apk = new ZipOutputStream(body)) {
            // A real APK carries a binary AndroidManifest.xml, code and a signature. This zip
            // holds one text entry, so Android cannot install or parse it.
            apk.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            apk.write(("package=" + app.get("package").getAsString() + "\nversionName="
                    + app.get("versionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            apk.closeEntry();
        }
        return true;
    }
}
