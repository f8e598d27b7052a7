/*
 * Builds a label by reading size, paper and rotation settings from one Bundle, sizing an on-screen
 * canvas to the label's proportions, and letting the tabs add text, picked pictures or QR codes as
 * bitmaps posted to that canvas. extras is the only source of the settings: it is restored after
 * recreation, merged with what the settings screen returns and forwarded when that screen opens
 * again. Saving and printing both start from captureLabel, which renders the canvas and scales it
 * to the label's size in printer dots. Printing writes the bitmap and settings into
 * PrintBitmapHolder's static fields, then waits for a print-check event before opening the next
 * screen.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.bean.TypefaceLibBean;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.adapter.LabelTabAdapter;
import com.pritarel.alphaeggprinter.ui.printer.label.adapter.TypefaceAdapter;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import databinding.ActivityLabelEditBinding;

/**
 * The label editor. It lays out a label of the size and paper set on LabelCreateSettingsActivity
 * (or kept in a draft) and lets the user put text, pictures and QR codes on it, save it as a draft
 * and print it. Extras: the label_create_* settings and, for a saved draft, label_edit_draft_id.
 */
public class LabelEditActivity extends BaseActivity<ActivityLabelEditBinding> {
    /**
     * All of these codes arrive in the same onActivityResult switch as ImagePickerHelper's, so
     * they must differ from those; duplicate case labels would not compile.
     */
    private static final int REQUEST_SETTINGS = 7001;
    private static final int REQUEST_SCAN = 7002;
    /**
     * These indexes follow the order of the titles given to LabelTabAdapter in initData.
     */
    private static final int TAB_TEXT = 0;
    private static final int TAB_IMAGE = 1;
    private static final int TAB_QR = 2;
    private static final int TAB_SETTINGS = 3;

    private Bundle extras;
    /**
     * -1 means the label has not been saved yet; saveDraft replaces it with the stored id.
     */
    private long draftId = -1;
    private String deviceType;
    private String labelName;
    private int labelWidth;
    private int labelHeight;
    private Constant.LabelPaperType paperType;
    private Constant.LabelPaperGapInterval gapInterval;
    private Constant.LabelPrintRotate printRotate;

    private final List<TypefaceLibBean> typefaces = new ArrayList<>();
    /**
     * Applies only to text added afterwards; text already on the canvas keeps its look.
     */
    private Typeface textTypeface = Typeface.DEFAULT;
    private TypefaceAdapter typefaceAdapter;

