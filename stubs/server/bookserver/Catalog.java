/*
 * Stand-in for the app's book server (test code, not part of the app): the catalogue it answers
 * from, read from stubs/server/catalog.json.
 */
package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Books with their chapters, categories, rank lists and downloadable fonts.
 */
public class Catalog {

    /** System property naming another catalogue file. */
    public static final String CATALOG_PROPERTY = "bookserver.catalog";

    public static class Category {
        public int id;
        public String name;
    }

    public static class Rank {
        public int id;
        public String name;
        /** reads, updated or words. */
        public String sort;
    }

    public static class Chapter {
        public int id;
        public String title;
        public String text;
        public boolean vip;
    }

    public static class Book {
        public int id;
        public String name;
        public String author;
        public int category;
        public String intro;
        public boolean finished;
        public boolean free;
        public int price;
        public long reads;
        public String updated;
        public String cover;
        public String coverColor;
        public List<Chapter> chapters = new ArrayList<Chapter>();

        public int words() {
            int n = 0;
            for (Chapter chapter : chapters) {
                n += chapter.text.replace("\n", "").length();
            }
            return n;
        }

        public Chapter chapter(int id) {
            return id >= 1 && id <= chapters.size() ? chapters.get(id - 1) : null;
        }
    }

    public static class Font {
        public int type;
        public String title;
        public int size;
        /** Optional file (absolute, or relative to the catalogue) served instead of made bytes. */
        public String path;
    }

    public String siteName;
    public String welcome;
    public String recommendText;
    public String searchUpdated;
    public int pageSize;
    public int updateCycleDays;
    public File baseDir;
    /** The whole catalogue as read, for the sections other classes read (comics, features, topics). */
    public Map<String, Object> root;

    public final List<Category> categories = new ArrayList<Category>();
    public final List<Rank> ranks = new ArrayList<Rank>();
    public final List<Book> books = new ArrayList<Book>();
    public final List<Font> fonts = new ArrayList<Font>();

    public static Catalog load() throws IOException {
        return load(findFile());
    }

    public static Catalog load(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            Catalog catalog = parse(new String(out.toByteArray(), "UTF-8"));
            catalog.baseDir = file.getAbsoluteFile().getParentFile();
            return catalog;
        } finally {
            in.close();
        }
    }

    /**
     * The property's file if set; else stubs/server/catalog.json under the working directory or
     * under the project that holds the compiled classes (target/test-classes).
     */
    static File findFile() throws IOException {
        String property = System.getProperty(CATALOG_PROPERTY);
        if (property != null && property.length() > 0) {
            return new File(property);
        }
        List<File> candidates = new ArrayList<File>();
        candidates.add(new File("stubs/server/catalog.json"));
        candidates.add(new File("catalog.json"));
        try {
            File classes = new File(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File dir = classes; dir != null; dir = dir.getParentFile()) {
                candidates.add(new File(dir, "stubs/server/catalog.json"));
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: only the working directory is searched
        }
        for (File file : candidates) {
            if (file.isFile()) {
                return file;
            }
        }
        throw new IOException("catalog.json not found; set -D" + CATALOG_PROPERTY + "=<file>");
    }

    static Catalog parse(String text) {
        Map<String, Object> root = Json.map(Json.parse(text));
        Catalog catalog = new Catalog();
        catalog.root = root;
        Map<String, Object> site = Json.map(root.get("site"));
        catalog.siteName = Json.str(site, "name", "");
        catalog.welcome = Json.str(site, "welcome", "");
        catalog.recommendText = Json.str(site, "recommendText", "");
        catalog.searchUpdated = Json.str(site, "searchUpdated", "");
        catalog.pageSize = (int) Math.max(1, Json.num(site, "pageSize", 10));
        catalog.updateCycleDays = (int) Json.num(site, "updateCycleDays", 1);

        for (Object o : Json.list(root.get("categories"))) {
            Map<String, Object> m = Json.map(o);
            Category c = new Category();
            c.id = (int) Json.num(m, "id", 0);
            c.name = Json.str(m, "name", "");
            catalog.categories.add(c);
        }
        for (Object o : Json.list(root.get("ranks"))) {
            Map<String, Object> m = Json.map(o);
            Rank r = new Rank();
            r.id = (int) Json.num(m, "id", 0);
            r.name = Json.str(m, "name", "");
            r.sort = Json.str(m, "sort", "reads");
            catalog.ranks.add(r);
        }
        for (Object o : Json.list(root.get("books"))) {
            Map<String, Object> m = Json.map(o);
            Book b = new Book();
            b.id = (int) Json.num(m, "id", 0);
            b.name = Json.str(m, "name", "");
            b.author = Json.str(m, "author", "");
            b.category = (int) Json.num(m, "category", 0);
            b.intro = Json.str(m, "intro", "");
            b.finished = Json.bool(m, "finished", false);
            b.free = Json.bool(m, "free", true);
            b.price = (int) Json.num(m, "price", 0);
            b.reads = Json.num(m, "reads", 0);
            b.updated = Json.str(m, "updated", "");
            b.cover = Json.str(m, "cover", "");
            b.coverColor = Json.str(m, "coverColor", "#808080");
            int id = 1;
            for (Object co : Json.list(m.get("chapters"))) {
                Map<String, Object> cm = Json.map(co);
                Chapter ch = new Chapter();
                ch.id = id++;
                ch.title = Json.str(cm, "title", "");
                ch.text = Json.str(cm, "text", "");
                ch.vip = Json.bool(cm, "vip", false);
                b.chapters.add(ch);
            }
            catalog.books.add(b);
        }
        for (Object o : Json.list(root.get("fonts"))) {
            Map<String, Object> m = Json.map(o);
            Font f = new Font();
            f.type = (int) Json.num(m, "type", 0);
            f.title = Json.str(m, "title", "");
            f.size = (int) Json.num(m, "size", 1024);
            f.path = Json.str(m, "path", null);
            catalog.fonts.add(f);
        }
        return catalog;
    }

    public Book book(int id) {
        for (Book b : books) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    public Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    public Rank rank(int id) {
        for (Rank r : ranks) {
            if (r.id == id) {
                return r;
            }
        }
        return ranks.isEmpty() ? null : ranks.get(0);
    }

    public Font font(int type) {
        for (Font f : fonts) {
            if (f.type == type) {
                return f;
            }
        }
        return null;
    }

    public List<Book> booksInCategory(int categoryId) {
        List<Book> list = new ArrayList<Book>();
        for (Book b : books) {
            if (categoryId <= 0 || b.category == categoryId) {
                list.add(b);
            }
        }
        return list;
    }

    /** The books ordered as the rank says, highest first. */
    public List<Book> ranked(Rank rank) {
        List<Book> list = new ArrayList<Book>(books);
        final String sort = rank == null ? "reads" : rank.sort;
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                if ("updated".equals(sort)) {
                    return b.updated.compareTo(a.updated);
                }
                if ("words".equals(sort)) {
                    return b.words() - a.words();
                }
                return Long.compare(b.reads, a.reads);
            }
        });
        return list;
    }

    /** Books whose name, author or intro contains the key (case-insensitive). */
    public List<Book> search(String key) {
        List<Book> list = new ArrayList<Book>();
        String k = key == null ? "" : key.toLowerCase();
        for (Book b : books) {
            if (b.name.toLowerCase().contains(k) || b.author.toLowerCase().contains(k)
                    || b.intro.toLowerCase().contains(k)) {
                list.add(b);
            }
        }
        return list;
    }
}
