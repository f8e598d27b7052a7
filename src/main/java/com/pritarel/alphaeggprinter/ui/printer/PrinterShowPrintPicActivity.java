/*
 * Prepares the picture held in PrintBitmapHolder for printing and shows a preview of it.
 * loadPrintPic takes the holder's bitmap and pads it for labels. After a 200 ms delay,
 * processPrintPic hands buildPrintBitmap to a worker thread, which scales the picture to
 * printWidth dots, caps or pads its height, converts it into printData, and posts a display copy
 * back to the UI. A print click calls startPrintCheckOnce, and a "VSON_BLE_DO_PRINT_CHECK_OK"
 * event then posts the "DO_FINAL_PRINT" parameters followed by printData, building it first when
 * needed. Serial-number jobs loop on "PRINT_DATA_FINISH" events until serialIndex passes the print
 * count.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityPrintPicBinding;

public class PrinterShowPrintPicActivity extends BaseActivity<ActivityPrintPicBinding> {
	/**
	 * Event keys: CREATE goes out as a String[] whose second element is the serial index wanted
	 * next, and REFRESH comes in as a plain String to reload the serial-number picture without
	 * printing.
	 */
	public static final String CREATE_SERIAL_NUMBER_BITMAP_ACTION    = "create_serial_number_bitmap";
	public static final String REFRESH_SERIAL_NUMBER_FINAL_BITMAP_ACTION = "refresh_serial_number_final_bitmap";

	private int printWidth = 384;
	private boolean reversePrint = false;
	/**
	 * Null means not built yet: processPrintPic builds only when null, and it is cleared when
	 * printWidth or reversePrint changes and between serial-number pages.
	 */
	private byte[][] printData;
	private Bitmap sourceBitmap;
	private Bitmap printBitmap;
	private PowerManager.WakeLock wakeLock;
	private int printDensity = 1, printCount = 1;
	/**
	 * Height cap in pixels for the printed bitmap; for labels buildPrintBitmap replaces it with
	 * the source height.
	 */
	private int maxPrintHeight = 880;
	/**
	 * Serial-number page counter; starts at 1, is raised after each page is built and is reset to
	 * 1 after the last page.
	 */
	private int serialIndex = 1;

	/**
	 * printChekMsg true means the data is sent to the printer as soon as buildPrintBitmap
	 * finishes.
	 */
	private void loadPrintPic(boolean printChekMsg) {
		sourceBitmap = BitmapUtils.copyBitmap(PrintBitmapHolder.bitmap);
		if (PrintBitmapHolder.isLabel) {
			fitSourceToLabel();
			binding.printPicLayout.setBackground(null);
		}
		binding.printPicLayout.post(this::showDitherProgress);
		// The loading message was posted to the layout first, so processing is queued behind it.
		getOrCreateMessageHandler().postDelayed(() -> processAfterDelay(printChekMsg), 200);
	}

	/**
	 * Builds only when printData is null; otherwise the existing data stands and only the loader
	 * is hidden.
	 */
	private void processPrintPic(boolean printChekMsg) {
		try{
			if (sourceBitmap == null || binding.printPicImage == null) {
				getPresenter().hideLoading();
				showTipDialog(this, getString(R.string.albumPreview_at_picinfos_error));
				return;
			}
			if (printData == null) {
				ThreadUtils.execute(() -> buildPrintBitmap(printChekMsg));
			} else {
				getPresenter().hideLoading();
			}
		}
		catch (Exception ignored) {
			getPresenter().hideLoading();
		}
	}

	private void showDitherProgress() {
		getPresenter().showLoadingMessage(getString(R.string.pt_dither_pic_ing));
	}

	private void processAfterDelay(boolean printChekMsg) {
		processPrintPic(printChekMsg);
	}

	private void showDitherProgressDialog() {
		getPresenter().showLoadingMessage(getString(R.string.pt_dither_pic_ing));
	}

	private void showPicInfoError() {
		getPresenter().hideLoading();
		showTipDialog(activity, getString(R.string.albumPreview_at_picinfos_error));
	}

	private void showPrintBitmap() {
		binding.printPicImage.setImageBitmap(printBitmap);
		getPresenter().hideLoading();
	}

	/**
	 * Runs on a worker thread and writes printBitmap, printData and maxPrintHeight without
	 * locking.
	 */
	private void buildPrintBitmap(boolean printChekMsg) {
		int bottomMargin = PrintBitmapHolder.getBottomMargin();
		boolean isPt = PrintBitmapHolder.isPt;
		if (PrintBitmapHolder.isLabel) {
			if (PrintBitmapHolder.labelPaperType == Constant.LabelPaperType.gap) {
				// Gap labels printed several times get a bottom margin covering the gap, e.g. 8
				// dots/mm × 2.0 mm = 16 dots plus the gap offset; serial-number jobs, model "9510"
				// and noGapFill skip this.
				if (printCount > 1 && !PrintBitmapHolder.isSerialNumber && !"9510".equals(PrintBitmapHolder.printerModel) && !PrintBitmapHolder.noGapFill) { //多张标签纸会有间隙，补上间隙
					int dotsPerMm = PrintBitmapHolder.getDotsPerMm();
					float labelSpace = PrintBitmapHolder.labelGap;
					bottomMargin = ((int) (dotsPerMm * labelSpace)) + PrintBitmapHolder.getGapOffset();
				}
			}
			// Labels keep their full height and are never rotated.
			maxPrintHeight = sourceBitmap.getHeight();
			isPt = false;
		}

		binding.printPicLayout.post(this::showDitherProgressDialog);
		if (isPt) {
			printBitmap = BitmapUtils.scaleRotate(printWidth, sourceBitmap, 180);
		} else {
			// Example: printWidth 384 and a 768×1000 source give 500 rows, which fits a cap of
			// 880, so the picture is scaled to width; the "9510" label branch only binarizes at
			// 80, and its width is corrected below.
			int scaledHeight = printWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth();
			if (scaledHeight <= maxPrintHeight) {
				if ("9510".equals(PrintBitmapHolder.printerModel) && PrintBitmapHolder.isLabel) {
					printBitmap = BitmapUtils.binarize(sourceBitmap, 80);
				} else {
					printBitmap = BitmapUtils.scaleToWidth(printWidth, sourceBitmap);
				}
			} else if (sourceBitmap.getHeight() <= maxPrintHeight) {
				printBitmap = Bitmap.createScaledBitmap(sourceBitmap, printWidth, printWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth(), true);
			} else {
				printBitmap = sourceBitmap;
			}
		}
		// Shrinks over-tall pictures to the cap and centres them on white: 384×1000 with cap 880
		// becomes 337×880, drawn at x = (384 − 337) × 0.5 = 23.5.
		if (printBitmap.getHeight() > maxPrintHeight) {
			Bitmap newBp = Bitmap.createScaledBitmap(printBitmap, printBitmap.getWidth() * maxPrintHeight / printBitmap.getHeight(), maxPrintHeight, true);
			printBitmap = Bitmap.createBitmap(printWidth, newBp.getHeight(), printBitmap.getConfig());
			Canvas canvas = new Canvas(printBitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(newBp, (printBitmap.getWidth() - newBp.getWidth()) * 0.5f, 0f, null);
			// Rescaled only: a rotated-print picture was already turned by 180° above.
			printBitmap = BitmapUtils.scaleToWidth(printWidth, printBitmap);
		}
		if (printBitmap != null) {
			// A zero-area result shows the picture error and leaves printData null.
			if (printBitmap.getWidth() * printBitmap.getHeight() == 0) {
				runOnUiThread(this::showPicInfoError);
				return;
			}

			// Widths from the binarize or unscaled branches are brought to printWidth with the
			// height kept in proportion.
			if (printBitmap.getWidth() != printWidth) {
				printBitmap = Bitmap.createScaledBitmap(printBitmap, printWidth, printBitmap.getHeight() * printWidth / printBitmap.getWidth(), true);
			}

			// Label bitmaps must be exactly dotsPerMm × labelHeight rows, e.g. 8 × 30 = 240; the
			// picture is drawn at the top and anything below 240 rows is cut off.
			if (PrintBitmapHolder.isLabel) {
				if (printBitmap.getHeight() != PrintBitmapHolder.getDotsPerMm() * PrintBitmapHolder.labelHeight) {
					Bitmap labelBitmap = Bitmap.createBitmap(printBitmap.getWidth(), PrintBitmapHolder.getDotsPerMm() * PrintBitmapHolder.labelHeight, printBitmap.getConfig());
					Canvas canvas = new Canvas(labelBitmap);
					canvas.drawBitmap(printBitmap, 0, 0, null);
					printBitmap = labelBitmap;
				}
			}

			// From here on printBitmap serves only the preview; printData already holds what is
			// printed.
			printData = BitmapUtils.toPrintData(reversePrint, printBitmap, bottomMargin, isPt);

			if (binding.printPicImage != null) {
				// Label previews are cropped to the label's aspect ratio, then scaled back to the
				// source height; other previews fill the layout width.
				if (PrintBitmapHolder.isLabel) {
					cropPrintBitmap();
					printBitmap = Bitmap.createScaledBitmap(printBitmap, printBitmap.getWidth() * sourceBitmap.getHeight() / printBitmap.getHeight(), sourceBitmap.getHeight(), true);
				} else {
					printBitmap = Bitmap.createScaledBitmap(printBitmap, binding.printPicLayout.getWidth(), printBitmap.getHeight() * binding.printPicLayout.getWidth() / printBitmap.getWidth(), true);
				}
				// Asks for the next serial-number picture while building the current one; the
				// current page stays in printData.
				if (PrintBitmapHolder.isSerialNumber && PrintBitmapHolder.printCount > 1 && serialIndex <= PrintBitmapHolder.printCount) {
					serialIndex++;
					EventBus.getDefault().post(new String[]{CREATE_SERIAL_NUMBER_BITMAP_ACTION, String.valueOf(serialIndex)});
				}
				// The parameter event, whose last value is 1 only for a 576-wide source, is posted
				// before the data event.
				if (printChekMsg) {
					EventBus.getDefault().post(new String[]{"DO_FINAL_PRINT", String.valueOf(printDensity), String.valueOf(printCount), String.valueOf(sourceBitmap.getWidth() == 576 ? 1 : 0)});
					EventBus.getDefault().post(printData); //必须
				}
				printBitmap = BitmapUtils.toDisplayBitmap(printBitmap);
				getOrCreateMessageHandler().post(this::showPrintBitmap);
			}
		}
	}

	/**
	 * A printWidth of 0 in the holder is replaced with 384 there too, so the comparison in the
	 * Bluetooth state event sees 384. The picture is loaded without printing.
	 */
	@Override
	public void initData() {
		// printDensity travels as the first "DO_FINAL_PRINT" value.
		printDensity = PrintBitmapHolder.printDensity;
		printCount = PrintBitmapHolder.printCount;
		maxPrintHeight = PrintBitmapHolder.maxPrintHeight;
		if (PrintBitmapHolder.printWidth == 0) {
			PrintBitmapHolder.printWidth = 384;
		}
		printWidth = PrintBitmapHolder.printWidth;
		reversePrint = PrintBitmapHolder.reversePrint;
		if (PrintBitmapHolder.bitmap != null) {
			loadPrintPic(false);
		} else {
			showTipDialog(this, getString(R.string.albumPreview_at_picinfos_error));
		}
	}

	/**
	 * The outcome arrives as a check OK or NG event in onEventMainThread.
	 */
	private void onPrintClick(Object o) throws Exception{
		// 点击打印前重新检查一次
		startPrintCheckOnce(7000);
	}

	/**
	 * Widens the canvas when the label's usable height, converted to width, is below the minimum.
	 * Example: labelWidth 40, labelHeight 30, padding 2 gives 40 × 28 / 30 = 37 < 48, so
	 * proportion 1.2 turns a 400-wide source into 480 wide, centred at x = 40.
	 */
	private void fitSourceToLabel() {
		int minLabelHeight = "9510".equals(PrintBitmapHolder.printerModel) ? 12 : 48;
		int usablelabelHeight = (PrintBitmapHolder.labelHeight - PrintBitmapHolder.labelPadding);
		int realLabelHeight = (int) (PrintBitmapHolder.labelWidth * (usablelabelHeight * 1.0f / PrintBitmapHolder.labelHeight));
		float propotion = 1; //可用的标签实际高度，换算成实际宽度，宽度不够，做等比例放大
		if (realLabelHeight < minLabelHeight) {
			propotion = minLabelHeight * 1.0f / PrintBitmapHolder.labelWidth;
		}
		Bitmap layoutBitmap = Bitmap.createBitmap(Math.round(sourceBitmap.getWidth() * propotion), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(layoutBitmap);
		canvas.drawColor(Color.WHITE);
		if (PrintBitmapHolder.isAlignStart()) { //左上角对齐
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
		}
		else { //水平居中
			float posX = (layoutBitmap.getWidth() - sourceBitmap.getWidth()) / 2f;
			canvas.drawBitmap(sourceBitmap, posX, 0, null);
		}
		sourceBitmap = layoutBitmap;
	}

	/**
	 * validWidth keeps the label's aspect ratio: 240 rows on a 40×30 label give 320. Narrower
	 * bitmaps are stretched, and wider ones are cut to the left edge or the centre.
	 */
	private Bitmap cropPrintBitmap() {
		//剪掉左右两边空白
		int validWidth = this.printBitmap.getHeight() * PrintBitmapHolder.labelWidth / PrintBitmapHolder.labelHeight;
		if (this.printBitmap.getWidth() < validWidth) {
			this.printBitmap = Bitmap.createScaledBitmap(this.printBitmap, validWidth, this.printBitmap.getHeight(), true);
		} else {
			if (PrintBitmapHolder.isAlignStart()) {
				this.printBitmap = Bitmap.createBitmap(this.printBitmap, 0, 0, validWidth, this.printBitmap.getHeight());
			} else {
				this.printBitmap = Bitmap.createBitmap(this.printBitmap, (this.printBitmap.getWidth() - validWidth) / 2, 0, validWidth, this.printBitmap.getHeight());
			}
		}
		return this.printBitmap;
	}
	@Override
	public ActivityPrintPicBinding createBinding() {
		return ActivityPrintPicBinding.inflate(getLayoutInflater());
	}

	@SuppressLint("CheckResult")
	@Override
	public void bindEvents() {
		throttleClicksById(R.id.print_print_bt)
				.subscribe(o -> onPrintClick(o));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventBus.getDefault().post("DO_FINISH_PRINT_PIC");
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String[] paramString) {
		// Handled only when this activity is on top or no top name is known; with data ready it
		// prints at once, otherwise it rebuilds with printing enabled.
		if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(paramString[0])) {
			String topActName = TopActivityHolder.getInstance().getActivityName();
			if (TextUtils.isEmpty(topActName) || tag.equals(topActName)) {
				printCheckResponded = true;
				if (printData != null) {
					EventBus.getDefault().post(new String[]{"DO_FINAL_PRINT", String.valueOf(printDensity), String.valueOf(printCount), String.valueOf(sourceBitmap.getWidth() == 576 ? 1 : 0)});
					// Each printData chunk holds 4 extra bytes plus rows, e.g. 52 bytes at
					// printWidth 384 give (52 − 4) × 8 / 384 = 1 row, times the chunk count.
					logError(reversePrint + "---" + printData[0].length + "--图片打印浓度：" + this.printDensity + ",图片打印张数" + this.printCount + ",图片行数(含空行)：" + ((printData[0].length - 4) * 8 / this.printWidth * printData.length));
					EventBus.getDefault().post(printData);  //必须
				} else {
					if (PrintBitmapHolder.isSerialNumber) {
						PrintBitmapHolder.bitmap = BitmapFactory.decodeFile(Constant.SERIAL_NUMBER_PNG_PATH);
					}
					loadPrintPic(true);
				}
			}
		} else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(paramString[0])) {
			String topActName = TopActivityHolder.getInstance().getActivityName();
			if (TextUtils.isEmpty(topActName) || tag.equals(topActName)) {
				printCheckResponded = true;
				Intent localIntent = new Intent(context, ConnectPrinterActivity.class);
				localIntent.putExtra("do_conn_mac_only", true);
				startActivity(localIntent);
			}
		} else if ("Constant.BT_STATE_ON".equals(paramString[0]) && (PrintBitmapHolder.labelPaperType != Constant.LabelPaperType.gap || PrintBitmapHolder.gapDetected)) {
			if (printWidth != PrintBitmapHolder.printWidth || reversePrint != PrintBitmapHolder.reversePrint) {
				this.printData = null;
				printWidth = PrintBitmapHolder.printWidth;
				reversePrint = PrintBitmapHolder.reversePrint;
				processPrintPic(false);
			}
		}
	}

	/**
	 * The lock is nulled so onResume creates a fresh one; release failures are only logged.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissDialogs();
		try {
			if (this.wakeLock != null) {
				this.wakeLock.release();
				this.wakeLock = null;
			}
		} catch (Exception e) {
			logError(e.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.wakeLock == null) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
		}
		// Not reference-counted, so the single release in onPause frees it however often it was
		// acquired; the 10-minute timeout also ends it.
		this.wakeLock.setReferenceCounted(false);
		this.wakeLock.acquire(600 * 1000L /*10 minutes*/);
	}

	/**
	 * Serial trace with printCount 3: building page 1 raises serialIndex to 2, and each finish
	 * loads and prints the next page while serialIndex ≤ 3. After page 3 serialIndex is 4, so it
	 * resets to 1, asks for picture 1 and posts the serial finish. With serialIndex 1 no next page
	 * was requested.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String action) {
		if ("PRINT_DATA_FINISH".equals(action)) {
			if (PrintBitmapHolder.isSerialNumber) {
				if (serialIndex == 1) {
					EventBus.getDefault().post("PRINT_DATA_FINISH_SERIAL_PIC");
					return;
				} else {
					printData = null;
					if (serialIndex <= PrintBitmapHolder.printCount) {
						PrintBitmapHolder.bitmap = BitmapFactory.decodeFile(Constant.SERIAL_NUMBER_PNG_PATH);
						loadPrintPic(true);
						return;
					} else {
						serialIndex = 1;
						EventBus.getDefault().post(new String[]{PrinterShowPrintPicActivity.CREATE_SERIAL_NUMBER_BITMAP_ACTION, serialIndex + ""});
						EventBus.getDefault().post("PRINT_DATA_FINISH_SERIAL_PIC");
						return;
					}
				}
			}
		} else if (PrinterShowPrintPicActivity.REFRESH_SERIAL_NUMBER_FINAL_BITMAP_ACTION.equals(action)) {
			PrintBitmapHolder.bitmap = BitmapFactory.decodeFile(Constant.SERIAL_NUMBER_PNG_PATH);
			loadPrintPic(false);
		}
	}
}
