/*
 * Drives the label screens under Robolectric: the create-settings screen, the editor, the drafts
 * list and the draft detail, checking what each starts, stores and hands on for printing. Every
 * test starts its screens through one AreaKit instance, which is closed after each test. Draft
 * rows are either saved by the editor itself or seeded directly with row(). Printing is followed
 * through events: a tap is expected to post a print check, the test posts the reply, and the next
 * started screen and the PrintBitmapHolder statics show the outcome.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import static com.pritarel.alphaeggprinter.ui.printer.AreaKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPaperGapInterval;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPaperType;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPrintRotate;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.AreaKit;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Labels: create, edit (text, scanned QR), drafts (save, reopen, list, delete) and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest {
    /**
     * One kit per test instance; it records posted events in kit.events, which several tests
     * search for event names.
     */
    private final AreaKit kit = new AreaKit();

    /**
     * Runs after every test, so whatever the kit set up is released even when an assertion failed.
     */
    @After
    public void close() {
        kit.close();
    }

    /**
     * Builds the extras the editor and the draft detail read: device "TY" and a 48 by 30 size,
     * with the paper, gap and turn passed in as the enum values themselves.
     */
    static Intent settings(String name, LabelPaperType paper, LabelPaperGapInterval gap, LabelPrintRotate rotate) {
        return new Intent().putExtra("label_create_device", "TY").putExtra("label_create_name", name)
                .putExtra("label_create_width", 48).putExtra("label_create_height", 30)
                .putExtra("label_create_paper_type", paper).putExtra("label_create_paper_gap_interval", gap)
                .putExtra("label_create_rotate", rotate);
    }

    /**
     * Seeds a draft straight into storage with a blank 384 by 240 PNG, bypassing the editor. The
     * id is passed as null, and the tests then read getId() from the returned object. The time
     * starts at 1, so an update can be detected later as a time above 1. The int codes the tests
     * pair with the enums are 0 continuous and 1 gap for paper, 1 gap9 and 2 gap10 for the gap,
     * and 0 no and 3 right for the turn.
     */
    static LabelDraftInfoTable row(String name, int paper, int gap, int rotate) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(384, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        LabelDraftInfoTable draft = new LabelDraftInfoTable(null, name, "TY", 48, 30, paper, gap, rotate, 1L, png.toByteArray(), false);
        DrawTableDao2.save(draft);
        return draft;
    }

    /**
     * Opens a declared, possibly private, field for reflective reads; it finds only fields
     * declared on that exact class, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Types the text, taps add and lets the looper run, so the new item is on the canvas before
     * the caller counts children; returning the editor allows chaining.
     */
    private static LabelEditActivity addText(LabelEditActivity editor, String text) {
        editor.binding.etLabelText.setText(text);
        editor.findViewById(R.id.tv_label_text_add).performClick();
        idle();
        return editor;
    }

    /**
     * Opens the settings screen in create mode with no turn selected, which the following test
     * contrasts with leaving the turn extra out entirely.
     */
    private LabelCreateSettingsActivity openSettings() {
        return kit.start(LabelCreateSettingsActivity.class, new Intent().putExtra("label_create_or_settins", true)
                .putExtra("label_create_rotate", LabelPrintRotate.no));
    }

    @Test
    public void createLabelOpensTheEditorWithTheSettings() {
        LabelCreateSettingsActivity s = openSettings();
        s.binding.nameEdit.setText("Jam");
        s.findViewById(R.id.rg_label_create_rotate_right).performClick();
        // Tapping confirm is expected to start the editor and finish this screen; the editor's
        // intent is taken from the kit with next().
        s.findViewById(R.id.tv_label_create_settings).performClick();
        Intent edit = next();
        assertEquals(LabelEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Jam", edit.getStringExtra("label_create_name"));
        // After the right turn is chosen, the width handed on is 30 rather than 48.
        assertEquals(30, edit.getIntExtra("label_create_width", 0));
        assertEquals(LabelPrintRotate.right, edit.getSerializableExtra("label_create_rotate"));
        assertTrue(s.isFinishing());
        // Starting the editor with the very intent it was given checks that the name reaches its
        // title.
        assertEquals("Jam", kit.start(LabelEditActivity.class, edit).binding.tvTitle.getText().toString());
    }

    @Test
    public void aCreateWithoutARotationStartsTurnedLeft() {
        // No rotate extra at all: the left button must come out checked.
        LabelCreateSettingsActivity s = kit.start(LabelCreateSettingsActivity.class, new Intent().putExtra("label_create_or_settins", true));
        assertEquals(R.id.rg_label_create_rotate_left, s.binding.rotateGroup.getCheckedRadioButtonId());
    }

    @Test
    public void textAndAScannedQrCodeGoOnTheLabel() throws Exception {
        LabelEditActivity e = kit.start(LabelEditActivity.class, settings("Jam", LabelPaperType.gap, LabelPaperGapInterval.gap10, LabelPrintRotate.no));
        // One text item gives exactly one child on the canvas.
        assertEquals(1, addText(e, "Hello").binding.labelCanvas.getChildCount());

        clickText(e.binding.tabIndicator, e.getString(R.string.label_tab_qr));
        // The QR tab starts the scan screen for a result; that intent is kept so the answer can be
        // routed back to the same request later.
        Intent scanIntent = shadowOf(e).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LabelEditScanActivity scan = kit.start(LabelEditScanActivity.class, scanIntent);
        int size = 200;
        BitMatrix qr = new QRCodeWriter().encode("shop.example/42", BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full luma plane followed by a half-size chroma plane, so 200 * 200 * 3 / 2 =
        // 60000 bytes. Filling with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // Writes only the luma plane: dark modules become 0 and light ones 255. Index i maps to
        // column i % size and row i / size, so i = 201 is the point (1, 1).
        for (int i = 0; i < size * size; i++) nv21[i] = (byte) (qr.get(i % size, i / size) ? 0 : 255);
        // A camera with a 200 by 200 preview size is needed so the decoder reads the frame with
        // the same dimensions the buffer was built for.
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(size, size);
        camera.setParameters(p);
        scan.binding.zxingView.onPreviewFrame(nv21, camera);
        idle();
        // One decoded frame is enough: the scan screen ends with RESULT_OK and the decoded text as
        // its result extra.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("shop.example/42", shadowOf(scan).getResultIntent().getStringExtra("label_edit_scan_result"));

        // Hands the scan result back to the editor under the original request; the QR item then
        // joins the text, giving two children.
        shadowOf(e).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();
        assertEquals(2, e.binding.labelCanvas.getChildCount());
    }

    @Test
    public void savingANewDraftStoresItAndTheDraftListShowsIt() throws Exception {
        LabelDraftsActivity list = kit.start(LabelDraftsActivity.class, new Intent());
        // the list has read the (still empty) drafts before a new one is saved, as a user sees it
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field(ThreadUtils.class, "executor").get(null);
        waitFor(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
        idle();
        LabelEditActivity e = addText(kit.start(LabelEditActivity.class, settings("Jam", LabelPaperType.gap, LabelPaperGapInterval.gap10, LabelPrintRotate.right)), "Hi");
        e.findViewById(R.id.tv_label_edit_save).performClick();
        idle();
        List<LabelDraftInfoTable> drafts = DrawTableDao2.queryDrafts();
        assertEquals(1, drafts.size());
        LabelDraftInfoTable d = drafts.get(0);
        // The stored codes expected for gap paper, gap10 and a right turn are 1, 2 and 3, next to
        // the name and the 48 by 30 size.
        assertEquals(Arrays.asList("Jam", 48, 30, 1, 2, 3), Arrays.asList(d.getName(), d.getWidth(), d.getHeight(), d.getPaperType(), d.getPaperGapInterval(), d.getRotate()));
        Bitmap img = BitmapFactory.decodeByteArray(d.getImg(), 0, d.getImg().length);
        // The saved picture is 48 * 8 = 384 pixels wide, the same width row() uses for its seeded
        // pictures.
        assertEquals(48 * 8, img.getWidth());
        // The add event is matched in its string form, the event name followed by the new row's
        // id.
        assertTrue(kit.events.contains("[DO_LABEL_DRAFT_ADD, " + d.getId() + "]"));
        // The list opened before the save must show the new draft without being reopened.
        assertEquals(1, list.binding.rvDrafts.getAdapter().getItemCount());
    }

    @Test
    public void editingADraftFromItsDetailUpdatesTheSameRow() {
        // Seeds a gap, gap9, no-turn draft with time 1, so the editor has a stored picture to
        // open.
        LabelDraftInfoTable d = row("Old", 1, 1, 0);
        PrinterDraftDetailActivity detail = kit.start(PrinterDraftDetailActivity.class, settings("Old", LabelPaperType.gap, LabelPaperGapInterval.gap9, LabelPrintRotate.no)
                .putExtra("label_edit_draft_id", d.getId()));
        detail.findViewById(R.id.ll_label_draft_bottom_edit).performClick();
        LabelEditActivity e = kit.start(LabelEditActivity.class, next());
        // An editor opened for a draft is expected to show the stored picture as the canvas
        // background.
        assertNotNull(e.binding.labelCanvas.getBackground());
        addText(e, "New").findViewById(R.id.tv_label_edit_save).performClick();
        idle();
        // Saving an opened draft posts an update for the same id instead of an add, so the row
        // count stays at one.
        assertTrue(kit.events.contains("[DO_LABEL_DRAFT_UPDATE, " + d.getId() + "]"));
        assertEquals(1, DrawTableDao2.queryDrafts().size());
        // The update rewrites the time, which starts at 1 in row().
        assertTrue(DrawTableDao2.queryDraft(String.valueOf(d.getId())).getTime() > 1L);
    }

    @Test
    public void draftListOpensADraftWithItsSettingsAndDeletesBySwipeMenu() {
        // The stored codes 1, 2, 3 are expected to open as gap paper, gap10 and a right turn, as
        // asserted below.
        row("A", 1, 2, 3);
        row("B", 0, 0, 0);
        LabelDraftsActivity list = kit.start(LabelDraftsActivity.class, new Intent());
        RecyclerView rv = list.binding.rvDrafts;
        // The list loads its rows asynchronously, so the test waits for both to arrive before
        // laying it out.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // A RecyclerView creates view holders only during layout, so without measure and layout
        // the position lookups below would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 800);
        // newest first: the older draft A is the second row
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = next();
        assertEquals(PrinterDraftDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(LabelPaperType.gap, detail.getSerializableExtra("label_create_paper_type"));
        assertEquals(LabelPaperGapInterval.gap10, detail.getSerializableExtra("label_create_paper_gap_interval"));
        assertEquals(LabelPrintRotate.right, detail.getSerializableExtra("label_create_rotate"));

        // Looks up the swipe menu of the first row, B, as the SwipeMenuView that actually holds
        // buttons; its first button is expected to ask for deletion.
        View menu = find(rv.findViewHolderForAdapterPosition(0).itemView, v -> v instanceof SwipeMenuView && ((SwipeMenuView) v).getChildCount() > 0);
        ((SwipeMenuView) menu).getChildAt(0).performClick();
        idle();
        // The delete runs only after the dialog is confirmed; A then remains in storage and in the
        // adapter.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.confirm));
        assertEquals("A", DrawTableDao2.queryDrafts().get(0).getName());
        assertEquals(1, DrawTableDao2.queryDrafts().size());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void deletingOnTheDetailScreenRemovesTheRowAndTheListEntry() {
        LabelDraftInfoTable d = row("A", 1, 2, 3);
        LabelDraftsActivity list = kit.start(LabelDraftsActivity.class, new Intent());
        // The list must already show the row, so the later assertion of zero proves that deleting
        // on the detail screen also updates the list.
        waitFor(() -> list.binding.rvDrafts.getAdapter().getItemCount() == 1);
        PrinterDraftDetailActivity detail = kit.start(PrinterDraftDetailActivity.class, settings("A", LabelPaperType.gap, LabelPaperGapInterval.gap10, LabelPrintRotate.right)
                .putExtra("label_edit_draft_id", d.getId()));
        // The size is shown as width × height in mm, built from the 48 and 30 extras.
        assertEquals("48×30mm", detail.binding.tvSize.getText().toString());
        detail.findViewById(R.id.ll_label_draft_bottom_delete).performClick();
        // Confirming deletes the row, empties the open list and finishes the detail screen.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
        assertTrue(DrawTableDao2.queryDrafts().isEmpty());
        assertEquals(0, list.binding.rvDrafts.getAdapter().getItemCount());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void printingADraftHandsItsPictureToThePrintSettings() {
        LabelDraftInfoTable d = row("A", 0, 1, 0);
        PrinterDraftDetailActivity detail = kit.start(PrinterDraftDetailActivity.class, settings("A", LabelPaperType.continuous, LabelPaperGapInterval.gap9, LabelPrintRotate.no)
                .putExtra("label_edit_draft_id", d.getId()));
        // Printing does not start at once: it posts a print check and waits for the reply.
        detail.findViewById(R.id.ll_label_draft_bottom_print).performClick();
        idle();
        assertTrue(kit.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        // An OK reply opens the print settings, with the draft's 384-pixel-wide picture held as a
        // label.
        post("VSON_BLE_DO_PRINT_CHECK_OK");
        assertEquals(PrinterPrintSetActivity.class.getName(), nextName());
        assertEquals(384, PrintBitmapHolder.bitmap.getWidth());
        assertTrue(PrintBitmapHolder.isLabel);

        // An NG reply instead sends the user to connect a printer.
        post("VSON_BLE_DO_PRINT_CHECK_NG");
        assertEquals(ConnectPrinterActivity.class.getName(), nextName());
    }

    @Test
    public void aDraftForAnotherPrinterTypeIsNotPrinted() {
        // The connected device type differs from the "TY" that row() stores, so print is expected
        // to stop before any check is posted and before any picture is held.
        PrintBitmapHolder.connectedDeviceType = "9509";
        LabelDraftInfoTable d = row("A", 0, 1, 0);
        PrinterDraftDetailActivity detail = kit.start(PrinterDraftDetailActivity.class, settings("A", LabelPaperType.continuous, LabelPaperGapInterval.gap9, LabelPrintRotate.no)
                .putExtra("label_edit_draft_id", d.getId()));
        detail.findViewById(R.id.ll_label_draft_bottom_print).performClick();
        idle();
        assertFalse(kit.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        assertNull(PrintBitmapHolder.bitmap);
    }

    @Test
    public void gapPaperWaitsForThePrinterCheckAndGoesOnOnceConnected() {
        LabelCreateSettingsActivity s = openSettings();
        // Choosing gap paper fixes the width, shown here as 48mm.
        s.findViewById(R.id.rb_label_create_paper_type_gap).performClick();
        assertEquals("48mm", s.binding.widthEdit.getText().toString());
        s.findViewById(R.id.tv_label_create_settings).performClick();
        idle();
        assertTrue(kit.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        // On gap paper the editor is not started until the printer check has been answered.
        assertNull(next());
        post("VSON_BLE_DO_PRINT_CHECK_NG");
        // An NG answer shows a dialog whose confirm button leads to the connect screen.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s.getString(R.string.message_dialog_scan_tips_confirm));
        assertEquals(ConnectPrinterActivity.class.getName(), nextName());

        // Marks a "TY" printer as connected so that the state event resumes the pending create.
        PrintBitmapHolder.connectedType = PrintBitmapHolder.connectedDeviceType = "TY";
        post("Constant.BT_STATE_ON");
        // The editor is expected only after more than a second of looper time has passed since the
        // state event.
        idleFor(1100);
        // The resumed create keeps the gap paper and the 48 width chosen earlier.
        Intent edit = next();
        assertEquals(LabelEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(LabelPaperType.gap, edit.getSerializableExtra("label_create_paper_type"));
        assertEquals(48, edit.getIntExtra("label_create_width", 0));
    }

    @Test
    public void typedSizesOnContinuousPaperAreClamped() {
        LabelCreateSettingsActivity s = openSettings();
        EditText w = s.binding.widthEdit, h = s.binding.heightEdit;
        // Each row holds the typed width, the typed height, then the texts expected once focus
        // moves on. For example a height of 500 shows as 480mm and 0 as 20mm, while a width of 8
        // or of 90 shows as 57mm; 40 and 25 stay as typed.
        for (String[] c : new String[][]{{"8", "0", "57mm", "20mm"}, {"90", "500", "57mm", "480mm"}, {"40", "25", "40mm", "25mm"}}) {
            // Focus has to enter and then leave each field, because the clamped values are checked
            // only after focus moves to the name field.
            w.requestFocus();
            w.setText(c[0]);
            h.requestFocus();
            h.setText(c[1]);
            s.binding.nameEdit.requestFocus();
            assertEquals(c[2], w.getText().toString());
            assertEquals(c[3], h.getText().toString());
        }
        s.findViewById(R.id.tv_label_create_settings).performClick();
        // The last row leaves a width of 40, and that is what the editor receives.
        assertEquals(40, next().getIntExtra("label_create_width", 0));
    }

    @Test
    public void editorSettingsTabReturnsTheNewSettingsToTheEditor() {
        LabelEditActivity e = kit.start(LabelEditActivity.class, settings("Jam", LabelPaperType.continuous, LabelPaperGapInterval.gap9, LabelPrintRotate.no));
        clickText(e.binding.tabIndicator, e.getString(R.string.label_tab_settings));
        Intent set = shadowOf(e).getNextStartedActivityForResult().intent;
        // The started-for-result intent is also what the kit's next() yields, the same object.
        assertEquals(set, next());
        LabelCreateSettingsActivity s = kit.start(LabelCreateSettingsActivity.class, set);
        // Opened from the editor, the settings screen hides its drafts button.
        assertEquals(View.GONE, s.findViewById(R.id.tv_label_create_drafts).getVisibility());
        s.binding.nameEdit.setText("Tea");
        s.findViewById(R.id.tv_label_create_settings).performClick();
        // In this mode confirming returns a result instead of starting a new editor.
        assertNull(next());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(e).receiveResult(set, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // Delivering the result to the editor renames its title to the new name.
        assertEquals("Tea", ((TextView) e.findViewById(R.id.tv_label_edit_title)).getText().toString());
    }

    @Test
    public void printingFromTheEditorTurnsTheLabelAndHandsItOver() {
        LabelEditActivity e = addText(kit.start(LabelEditActivity.class, settings("Jam", LabelPaperType.continuous, LabelPaperGapInterval.gap2, LabelPrintRotate.left)), "Hi");
        e.findViewById(R.id.tv_label_edit_print).performClick();
        idle();
        post("VSON_BLE_DO_PRINT_CHECK_OK");
        assertEquals(PrinterPrintSetActivity.class.getName(), nextName());
        // A left turn swaps the sides: the held picture is 30 * 8 = 240 wide and 48 * 8 = 384
        // tall.
        assertEquals(Arrays.asList(30 * 8, 48 * 8), Arrays.asList(PrintBitmapHolder.bitmap.getWidth(), PrintBitmapHolder.bitmap.getHeight()));
        // The gap2 setting reaches the holder as a gap of 2.0.
        assertEquals(2.0f, PrintBitmapHolder.labelGap, 0f);
    }
}
