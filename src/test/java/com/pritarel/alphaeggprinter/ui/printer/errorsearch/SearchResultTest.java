/*
 * Tests the question-search result screen and the OCR text screen, both started through AreaKit's
 * kit. The result screen reads its JSON from the static Constant.SEARCH_RESULT_JSON, which open
 * sets before the start. It loads a bundled web page, passes questions to it through the JS
 * bridge, and can save a capture of the page (to the subject picker) or print it (after the
 * printer check on the bus). The OCR screen shows Constant.OCR_TEXT and can copy or print it.
 * close resets the kit and both static fields after every test, so no test sees another's data.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import static com.pritarel.alphaeggprinter.ui.printer.AreaKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.AreaKit;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorUpdateSelectSubActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Question-search result (web page fed through the bridge, save, print) and the OCR text result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchResultTest {
    /**
     * Two questions, the second with only id, content and answer; the tests find each one's
     * content in the JavaScript passed to the page.
     */
    private static final String RESULT = "{\"questions\":[{\"id\":\"q1\",\"content\":\"1+1=?\",\"answer\":\"2\",\"analysis\":\"add\","
            + "\"knowledge\":\"sum\"},{\"id\":\"q2\",\"content\":\"2*3=?\",\"answer\":\"6\"}]}";
    private final AreaKit kit = new AreaKit();

    @After
    public void close() {
        kit.close();
        // These statics are shared by every test, so values left here would feed the next screen
        // started.
        Constant.SEARCH_RESULT_JSON = Constant.OCR_TEXT = null;
    }

    private PrinterFtErrorYdSearchResultActivity open(String json) {
        // Set before the start, because a screen started with empty JSON finishes at once.
        Constant.SEARCH_RESULT_JSON = json;
        return kit.start(PrinterFtErrorYdSearchResultActivity.class,
                new Intent().putExtra(PrinterFtErrorYdSearchResultActivity.PRINT_EXTRA_KEY, true));
    }

    @Test
    public void theChosenQuestionGoesToTheBundledPage() throws Exception {
        PrinterFtErrorYdSearchResultActivity a = open(RESULT);
        BridgeWebView web = a.binding.webView;
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/dist/index.html", shadow.getLastLoadedUrl());
        try (InputStream page = a.getAssets().open("dist/index.html")) {
            // The bundled page registers the getQuestionData handler that the screen calls.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("registerHandler('getQuestionData'"));
        }
        assertEquals(View.VISIBLE, a.binding.printLayout.getVisibility());
        // With the print extra, the print layout is shown and the f3 button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.printer_error_edit_yd_rgs_f3).getVisibility());

        // Finishing the page load is what sends the first question.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        waitFor(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains("1+1=?"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("getQuestionData"));
        // The f2 button moves on to the second question and sends it to the page.
        a.findViewById(R.id.printer_error_edit_yd_rgs_f2).performClick();
        waitFor(() -> shadow.getLastEvaluatedJavascript().contains("2*3=?"));
    }

    @Test
    public void saveAndPrintCaptureThePage() throws Exception {
        PrinterFtErrorYdSearchResultActivity a = open(RESULT);
        // Robolectric's WebView ignores layout (its setFrame does nothing): give it the size a screen would.
        for (String side : new String[]{"mRight", "mBottom"}) {
            Field f = View.class.getDeclaredField(side);
            f.setAccessible(true);
            // Right and bottom set to 400, with left and top at 0, give a 400×400 page to capture.
            f.setInt(a.binding.webView, 400);
        }
        a.findViewById(R.id.printer_error_edit_yd_save_img).performClick();
        Intent[] save = new Intent[1];
        // An array holds the intent so the lambda can store it; next() is polled until the save
        // starts a screen.
        waitFor(() -> (save[0] = next()) != null);
        assertEquals(PrinterFtErrorUpdateSelectSubActivity.class.getName(), save[0].getComponent().getClassName());
        // The raw search JSON travels to the subject picker as errorSouti.
        assertEquals(RESULT, save[0].getStringExtra("errorSouti"));
        idleFor(1000);

        a.findViewById(R.id.printer_error_edit_yd_print_img).performClick();
        idle();
        assertTrue(kit.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        // An OK reply to the check opens print settings with a 576-wide bitmap.
        post("VSON_BLE_DO_PRINT_CHECK_OK");
        waitFor(() -> PrintBitmapHolder.bitmap != null);
        assertEquals(576, PrintBitmapHolder.bitmap.getWidth());
        assertEquals(PrinterPrintSetActivity.class.getName(), nextName());

        // the subject screen came up after the saved picture was posted, and still gets it
        Field picture = PrinterFtErrorUpdateSelectSubActivity.class.getDeclaredField("scaledBitmap");
        picture.setAccessible(true);
        assertNotNull(picture.get(kit.start(PrinterFtErrorUpdateSelectSubActivity.class, save[0])));
    }

    @Test
    public void noResultClosesThePageAndABadResultIsReported() {
        // Empty JSON closes the screen at once; malformed JSON keeps it open and shows a dialog.
        assertTrue(open("").isFinishing());
        PrinterFtErrorYdSearchResultActivity bad = open("{not json");
        assertFalse(bad.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ocrTextCanBeCopiedAndPrinted() {
        Constant.OCR_TEXT = "recognised text";
        PrinterFtErrorYdGeOcrResultActivity a = kit.start(PrinterFtErrorYdGeOcrResultActivity.class, new Intent());
        assertEquals("recognised text", a.binding.ocrEditText.getText().toString());
        // The rgs3 button copies the text as the clipboard's first item.
        a.findViewById(R.id.printer_error_edit_yd_geocr_bottom_rgs3).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("recognised text", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ((TitleBar) a.findViewById(R.id.titleBar)).getLeftView().performClick();
        idle();
        assertTrue(kit.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        // An NG reply to the check leads to ConnectPrinterActivity instead of print settings,
        // though the 576-wide bitmap is still prepared.
        post("VSON_BLE_DO_PRINT_CHECK_NG");
        waitFor(() -> PrintBitmapHolder.bitmap != null);
        assertEquals(576, PrintBitmapHolder.bitmap.getWidth());
        assertEquals(ConnectPrinterActivity.class.getName(), nextName());
    }
}
