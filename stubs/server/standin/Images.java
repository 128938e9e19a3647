/*
 * Stand-in for the image host under /picture/original/<id>: every picture id that the catalogue,
 * home page or configuration names is answered with a plain PNG of one colour, the colour following
 * from the id; other ids are 404.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Images implements StandInServer.Route {

    private final StandInServer server;

    Images(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/picture/original/";
    }

    @Override
    public boolean handle(StandInServer.Exchange ex) throws IOException {
        String id = ex.path;
        String named = server.read("games.json") + server.read("homepage.json") + server.read("configuration.json");
        if (id.isEmpty() || !(named.contains("\"" + id + "\"") || named.contains("/" + id + "\""))) return false;
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.send(200, "image/png", png.toByteArray());
        return true;
    }
}
