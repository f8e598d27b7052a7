/*
 * Turns a document into a PDF at the print width. PDF files are copied byte for byte. Other files
 * have their text read, either as UTF-8 or GBK plain text or through a POI extractor chosen from
 * the file, and laid out line by line. writeTextPdf wraps each paragraph using character widths
 * from charWidth, cached per character, then spreads the lines over as many 576 x 815 pages as
 * they need. The singleton and the synchronized createPdf keep one conversion running at a time.
 */
package com.pritarel.alphaeggprinter.ui.scanpic.documentutil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lays the text of a document (Word, Excel, PowerPoint through Apache POI, or plain text) out as a
 * PDF of print-width pages (576 x 815 points) at a given text size. A PDF is copied as it is.
 */
public class PdfCompressor {
    private static final float PAGE_W = 576f;
    private static final float PAGE_H = 815f;
    private static final float MARGIN = 24f;
    /** Fonts that cover Chinese tried first; Helvetica (Latin only) is the last resort. */
    private static final String[] FONT_FILES = {
            "/system/fonts/DroidSansFallbackFull.ttf", "/system/fonts/DroidSansFallback.ttf",
            "/system/fonts/Roboto-Regular.ttf", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"};
    private static PdfCompressor instance;

    public static synchronized PdfCompressor getInstance() {
        if (instance == null) instance = new PdfCompressor();
        return instance;
    }

    /**
     * Writes outPathWithoutExt + ".pdf" from srcDoc with text of textSize points. On failure no
     * PDF is left, so opening it fails.
     */
    public synchronized void createPdf(String srcDoc, String outPathWithoutExt, int textSize) {
        File out = new File(outPathWithoutExt + ".pdf");
        try {
            if (srcDoc.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                copy(new File(srcDoc), out);
            } else {
                // A text size of 0 or below is raised to 1, so character widths and the leading
                // are never zero.
                writeTextPdf(readText(new File(srcDoc)), out, Math.max(1, textSize));
            }
        } catch (Exception e) {
            // Any failure, including one inside writeTextPdf, removes a partly written or stale
            // output file.
            out.delete();
        }
    }

    private String readText(File src) throws IOException {
        if (src.getName().toLowerCase(Locale.ROOT).endsWith(".txt")) {
            byte[] bytes = readAll(src);
            try {
                // REPORT makes malformed bytes throw, so text that is not valid UTF-8 is decoded
                // as GBK instead of turning into replacement characters.
                return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes, Charset.forName("GBK"));
            }
        }
        // ExtractorFactory picks the Word, Excel or PowerPoint extractor from the file's content;
        // an unknown format throws, and createPdf then deletes the output.
        try (POITextExtractor extractor = ExtractorFactory.createExtractor(src)) {
            return extractor.getText();
        }
    }

    private void writeTextPdf(String text, File out, int textSize) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDFont font = loadFont(doc);
            Map<Character, Float> widths = new HashMap<>();
            List<String> lines = new ArrayList<>();
            float maxWidth = PAGE_W - 2 * MARGIN;
            // Every line ending becomes \n, and the limit -1 keeps trailing empty strings, so
            // blank lines at the end of the text stay blank lines in the PDF.
            for (String paragraph : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
                StringBuilder line = new StringBuilder();
                float width = 0;
                for (char ch : paragraph.toCharArray()) {
                    // A tab prints as one space; other control characters are dropped.
                    char c = ch == '\t' ? ' ' : ch;
                    if (c < 0x20) continue;
                    Float w = widths.get(c);
                    if (w == null) {
                        w = charWidth(font, c, textSize);
                        widths.put(c, w);
                    }
                    // A character the font cannot encode is drawn as '?' at the width of '?', so
                    // showText only gets characters that charWidth accepted.
                    if (w < 0) {
                        c = '?';
                        w = charWidth(font, c, textSize);
                        widths.put(c, w);
                    }
                    // maxWidth is 576 - 2 x 24 = 528 points. Only a non-empty line is broken, so a
                    // single character wider than the line still goes on a line of its own.
                    if (width + w > maxWidth && line.length() > 0) {
                        // a word cut by the edge moves whole to the next line
                        int space = line.lastIndexOf(" ");
                        // Example: the line is "hello wor" and the next "l" overflows. carry is
                        // "wor", "hello " is emitted with its trailing space, and "wor" starts the
                        // next line before "l" is appended. When c is itself a space, or the only
                        // space is at index 0, nothing is carried and the line breaks where it is.
                        String carry = space > 0 && c != ' ' ? line.substring(space + 1) : "";
                        lines.add(line.substring(0, line.length() - carry.length()));
                        line.setLength(0);
                        line.append(carry);
                        width = 0;
                        // The carried word's width is rebuilt from the cache; every carried
                        // character was measured before it was appended.
                        for (char k : carry.toCharArray()) width += widths.get(k);
                    }
                    line.append(c);
                    width += w;
                }
                lines.add(line.toString());
            }
            float leading = textSize * 1.25f;
            // Lines per page come from the usable height 815 - 48 = 767: at textSize 12 the
            // leading is 15 and 767 / 15 gives 51 lines.
            int perPage = Math.max(1, (int) ((PAGE_H - 2 * MARGIN) / leading));
            for (int start = 0; start < lines.size() || start == 0; start += perPage) {
                PDPage page = new PDPage(new PDRectangle(PAGE_W, PAGE_H));
                doc.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(doc, page)) {
                    stream.beginText();
                    stream.setFont(font, textSize);
                    stream.setLeading(leading);
                    // The first baseline sits one text size below the top margin, so the first
                    // line's glyphs start at the margin; each newLine then steps down by the
                    // leading.
                    stream.newLineAtOffset(MARGIN, PAGE_H - MARGIN - textSize);
                    for (int i = start; i < Math.min(lines.size(), start + perPage); i++) {
                        stream.showText(lines.get(i));
                        stream.newLine();
                    }
                    stream.endText();
                }
            }
            doc.save(out);
        }
    }

    /** The width of a character in points, or -1 when the font cannot show it. */
    private float charWidth(PDFont font, char c, int textSize) {
        try {
            // encode throws IllegalArgumentException for a character with no glyph in the font,
            // which marks it unusable before its width is asked for.
            font.encode(String.valueOf(c));
            // Font widths are in thousandths of the text size: a glyph of 500 units at 12 points
            // is 6 points wide.
            return font.getStringWidth(String.valueOf(c)) / 1000f * textSize;
        } catch (IllegalArgumentException | IOException e) {
            return -1f;
        }
    }

    private PDFont loadFont(PDDocument doc) {
        for (String path : FONT_FILES) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    // PDType0Font embeds the TrueType font in this document, so it is loaded again
                    // for each new PDDocument; a file that fails to load moves on to the next one.
                    return PDType0Font.load(doc, file);
                } catch (IOException ignored) {
                }
            }
        }
        return PDType1Font.HELVETICA;
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                // read may return fewer bytes than asked for, so the loop keeps filling until the
                // array is full or the stream ends.
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            return bytes;
        }
    }

    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
