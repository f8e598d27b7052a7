/*
 * Drives the document screens under Robolectric. Files are written to emulated external storage or
 * to the cache, and the list activity is started and its type tabs and rows are clicked. Detail
 * screens are started directly with a document built by ScanFileLoadTask.buildDocument. A print is
 * started by posting the printer's check-ok event on the default EventBus. The bitmap left in
 * PrintBitmapHolder is then checked for its width and for dark pixels, counted on a two-pixel
 * grid. closeAll runs after every test and between documents in openAndPrint, so each screen is
 * started fresh.
 */
package com.pritarel.alphaeggprinter.ui.scanpic;

import static com.pritarel.alphaeggprinter.ui.draw.DrawScanKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.VsonDocument;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.scanpic.documentutil.ScanFileLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Documents found on the storage, listed by type, and opened as pages that print 576 px wide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScanFilesActivityTest {
    /**
     * Folder in the app cache for documents that the tests open straight on a detail screen,
     * without the list's storage scan.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");

    @After
    public void close() {
        closeAll();
    }

    /**
     * Writes the given number of lines as UTF-8, each "Line i of the printer test" plus a newline,
     * and makes any missing parent folders first. Zero lines gives an empty file. An existing file
     * is overwritten, which the version test relies on to make r.txt longer.
     */
    private static File text(File file, int lines) throws Exception {
        file.getParentFile().mkdirs();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lines; i++) s.append("Line ").append(i).append(" of the printer test\n");
        Files.write(file.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Checks every adapter position for a row whose name text equals name exactly, and fails the
     * test when none does. findViewHolderForAdapterPosition gives null for a row that is not laid
     * out, so all rows must fit on the 640dp screen.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        idle(50);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (((TextView) h.itemView.findViewById(R.id.tv_item_scan_file_name)).getText().toString().equals(name)) return h;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void documentsAreListedByTypeAndADeletedSlideDeckLeavesTheFifthTab() throws Exception {
        // The list reads Download only with all-files access, and addExternalDir gives Robolectric
        // an external storage root to write into.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ShadowEnvironment.addExternalDir("sd");
        File root = new File(Environment.getExternalStorageDirectory(), "Download");
        // Seven files go in: six one-line files of six types plus one empty text file.
        for (String name : new String[]{"a.docx", "b.txt", "c.pdf", "d.pptx", "e.xlsx", "f.jpg"}) text(new File(root, name), 1);
        new File(root, "empty.txt").createNewFile();
        ScanFilesActivity a = start(ScanFilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanFilesActivity.class));
        RecyclerView list = a.findViewById(R.id.rv_scan_files);
        // Rows arrive after start returns, hence the wait. Five rows from seven files means two of
        // them are expected to be left out of the first tab.
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // The fifth tab holds two documents, one of them d.pptx.
        a.findViewById(R.id.rb5_scan_files).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // A long press asks for confirmation. OK then removes the file from disk and drops its row
        // at once, leaving one.
        row(list, "d.pptx").itemView.performLongClick();
        clickInDialog(a.getString(R.string.string_ok));
        assertFalse(new File(root, "d.pptx").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // The first tab drops from five rows to four, so the deletion reaches every tab's data,
        // not only the tab it was made in.
        a.findViewById(R.id.rb1_scan_files).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        // Tabs are switched back and forth until the fifth tab settles on one row, so a list
        // rebuilt later from storage must still leave the deleted deck out.
        waitFor(() -> {
            a.findViewById(R.id.rb5_scan_files).performClick();
            a.findViewById(R.id.rb1_scan_files).performClick();
            a.findViewById(R.id.rb5_scan_files).performClick();
            return list.getAdapter().getItemCount() == 1;
        });

        // A tap on the Word row in the second tab starts the Word detail screen with the row's
        // VsonDocument under file_bean, holding the file's full path.
        a.findViewById(R.id.rb2_scan_files).performClick();
        row(list, "a.docx").itemView.performClick();
        VsonDocument opened = next(ScanFileWordDetailActivity.class).getParcelableExtra("file_bean");
        assertEquals(new File(root, "a.docx").getPath(), opened.getPath());
    }

    /**
     * Gives the file's last-modified time for both time arguments, then starts the screen with the
     * document under file_bean, the extra the list uses. It returns once the label shows "(1/", so
     * the first page is laid out and the page total is known.
     */
    private ScanFileWordDetailActivity open(Class<? extends ScanFileWordDetailActivity> screen, File file, String mime) {
        VsonDocument doc = ScanFileLoadTask.buildDocument(file.getPath(), file.lastModified(), file.lastModified(), file.getName(), file.length(), mime);
        ScanFileWordDetailActivity a = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("file_bean", doc));
        waitFor(() -> current(a).contains("(1/"));
        return a;
    }

    /**
     * The label reads "(n/m)", the current page and the total, as the assertions below match it.
     */
    private static String current(ScanFileWordDetailActivity a) {
        return ((CheckBox) a.findViewById(R.id.cb_scan_file_detail_current_word_detail)).getText().toString();
    }

    /** Presses print, answers the printer check and returns what goes to the print settings. */
    private static Bitmap print(ScanFileWordDetailActivity a) {
        // Cleared first so the wait below can only be ended by the bitmap this press produces, not
        // one left by an earlier print.
        PrintBitmapHolder.bitmap = null;
        a.findViewById(R.id.rb3_scan_file_detail_word_detail).performClick();
        // The check answer is posted as a one-element String array on the default EventBus; the
        // bitmap is only awaited after it.
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        waitFor(() -> PrintBitmapHolder.bitmap != null);
        // The print settings screen must be the next activity started. The width is read again
        // after 3100 ms of it running, so what PrintBitmapHolder holds then must still be 576 px
        // wide.
        next(PrinterPrintSetActivity.class);
        idle(3100);
        assertEquals(576, PrintBitmapHolder.bitmap.getWidth());
        return PrintBitmapHolder.bitmap;
    }

    /**
     * Samples every second pixel in both directions across the 576 px width, from top inclusive to
     * bottom exclusive, so it sees about a quarter of the pixels. A 576 x 100 band gives 288 x 50
     * = 14400 samples; top equal to bottom gives 0, and whether a pixel counts is up to dark().
     */
    private static int black(Bitmap page, int top, int bottom) {
        int black = 0;
        for (int y = top; y < bottom; y += 2) {
            for (int x = 0; x < 576; x += 2) if (dark(page.getPixel(x, y))) black++;
        }
        return black;
    }

    /** Opens the document as the list does and prints its first page; returns the page count shown. */
    private String openAndPrint(Class<? extends ScanFileWordDetailActivity> screen, File file, String mime) {
        ScanFileWordDetailActivity a = open(screen, file, mime);
        Bitmap page = print(a);
        // More than 50 dark samples shows the content reached the page; the file name becomes the
        // failure message.
        assertTrue(file.getName(), black(page, 0, page.getHeight()) > 50);
        // The label is read before closeAll, while the screen is still open, so the next document
        // in the same test starts on a fresh screen.
        String pages = current(a);
        closeAll();
        return pages;
    }

    @Test
    public void wordTextAndPdfDocumentsOpenAsPagesThatPrint576Wide() throws Exception {
        File docx = new File(dir, "w.docx");
        dir.mkdirs();
        // A Word file with one paragraph, written with Apache POI.
        try (XWPFDocument d = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            d.createParagraph().createRun().setText("Hello printer from a Word file");
            d.write(out);
        }
        File pdf = new File(dir, "p.pdf");
        // A one-page PDF with a filled 300 x 200 point rectangle. Scaled from the 612-point
        // default page width to 576 px it becomes about 282 x 188 px, about 13000 samples, well
        // past the 50 needed.
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage();
            d.addPage(page);
            try (PDPageContentStream s = new PDPageContentStream(d, page)) {
                s.addRect(100, 400, 300, 200);
                s.fill();
            }
            d.save(pdf);
        }
        // Each type opens through its own detail screen, each a ScanFileWordDetailActivity, and is
        // given its MIME type.
        openAndPrint(ScanFileWordDetailActivity.class, docx, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        openAndPrint(ScanFileTxtDetailActivity.class, text(new File(dir, "t.txt"), 3), "text/plain");
        openAndPrint(ScanFilePdfDetailActivity.class, pdf, "application/pdf");
    }

    @Test
    public void theMadePdfBelongsToTheDocumentsFullPathAndVersion() throws Exception {
        // A one-line file shows one page.
        File first = text(new File(dir, "one/r.txt"), 1);
        assertTrue(openAndPrint(ScanFileTxtDetailActivity.class, first, "text/plain").contains("(1/1)"));
        // A 30-line file of the same name in another folder must show two pages, so pages made for
        // one/r.txt are not reused for two/r.txt.
        assertTrue(openAndPrint(ScanFileTxtDetailActivity.class, text(new File(dir, "two/r.txt"), 30), "text/plain").contains("(1/2)"));
        // The receiver is rewritten first, so lastModified is read after the rewrite and pushed 5
        // s later, giving a time sure to differ from the first open. The longer file must then
        // show two pages, so a changed document is laid out again.
        text(first, 30).setLastModified(first.lastModified() + 5000);
        assertTrue(openAndPrint(ScanFileTxtDetailActivity.class, first, "text/plain").contains("(1/2)"));
    }

    @Test
    public void theCurrentPageOrAllPagesArePrinted() throws Exception {
        // Thirty lines take two pages at the default size; the font test shows that 19 fit on one.
        ScanFileWordDetailActivity a = open(ScanFileTxtDetailActivity.class, text(new File(dir, "two.txt"), 30), "text/plain");
        // The right arrow moves to page 2, which the label then shows as "(2/2)".
        a.findViewById(R.id.iv_scan_file_detail_right_word_detail).performClick();
        idle(10);
        assertTrue(current(a), current(a).contains("(2/2)"));
        // With setting2 only the shown page is printed; setting1 below prints all pages.
        a.findViewById(R.id.rb_scan_file_detail_setting2_word_detail).performClick();
        Bitmap second = print(a);
        a.findViewById(R.id.rb_scan_file_detail_setting1_word_detail).performClick();
        Bitmap both = print(a);
        // All pages are stacked top to bottom in one bitmap, so two pages make twice the height of
        // one.
        assertEquals(2 * second.getHeight(), both.getHeight());
        int h = second.getHeight();
        // Page 2 has ink, but less than the full page 1 at the top of the all-pages print, since
        // it only holds the rest of the 30 lines.
        assertTrue(black(second, 0, h) > 50 && black(second, 0, h) < black(both, 0, h));
        // The lower half of the all-pages print matches the single print sample for sample, so the
        // current-page print is exactly page 2.
        assertEquals(black(second, 0, h), black(both, h, 2 * h));
    }

    @Test
    public void aDocumentInTheAppsOwnDataFolderOpensFromTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ShadowEnvironment.addExternalDir("sd");
        // A two-line file under the app's own Android/data folder on external storage, the only
        // file in this test, so the list must show exactly one row.
        File own = text(new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/Documents/own.txt"), 2);
        ScanFilesActivity a = start(ScanFilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanFilesActivity.class));
        RecyclerView list = a.findViewById(R.id.rv_scan_files);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The tap opens the text detail screen with the file's own path, not a copy.
        row(list, "own.txt").itemView.performClick();
        VsonDocument opened = next(ScanFileTxtDetailActivity.class).getParcelableExtra("file_bean");
        assertEquals(own.getPath(), opened.getPath());
    }

    @Test
    public void aSharedDocumentIsCopiedAndOpenedAndOneThatCannotBeReadIsLeft() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sd");
        // Must match the FileProvider authority the app declares; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        String authority = app.getPackageName() + ".fileprovider";
        // gone.txt is never written, so the first share points at a file that cannot be read.
        File gone = new File(app.getExternalFilesDir(null), "gone.txt");
        start(ScanFilesActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, authority, gone)));
        idle(300);
        // No activity at all is started for the unreadable share, not even MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The second share points at an existing two-line file.
        File shared = text(new File(app.getExternalFilesDir(null), "notes.txt"), 2);
        start(ScanFilesActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, authority, shared)));
        // MainActivity is started first and the text detail screen after it.
        next(MainActivity.class);
        idle(300);
        VsonDocument opened = next(ScanFileTxtDetailActivity.class).getParcelableExtra("file_bean");
        // Only the length is compared, so the opened path may name a copy rather than the shared
        // file itself.
        assertEquals(shared.length(), new File(opened.getPath()).length());
    }

    @Test
    public void aLargerTextSizeLaysTheTextOutOnMorePages() throws Exception {
        // Nineteen lines still fit one page at the default size.
        ScanFileWordDetailActivity a = open(ScanFileTxtDetailActivity.class, text(new File(dir, "f.txt"), 19), "text/plain");
        assertTrue(current(a), current(a).contains("(1/1)"));
        // rb2 is selected before the font buttons are pressed. The large size pushes the same 19
        // lines onto two pages, and the small size brings them back to one.
        a.findViewById(R.id.rb2_scan_file_detail_word_detail).performClick();
        a.findViewById(R.id.bt_scan_file_detail_font_large_word_detail).performClick();
        waitFor(() -> current(a).contains("(1/2)"));
        a.findViewById(R.id.bt_scan_file_detail_font_small_word_detail).performClick();
        waitFor(() -> current(a).contains("(1/1)"));
    }
}
