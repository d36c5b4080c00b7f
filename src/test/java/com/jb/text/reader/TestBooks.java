package com.jb.text.reader;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Books the tests read, written at test time: a TXT with "第N章" headings, an EPUB and a UMD. */
public final class TestBooks {

    private TestBooks() {
    }

    /** Three chapters with "第N章" headings, each long enough for several pages. */
    public static String novel() {
        StringBuilder text = new StringBuilder();
        String[] titles = {"第一章 出发\n", "第二章 归来\n", "第三章 远行\n"};
        for (String title : titles) {
            text.append(title);
            for (int i = 0; i < 200; i++) {
                text.append("山间的小路弯弯曲曲，第").append(i).append("行。\n");
            }
        }
        return text.toString();
    }

    public static File write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        put(zip, name, text.replace('\'', '"').getBytes("UTF-8"));
    }

    /**
     * An EPUB with a red 40x60 cover and one XHTML file per chapter; a chapter is its title and
     * its paragraphs.
     */
    public static File epub(File file, String title, String[][] chapters) throws Exception {
        return epub(file, title, chapters, true);
    }

    /** The same EPUB, without its NCX (table of contents) when ncx is false: only the spine lists the chapters. */
    public static File epub(File file, String title, String[][] chapters, boolean ncx) throws Exception {
        Bitmap png = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, cover);

        StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version='1.0'?><container version='1.0'"
                + " xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
                + "<rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/>"
                + "</rootfiles></container>");
        for (int c = 1; c <= chapters.length; c++) {
            items.append("<item id='c").append(c).append("' href='text/ch").append(c)
                    .append(".xhtml' media-type='application/xhtml+xml'/>");
            spine.append("<itemref idref='c").append(c).append("'/>");
            nav.append("<navPoint id='p").append(c).append("' playOrder='").append(c).append("'><navLabel><text>")
                    .append(chapters[c - 1][0]).append("</text></navLabel><content src='text/ch").append(c)
                    .append(".xhtml'/></navPoint>");
            StringBuilder body = new StringBuilder("<h1>" + chapters[c - 1][0] + "</h1>");
            for (int p = 1; p < chapters[c - 1].length; p++)
                body.append("<p>").append(chapters[c - 1][p]).append("</p>");
            put(zip, "OEBPS/text/ch" + c + ".xhtml", "<?xml version='1.0'?><html xmlns='http://www.w3.org/1999/xhtml'>"
                    + "<head><title>" + chapters[c - 1][0] + "</title></head><body>" + body + "</body></html>");
        }
        put(zip, "OEBPS/content.opf", "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf'"
                + " version='2.0'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                + "<dc:title>" + title + "</dc:title></metadata><manifest>"
                + (ncx ? "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>" : "")
                + "<item id='cover' href='images/cover.png' media-type='image/png'/>"
                + items + "</manifest><spine" + (ncx ? " toc='ncx'" : "") + ">" + spine + "</spine></package>");
        if (ncx)
            put(zip, "OEBPS/toc.ncx", "<?xml version='1.0'?><ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'"
                    + " version='2005-1'><navMap>" + nav + "</navMap></ncx>");
        put(zip, "OEBPS/images/cover.png", cover.toByteArray());
        zip.close();
        return file;
    }

    /**
     * A text UMD: the header (text type, title, content length), the chapter offsets and titles,
     * then the UTF-16LE text in zlib blocks of 32 KB. Paragraphs end with U+2029, as in UMD files.
     */
    public static File umd(File file, String title, String[] chapterTitles, String[] chapterTexts) throws Exception {
        StringBuilder text = new StringBuilder();
        int[] offsets = new int[chapterTitles.length];
        for (int i = 0; i < chapterTitles.length; i++) {
            offsets[i] = text.length() * 2;
            text.append(chapterTexts[i]);
        }
        byte[] content = text.toString().getBytes("UTF-16LE");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(Integer.reverseBytes(0xDE9A9B89));
        byte[] name = title.getBytes("UTF-16LE");
        chunk(out, 0x01, 0, new byte[] {1, 0, 0});
        chunk(out, 0x02, 0, name);
        chunk(out, 0x0b, 0, le(content.length));
        chunk(out, 0x83, 1, le(0x3083));
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (int offset : offsets)
            table.write(le(offset));
        block(out, 0x3083, table.toByteArray());
        chunk(out, 0x84, 1, le(0x3084));
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String chapter : chapterTitles) {
            byte[] b = chapter.getBytes("UTF-16LE");
            titles.write(b.length);
            titles.write(b);
        }
        block(out, 0x3084, titles.toByteArray());
        for (int from = 0, n = 1; from < content.length; from += 0x8000, n++) {
            Deflater deflater = new Deflater();
            deflater.setInput(content, from, Math.min(0x8000, content.length - from));
            deflater.finish();
            byte[] buf = new byte[0x10000];
            byte[] packed = new byte[deflater.deflate(buf)];
            System.arraycopy(buf, 0, packed, 0, packed.length);
            block(out, 0x4000 + n, packed);
        }
        chunk(out, 0x81, 1, le(0x3081));
        return write(file, bytes.toByteArray());
    }

    private static byte[] le(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static void chunk(DataOutputStream out, int type, int flag, byte[] data) throws Exception {
        out.write('#');
        out.writeShort(Short.reverseBytes((short) type));
        out.write(flag);
        out.write(5 + data.length);
        out.write(data);
    }

    private static void block(DataOutputStream out, int id, byte[] data) throws Exception {
        out.write('$');
        out.write(le(id));
        out.write(le(9 + data.length));
        out.write(data);
    }
}