    @Override
    public ActivityLabelEditBinding createBinding() {
        return ActivityLabelEditBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On first creation the launch extras are used. After recreation the Bundle from
        // onSaveInstanceState is used instead, which already holds any merged settings and the
        // draft id.
        extras = firstCreate ? getIntent().getExtras() : savedInstanceState.getBundle("bundle");
        if (extras == null) {
            extras = new Bundle();
        }
        readSettings(extras);
        draftId = extras.getLong("label_edit_draft_id", -1);
        if (draftId >= 0) {
            // A saved draft comes back as the canvas background; new items go on top of it.
            LabelDraftInfoTable draft = DrawTableDao2.queryDraft(String.valueOf(draftId));
            // If the draft is missing or has no picture, the canvas starts empty, but draftId is
            // kept, so saving still updates that same draft.
            if (draft != null && draft.getImg() != null) {
                Bitmap saved = BitmapFactory.decodeByteArray(draft.getImg(), 0, draft.getImg().length);
                binding.labelCanvas.setBackground(new BitmapDrawable(getResources(), saved));
            }
        }

        LabelTabAdapter tabAdapter = new LabelTabAdapter();
        tabAdapter.setTitles(Arrays.asList(getString(R.string.label_tab_text), getString(R.string.label_tab_image),
                getString(R.string.label_tab_qr), getString(R.string.label_tab_settings)));
        tabAdapter.setListener(this::onTabSelected);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(tabAdapter);
        binding.tabIndicator.setNavigator(navigator);

        // resId 0 is the "default font" row; the others name a system font family.
        typefaces.add(new TypefaceLibBean("sans-serif", 0, 1, null, null));
        typefaces.add(new TypefaceLibBean("serif", R.drawable.selector_label_typeface_item_bg, 1, null, null));
        typefaces.add(new TypefaceLibBean("monospace", R.drawable.selector_label_typeface_item_bg, 1, null, null));
        typefaceAdapter = new TypefaceAdapter();
        typefaceAdapter.setData(typefaces);
        typefaceAdapter.setListener(new TypefaceAdapter.TypefaceListener() {
            @Override
            public void onTypefaceSelected(int position, TypefaceLibBean data) {
                // Rows with no local file take a system family by name, and all three rows here
                // have a null path; a row with a path loads the font from that file.
                textTypeface = TextUtils.isEmpty(data.getLocalPath())
                        ? Typeface.create(data.getName(), Typeface.NORMAL) : Typeface.createFromFile(data.getLocalPath());
                typefaceAdapter.setSelectedPosition(position);
                typefaceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClear() {
                // Falls back to the platform default font for new text.
                textTypeface = Typeface.DEFAULT;
            }
        });
        binding.rvTypeface.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvTypeface.setAdapter(typefaceAdapter);
    }

    /** Takes the label settings from LabelCreateSettingsActivity's extras. */
    private void readSettings(Bundle bundle) {
        deviceType = bundle.getString("label_create_device", "");
        labelName = bundle.getString("label_create_name", getString(R.string.label_create_settings_title));
        // Width and height are in millimetres, because captureLabel multiplies them by dots per
        // mm; 48 by 30 is used when they are absent.
        labelWidth = bundle.getInt("label_create_width", 48);
        labelHeight = bundle.getInt("label_create_height", 30);
        // The enums are read back as Serializable values and cast; a missing key gives null and
        // the default below.
        paperType = (Constant.LabelPaperType) bundle.get("label_create_paper_type");
        if (paperType == null) {
            paperType = Constant.LabelPaperType.continuous;
        }
        gapInterval = (Constant.LabelPaperGapInterval) bundle.get("label_create_paper_gap_interval");
        if (gapInterval == null) {
            gapInterval = Constant.LabelPaperGapInterval.gap9;
        }
        printRotate = (Constant.LabelPrintRotate) bundle.get("label_create_rotate");
        if (printRotate == null) {
            printRotate = Constant.LabelPrintRotate.no;
        }
        binding.tvTitle.setText(labelName);
        // Posted so that it runs after layout, when the container has a size. Because it is posted
        // again whenever the settings change, the canvas is reshaped to the new proportions.
        binding.canvasContainer.post(this::fitCanvas);
    }

    /** Sizes the canvas to the label's proportions, as large as the space allows. */
    private void fitCanvas() {
        View container = binding.canvasContainer;
        int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        int maxHeight = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
        // Before layout every size is 0, so nothing is changed.
        if (maxWidth <= 0 || maxHeight <= 0 || labelWidth <= 0 || labelHeight <= 0) {
            return;
        }
        // For 900 by 600 px of free space and a 48 by 30 label: min(18.75, 20) = 18.75, giving a
        // canvas of 900 by 562 px.
        float scale = Math.min((float) maxWidth / labelWidth, (float) maxHeight / labelHeight);
        ViewGroup.LayoutParams lp = binding.labelCanvas.getLayoutParams();
        lp.width = (int) (labelWidth * scale);
        lp.height = (int) (labelHeight * scale);
        binding.labelCanvas.setLayoutParams(lp);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.tv_label_edit_back).subscribe(o -> onBackPressed());
        throttleClicksById(R.id.tv_label_edit_save).subscribe(o -> saveDraft());
        throttleClicksById(R.id.tv_label_edit_print).subscribe(o -> print());
        throttleClicksById(R.id.tv_label_text_add).subscribe(o -> addText());
    }

