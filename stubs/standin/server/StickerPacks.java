// Stand-in for the sticker CDN and the official sticker catalog (expression/packState "catalog"):
// a few official packs, each a zip of flat PNG images made at start, served at
// https://static.packs-one.example/packs/<pack_key>.zip, each image and the cover under
// .../packs/<pack_key>/ (the pack's "ossurl").
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StickerPacks {
    public static final String HOST = "https://static.packs-one.example";

    private final JsonArray catalog = new JsonArray();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    public StickerPacks() {
        System.setProperty("java.awt.headless", "true");
        add("cx_cats", "喵星人", 3, new Color(0xF5A623));
        add("cx_dogs", "汪星人", 2, new Color(0x4A90E2));
    }

    private void add(String key, String name, int count, Color color) {
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (int i = 1; i <= count; i++) {
                    byte[] image = png(color, i);
                    out.putNextEntry(new ZipEntry(key + "_" + i + ".png"));
                    out.write(image);
                    out.closeEntry();
                    files.put("/packs/" + key + "/" + key + "_" + i + ".png", image);
                }
            }
            files.put("/packs/" + key + ".zip", zip.toByteArray());
            files.put("/packs/" + key + "/cover.png", png(color, 0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_key", key);
        pack.addProperty("name", name);
        pack.addProperty("link", HOST + "/packs/" + key + ".zip");
        pack.addProperty("front", HOST + "/packs/" + key + "/cover.png");
        pack.addProperty("ossurl", HOST + "/packs/" + key + "/");
        pack.addProperty("version", 1);
        catalog.add(pack);
    }

    private static byte[] png(Color color, int mark) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(4, 4, 56, 56);
        g.setColor(Color.WHITE);
        g.fillRect(8 * mark, 28, 6, 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public JsonArray catalog() {
        return catalog.deepCopy();
    }

    /** The file at this path (e.g. "/packs/cx_cats.zip"), or null. */
    public byte[] file(String path) {
        return files.get(path);
    }
}
