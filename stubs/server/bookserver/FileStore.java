/*
 * Stand-in for the app's book server (test code, not part of the app): the files it hands out
 * (cover images, fonts).
 */
package bookserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * files/cover/&lt;bookid&gt;.png: a PNG drawn in the book's cover colour.
 * files/font/&lt;type&gt;.ttf: the font file that the catalogue font names.
 */
public class FileStore {

    private final Catalog catalog;
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

    public FileStore(Catalog catalog) {
        this.catalog = catalog;
    }

    /** The bytes of files/&lt;name&gt;, or null when there is no such file. */
    public synchronized byte[] get(String name) throws IOException {
        byte[] bytes = cache.get(name);
        if (bytes == null) {
            bytes = make(name);
            if (bytes != null) {
                cache.put(name, bytes);
            }
        }
        return bytes;
    }

    public static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".ttf")) {
            return "font/ttf";
        }
        return "application/octet-stream";
    }

    private byte[] make(String name) throws IOException {
        String[] parts = name.split("/");
        if (parts.length != 2) {
            return null;
        }
        int id = leadingInt(parts[1]);
        if ("cover".equals(parts[0])) {
            for (Catalog.Book b : catalog.books) {
                if (name.equals(b.cover) || (b.id == id && parts[1].equals(b.id + ".png"))) {
                    return cover(b);
                }
            }
            return null;
        }
        if ("font".equals(parts[0])) {
            Catalog.Font font = catalog.font(id);
            return font == null ? null : font(font);
        }
        return null;
    }

    private byte[] cover(Catalog.Book book) throws IOException {
        Color color;
        try {
            color = Color.decode(book.coverColor);
        } catch (NumberFormatException e) {
            color = Color.GRAY;
        }
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 90, 120);
        g.setColor(color.brighter());
        // one band per chapter, so each cover differs with its book
        for (int i = 0; i < book.chapters.size(); i++) {
            g.fillRect(10, 14 + i * 10, 70, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] font(Catalog.Font font) throws IOException {
        File file = new File(font.path);
        if (!file.isAbsolute() && catalog.baseDir != null) {
            file = new File(catalog.baseDir, font.path);
        }
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static int leadingInt(String s) {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(s.substring(0, end));
    }
}
