/*
 * Builds in memory the bytes the server hands out: an EPUB 2 archive from a book's JSON, a flat
 * PNG cover, a one-entry zip as the APK, and an MD5 hex digest. epub writes the stored,
 * uncompressed mimetype entry first, then container.xml and one XHTML per chapter while collecting
 * the manifest, spine and navMap entries. Only after that loop does it write content.opf and
 * toc.ncx, because they embed those collected lists. The cover bytes come from the function the
 * caller passes in, keyed by book id. IOExceptions from the in-memory streams are rethrown as
 * UncheckedIOException, and xml escapes text placed in markup.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files the stand-in server (StubServer) hands out: book files made as EPUB from a book's chapter
 * text, cover images as PNG, the APK of the newest version; and the MD5 used by the update check's
 * sign.
 */
final class StubFiles {

    private StubFiles() {
    }

    /**
     * A minimal valid EPUB 2 of the book: "mimetype" stored first, META-INF/container.xml,
     * OEBPS/content.opf (metadata, manifest, spine in chapter order), OEBPS/toc.ncx, OEBPS/cover.png and
     * one OEBPS/{chapter id}.xhtml a chapter, whose paragraphs carry ids p1, p2, ...
     */
    static byte[] epub(JsonObject book, Function<String, byte[]> cover) {
        String id = book.get("id").getAsString();
        String title = xml(book.get("title").getAsString()), creator = xml(book.get("creator").getAsString());
        String lang = book.has("language") ? book.get("language").getAsString() : "zh";
        JsonArray chapters = book.getAsJsonArray("chapters");
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            m.setCompressedSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            zip.closeEntry();

            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "  <rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");

            for (int i = 0; i < chapters.size(); i++) {
                JsonObject c = chapters.get(i).getAsJsonObject();
                String cid = c.get("id").getAsString(), ctitle = xml(c.get("title").getAsString());
                StringBuilder body = new StringBuilder();
                int n = 0;
                for (JsonElement p : c.getAsJsonArray("paragraphs")) body.append("    <p id=\"p").append(++n).append("\">").append(xml(p.getAsString())).append("</p>\n");
                put(zip, "OEBPS/" + cid + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + lang + "\">\n"
                        + "  <head><title>" + ctitle + "</title></head>\n"
                        + "  <body>\n    <h1 id=\"" + cid + "-title\">" + ctitle + "</h1>\n" + body + "  </body>\n</html>\n");
                manifest.append("    <item id=\"").append(cid).append("\" href=\"").append(cid).append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("    <itemref idref=\"").append(cid).append("\"/>\n");
                nav.append("    <navPoint id=\"nav-").append(cid).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(ctitle).append("</text></navLabel><content src=\"").append(cid).append(".xhtml\"/></navPoint>\n");
            }
            zipBytes(zip, "OEBPS/cover.png", cover.apply(id));
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                    + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
                    + "    <dc:title>" + title + "</dc:title>\n    <dc:creator opf:role=\"aut\">" + creator + "</dc:creator>\n"
                    + "    <dc:language>" + lang + "</dc:language>\n    <dc:identifier id=\"bookid\">urn:book:" + id + "</dc:identifier>\n"
                    + "    <dc:publisher>" + xml(book.get("publisher").getAsString()) + "</dc:publisher>\n"
                    + "    <meta name=\"cover\" content=\"cover-image\"/>\n  </metadata>\n  <manifest>\n"
                    + "    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + "    <item id=\"cover-image\" href=\"cover.png\" media-type=\"image/png\"/>\n"
                    + manifest + "  </manifest>\n  <spine toc=\"ncx\">\n" + spine + "  </spine>\n</package>\n");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                    + "  <head><meta name=\"dtb:uid\" content=\"urn:book:" + id + "\"/><meta name=\"dtb:depth\" content=\"1\"/>"
                    + "<meta name=\"dtb:totalPageCount\" content=\"0\"/><meta name=\"dtb:maxPageNumber\" content=\"0\"/></head>\n"
                    + "  <docTitle><text>" + title + "</text></docTitle>\n  <navMap>\n" + nav + "  </navMap>\n</ncx>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zipBytes(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void zipBytes(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** A 120x160 cover in one colour, with a lighter band where a title would sit. */
    static byte[] png(int rgb) {
        int w = 120, h = 160;
        int light = ((((rgb >> 16) & 0xff) + 255) / 2 << 16) | ((((rgb >> 8) & 0xff) + 255) / 2 << 8) | (((rgb & 0xff) + 255) / 2);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, y >= 30 && y < 60 && x >= 10 && x < w - 10 ? light : rgb);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    /** The newest version's APK: a zip with a note in it (it is never installed here). */
    static byte[] apk(String versionName, int versionCode) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            put(zip, "assets/version.txt", "version " + versionName + " (" + versionCode + ")\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