    private void onTabSelected(int index) {
        // The indicator is moved here by hand on each tab choice.
        binding.tabIndicator.onPageSelected(index);
        // Only the text tab shows the text panel; the other tabs hide it and open a picker or
        // another screen.
        binding.textPanel.setVisibility(index == TAB_TEXT ? View.VISIBLE : View.GONE);
        switch (index) {
            case TAB_IMAGE:
                // The picked picture comes back in onActivityResult under ImagePickerHelper's
                // request codes.
                new ImagePickerHelper(this).showDialog();
                break;
            case TAB_QR:
                openActivityForResult(LabelEditScanActivity.class, REQUEST_SCAN);
                break;
            case TAB_SETTINGS:
                Intent intent = new Intent(this, LabelCreateSettingsActivity.class);
                // The current settings go along so that screen starts from them; its reply comes
                // back under REQUEST_SETTINGS.
                intent.putExtras(extras);
                intent.putExtra("label_create_or_settins", false);
                startActivityForResult(intent, REQUEST_SETTINGS);
                break;
        }
    }

    private void addText() {
        // Trimmed first, so blank input adds nothing.
        String text = binding.etLabelText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(textTypeface);
        // 32 sp converted to pixels, so the text follows the user's font scale.
        paint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The width is the measured text width rounded up plus one pixel; the height is descent
        // minus ascent, since ascent is negative. For ascent -30 and descent 8 the bitmap is 38 px
        // tall.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
                (int) Math.ceil(fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
        // Drawing at y = -ascent places the baseline so that the tallest glyphs touch the top
        // edge.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        binding.labelCanvas.post(new ShowBitmapRunnable(this, null, bitmap, null));
        binding.etLabelText.setText(null);
    }

    private void addQrCode(String content) {
        try {
            // A 300 by 300 px matrix; the UTF-8 hint lets non-ASCII content be encoded.
            int size = 300;
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major layout: pixel (x, y) sits at y * size + x, and set modules are
                    // black.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            binding.labelCanvas.post(new ShowBitmapRunnable(this, null, bitmap, null));
        } catch (WriterException e) {
            // An encoding failure shows the same tip as a picture that cannot be used.
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
        }
    }

    private void addPicture(Uri uri) {
        // try-with-resources allows a null resource and closes the stream only when one was
        // opened.
        try (InputStream in = uri == null ? null : getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            // Pictures are cut down to 1024 px at most: far more than a label can print.
            float scale = bitmap == null ? 1f : 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // A 4000 by 3000 picture gives a scale of 0.256 and becomes 1024 by 768. Smaller
            // pictures get a scale above 1 and are kept as they are.
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);
            }
            // Reached safely with a null bitmap, because the scale is then 1 and the resize is
            // skipped.
            if (bitmap == null) {
                showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                return;
            }
            binding.labelCanvas.post(new ShowBitmapRunnable(this, null, bitmap, null));
        } catch (Exception e) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ImagePickerHelper.REQUEST_CODE_CAPTURE:
            case ImagePickerHelper.REQUEST_CODE_PICK:
                // The URI may be null, and addPicture turns that into the tip.
                addPicture(ImagePickerHelper.getResultUri(requestCode, data));
                break;
            case REQUEST_SCAN:
                String result = data == null ? null : data.getStringExtra("label_edit_scan_result");
                if (!TextUtils.isEmpty(result)) {
                    addQrCode(result);
                }
                break;
            case REQUEST_SETTINGS:
                if (data != null && data.getExtras() != null) {
                    // putAll merges the reply, so keys the settings screen does not return keep
                    // their values, including the draft id.
                    extras.putAll(data.getExtras());
                    readSettings(extras);
                }
                break;
        }
    }

    /** The label as drawn on screen, at the printer's resolution. */
    private Bitmap captureLabel() {
        int width = binding.labelCanvas.getWidth();
        int height = binding.labelCanvas.getHeight();
        // The size is 0 before layout, and then there is nothing to capture.
        if (width * height == 0) {
            return null;
        }
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The white fill comes first so that transparent areas come out white rather than clear.
        canvas.drawColor(Color.WHITE);
        binding.labelCanvas.draw(canvas);
        int dots = PrintBitmapHolder.getDotsPerMm();
        // With 8 dots per mm, a 48 by 30 mm label becomes 384 by 240 px, whatever the canvas size
        // on screen.
        return Bitmap.createScaledBitmap(screen, labelWidth * dots, labelHeight * dots, true);
    }

    private void saveDraft() {
        Bitmap label = captureLabel();
        if (label == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        label.compress(Bitmap.CompressFormat.PNG, 100, png);
        boolean isNew = draftId < 0;
        // A null id lets save create a new row. Continuous paper is stored as 0 and every other
        // paper type as 1, while gap and rotation are stored by ordinal, so reordering those enums
        // changes what saved drafts mean.
        LabelDraftInfoTable draft = new LabelDraftInfoTable(isNew ? null : draftId, labelName, deviceType,
                labelWidth, labelHeight, paperType == Constant.LabelPaperType.continuous ? 0 : 1,
                gapInterval.ordinal(), printRotate.ordinal(), System.currentTimeMillis(), png.toByteArray(), false);
        DrawTableDao2.save(draft);
        // The id is read back after save, so later saves update the same row.
        draftId = draft.getId();
        // Kept in extras so the draft id survives recreation.
        extras.putLong("label_edit_draft_id", draftId);
        EventBus.getDefault().post(new String[]{isNew ? LabelDraftsActivity.EVENT_DRAFT_ADD
                : LabelDraftsActivity.EVENT_DRAFT_UPDATE, String.valueOf(draftId)});
        showTipDialog(activity, getString(R.string.label_draft_saved));
    }

    private void print() {
        Bitmap label = captureLabel();
        if (label == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        // left maps to -90, btm to 180, right to 90, and anything else to 0. The rotation is
        // applied after scaling, so width and height swap for left and right.
        int degrees = printRotate == Constant.LabelPrintRotate.left ? -90
                : printRotate == Constant.LabelPrintRotate.btm ? 180
                : printRotate == Constant.LabelPrintRotate.right ? 90 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            label = Bitmap.createBitmap(label, 0, 0, label.getWidth(), label.getHeight(), matrix, true);
        }
        PrintBitmapHolder.labelDeviceType = deviceType;
        PrintBitmapHolder.paperType = paperType;
        PrintBitmapHolder.labelPaperType = paperType;
        // Any value other than gap2 and gap10, including the default gap9, maps to 8.5.
        PrintBitmapHolder.labelGap = gapInterval == Constant.LabelPaperGapInterval.gap2 ? 2.0f
                : gapInterval == Constant.LabelPaperGapInterval.gap10 ? 10.0f : 8.5f;
        PrintBitmapHolder.is9510 = "9510".equals(deviceType);
        PrintBitmapHolder.labelWidth = labelWidth;
        PrintBitmapHolder.labelHeight = labelHeight;
        PrintBitmapHolder.labelSizeSet = true;
        PrintBitmapHolder.isLabel = true;
        PrintBitmapHolder.bitmap = label;
        // The answer arrives later as an event in onEventMainThread.
        startPrintCheck();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        super.onEventMainThread(event);
        // Only the two print-check results are handled here; every other event is left to the
        // superclass.
        boolean ok = "VSON_BLE_DO_PRINT_CHECK_OK".equals(event[0]);
        if (!ok && !"VSON_BLE_DO_PRINT_CHECK_NG".equals(event[0])) {
            return;
        }
        String top = TopActivityHolder.getInstance().getActivityName();
        // When another screen is on top, this one ignores the result, so only the visible screen
        // reacts.
        if (!TextUtils.isEmpty(top) && !tag.equals(top)) {
            return;
        }
        printCheckResponded = true;
        if (!ok) {
            openActivity(ConnectPrinterActivity.class);
        } else if (paperType == Constant.LabelPaperType.gap) {
            // Gap paper connects to the printer first and opens the print settings only from the
            // success callback.
            connectPrinter(true, () -> openActivity(PrinterPrintSetActivity.class), null);
        } else {
            openActivity(PrinterPrintSetActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The label settings finished when this screen opened, so the label flag is dropped here:
        // the next photo prints at the head's width.
        PrintBitmapHolder.isLabel = false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the settings together with the draft id, which initData reads back after
        // recreation.
        outState.putBundle("bundle", extras);
        super.onSaveInstanceState(outState);
    }
}
