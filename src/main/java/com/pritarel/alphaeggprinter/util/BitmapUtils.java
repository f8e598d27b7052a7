package com.pritarel.alphaeggprinter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.widget.templatefac.HandWritingView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bitmap conversions and helpers: decoding, colour clean-up, and the conversion of a picture into
 * the rows the thermal printer takes.
 */
public class BitmapUtils {

    /** The bitmap as base64 (no line breaks) of its JPEG bytes. */
    public static String encodeToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG keeps no alpha channel, so transparency does not survive this encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A mutable ARGB_8888 copy, or null for none. */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The picture held in the bytes, or null for none. */
    public static Bitmap decodeBitmap(byte[] data) {
        // decodeByteArray also returns null for bytes that do not hold a decodable picture.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Writes the bitmap as PNG to the path; false when there is none or it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The result is compress's own success flag; an IOException from opening or closing
            // the stream also gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The view drawn into a new bitmap. A view that was never laid out (inflated off-screen) is
     * first measured: at its minimum width when it has one, else at the width its content asks
     * for, and at the height its content asks for.
     */
    public static Bitmap viewToBitmap(View view) {
        // A view that was inflated but never attached has zero size; measuring and laying it out
        // gives it the size its content asks for.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int minWidth = view.getMinimumWidth();
            view.measure(minWidth > 0 ? View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.EXACTLY) : unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Still zero after measuring means there is nothing to draw, and createBitmap would throw
        // on a zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap turned clockwise by the given degrees. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // With this matrix, createBitmap sizes the result to the rotated bounds, so 90 or 270
        // degrees swap width and height; filter true smooths the resampled pixels.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap scaled by the two factors, or null when there is none or nothing is left. */
    public static Bitmap scaleBitmap(float scaleX, float scaleY, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: 1001 x 500 at 0.5 gives 501 x 250 after rounding. A factor small enough to
        // round a side to 0 returns null instead of letting createScaledBitmap throw.
        int width = Math.round(bitmap.getWidth() * scaleX);
        int height = Math.round(bitmap.getHeight() * scaleY);
        return width <= 0 || height <= 0 ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** What has been written on the pad, on a transparent ground. */
    public static Bitmap getWritingBitmap(HandWritingView view) {
        return viewToBitmap(view);
    }

    /** Rows of dots carried by one chunk of {@link #toPrintData}. */
    private static final int PRINT_ROWS_PER_CHUNK = 24;

    /**
     * Decodes a file at about the given width: sampled down while it is at least twice as wide,
     * then scaled to exactly that width with the aspect kept. Null when the file cannot be read.
     */
    public static Bitmap decodeScaledBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass decodes only the dimensions into outWidth and outHeight, so the sample
        // size is chosen without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles only while the sampled width would still reach the target, so the
        // decode never comes out narrower than width. For 4000 wide to 576: 2000 and 1000 still
        // reach 576 but 500 does not, so sample is 4 and the roughly 1000-wide decode is then
        // scaled to 576.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A width of 0 or below means no target, so the file is decoded at full size and returned
        // as it is.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        return scaleToWidth(width, bitmap);
    }

    /**
     * Decodes a file sampled down by powers of two until neither side exceeds maxSize more than
     * twice; null when the file cannot be read.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The same rule on the longer side: 3000 x 4000 with maxSize 1000 doubles to 2 (2000 >=
        // 1000), then to 4 (1000 >= 1000), and stops at 500, giving about 750 x 1000.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A mutable ARGB_8888 copy that canvases and pixel edits can work on. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** An ARGB_8888 copy with every transparent part laid on white, as paper shows it. */
    public static Bitmap toDisplayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // Drawing over white blends every partly transparent pixel onto white; a null paint draws
        // at full opacity.
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }

    /** Scales to the width, keeping the aspect (height at least 1). */
    public static Bitmap scaleToWidth(int width, Bitmap bitmap) {
        // The multiplication comes before the division: 1000 x 1500 scaled to width 576 gives 1500
        // * 576 / 1000 = 864.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales to the width, then turns by the given degrees. */
    public static Bitmap scaleRotate(int width, Bitmap bitmap, int degrees) {
        Bitmap scaled = scaleToWidth(width, bitmap);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
    }

    /** Black where the grey level is below the threshold, white elsewhere (transparent is white). */
    public static Bitmap binarize(Bitmap bitmap, int threshold) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // gray reads mostly transparent pixels as 255, so they always come out white.
            pixels[i] = gray(pixels[i]) < threshold ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Cleans a photo of a page: strokes of the selected pen colours (red, blue, or any colour) turn
     * white, and with binarize the rest becomes black or white at the threshold.
     */
    public static Bitmap processColors(Bitmap bitmap, int threshold, boolean binarize, boolean red, boolean blue, boolean all) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p);
            int g = Color.green(p);
            int b = Color.blue(p);
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            // Pen colours are judged by channel margins: (200, 60, 50) is red because 200 exceeds
            // both other channels by more than 40, and (40, 60, 180) is blue. all instead removes
            // anything whose channels spread by more than 60, such as (120, 200, 60), while a grey
            // such as (90, 90, 90) remains.
            boolean isRed = r > g + 40 && r > b + 40;
            boolean isBlue = b > r + 40 && b > g + 10;
            // A removed stroke turns white whether or not binarize is set; with binarize off,
            // every other pixel keeps its colour.
            if ((red && isRed) || (blue && isBlue) || (all && max - min > 60)) {
                pixels[i] = Color.WHITE;
            } else if (binarize) {
                pixels[i] = gray(p) < threshold ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * The picture as the printer will put it on paper: scaled to the head width, laid on white and
     * reduced to black and white at the threshold, with error diffusion when dither is set.
     */
    public static Bitmap toPrintBitmap(int width, Bitmap bitmap, int threshold, boolean dither) {
        // Scaling is skipped when the width already matches. The flattened copy makes transparency
        // count as white for both thresholding and diffusion.
        Bitmap flat = toDisplayBitmap(bitmap.getWidth() == width ? bitmap : scaleToWidth(width, bitmap));
        if (!dither) {
            return binarize(flat, threshold);
        }
        int w = flat.getWidth();
        int h = flat.getHeight();
        // Unlike toPrintData, the caller's threshold also drives the diffusion here.
        boolean[] black = toDots(flat, threshold, true);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = black[i] ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Turns a bitmap (already at the head width, 384 or 576 dots) into printer rows. Each chunk is
     * a 4-byte header followed by up to {@link #PRINT_ROWS_PER_CHUNK} rows of packed dots, 8 dots a
     * byte, most significant bit first, 1 = black:
     * <ul>
     * <li>bytes 0-1: chunk index, big-endian;</li>
     * <li>byte 2: bytes per row (width / 8, 48 or 72);</li>
     * <li>byte 3: rows in this chunk.</li>
     * </ul>
     * bottomMargin white rows follow the picture. Notebook pictures (isPt) are already black and
     * white and are only thresholded; other pictures are dithered. reverse turns the picture by 180°
     * for heads that feed the other way.
     */
    public static byte[][] toPrintData(boolean reverse, Bitmap bitmap, int bottomMargin, boolean isPt) {
        Bitmap flat = toDisplayBitmap(bitmap);
        int w = flat.getWidth();
        int h = flat.getHeight();
        // Rounded up to whole bytes; at 384 or 576 dots the row is exactly 48 or 72 bytes.
        int bytesPerRow = (w + 7) / 8;
        // Both modes use a fixed threshold of 128.
        boolean[] black = toDots(flat, 128, !isPt);
        // A negative margin counts as none.
        int rows = h + Math.max(0, bottomMargin);
        List<byte[]> chunks = new ArrayList<>();
        // Example: a 576 x 100 picture with bottomMargin 20 gives 120 rows, so five chunks of 24
        // rows, each 4 + 24 * 72 = 1732 bytes, numbered 0 to 4.
        for (int start = 0, index = 0; start < rows; start += PRINT_ROWS_PER_CHUNK, index++) {
            int count = Math.min(PRINT_ROWS_PER_CHUNK, rows - start);
            byte[] chunk = new byte[4 + count * bytesPerRow];
            // Big-endian split: index 300 gives the bytes 0x01 and 0x2C.
            chunk[0] = (byte) (index >> 8);
            chunk[1] = (byte) index;
            chunk[2] = (byte) bytesPerRow;
            chunk[3] = (byte) count;
            for (int r = 0; r < count; r++) {
                int line = start + r;
                // Margin rows below the picture stay at zero, which prints white.
                if (line >= h) {
                    continue;
                }
                // Reading rows and columns from the far end turns the picture by 180 degrees; the
                // output position x keeps its order, so the packing below is the same either way.
                int row = reverse ? h - 1 - line : line;
                for (int x = 0; x < w; x++) {
                    int srcX = reverse ? w - 1 - x : x;
                    if (black[row * w + srcX]) {
                        // Dot x goes to byte x / 8 of its row at bit 7 - x % 8: dot 10 lands in
                        // byte 1 with mask 0x20.
                        chunk[4 + r * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            chunks.add(chunk);
        }
        return chunks.toArray(new byte[0][]);
    }

    /** PNG bytes of the bitmap, null for none. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as a PNG under the app's files ("errors/") and returns its path; null when
     * there is no bitmap or it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The file goes in the app's internal files/errors folder and is named by the current
        // millisecond.
        File dir = new File(AppContext.getInstance().getFilesDir(), "errors");
        File file = new File(dir, System.currentTimeMillis() + ".png");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static int gray(int pixel) {
        // A pixel less than half opaque reads as white paper, whatever its colour.
        if (Color.alpha(pixel) < 128) {
            return 255;
        }
        // Luma with the weights 0.299, 0.587 and 0.114 in integer thousandths: pure red (255, 0,
        // 0) gives 76 and pure green gives 149.
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }

    /** Black dots of an opaque bitmap, thresholded or spread with Floyd-Steinberg error diffusion. */
    private static boolean[] toDots(Bitmap bitmap, int threshold, boolean dither) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] black = new boolean[w * h];
        if (!dither) {
            for (int i = 0; i < pixels.length; i++) {
                black[i] = gray(pixels[i]) < threshold;
            }
            return black;
        }
        // Levels are ints because the diffused error can push them below 0 or above 255.
        int[] level = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            level[i] = gray(pixels[i]);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int old = level[i];
                boolean dot = old < threshold;
                black[i] = dot;
                // The error is what the chosen dot misrepresents: a level of 200 made white leaves
                // -55, and a level of 100 made black leaves +100.
                int err = old - (dot ? 0 : 255);
                // Floyd-Steinberg weights of 7, 3, 5 and 1 sixteenths go to the right, lower-left,
                // lower and lower-right neighbours; integer division drops the remainder, e.g. -55
                // * 7 / 16 = -24.
                if (x + 1 < w) level[i + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) level[i + w - 1] += err * 3 / 16;
                    level[i + w] += err * 5 / 16;
                    if (x + 1 < w) level[i + w + 1] += err / 16;
                }
            }
        }
        return black;
    }

    /** A new picture file name from the current time, e.g. "IMG_20240131_093005_123.png". */
    public static String createFileName() {
        // Quoted text in the pattern is literal, and Locale.US keeps the digits ASCII whatever the
        // device language.
        return new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss_SSS'.png'", Locale.US).format(new Date());
    }

    /**
     * Saves the bitmap as a PNG of that name in the app's pictures folder and returns its path;
     * null when there is no bitmap or it cannot be written.
     */
    public static String saveImage(Context context, String name, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (bitmap == null || dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Smooths what is drawn on the canvas next (anti-aliased, filtered bitmaps). */
    public static void prepareCanvas(Canvas canvas) {
        // The filter adds anti-aliasing and bitmap filtering to every paint used on this canvas
        // from now on, without changing the Paint objects themselves.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    // ---- pictures of the drawing and photo screens (kept in FileUtils.getAlphaEggDir()) ----

    /** Largest side a picture is loaded at by {@link #loadBitmap}. */
    private static final int MAX_LOAD_SIZE = 2048;

    /** A new picture file name, e.g. "alphaegg_20261215_235959_123.png". */
    public static String createImageName() {
        return "alphaegg_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.ROOT).format(new java.util.Date()) + ".png";
    }

    /** A new picture path in the app's picture folder. */
    public static String createImagePath() {
        // The directory is joined by string concatenation, so the path lands inside it only if
        // getAlphaEggDir ends with a separator.
        return FileUtils.getAlphaEggDir() + createImageName();
    }

    /**
     * Saves the bitmap at the given absolute path, or under the given name in the app's picture
     * folder, as PNG (JPEG for a .jpg/.jpeg name), and returns its absolute path.
     *
     * @throws IllegalStateException when it cannot be written
     */
    public static String saveBitmap(android.content.Context context, String nameOrPath, Bitmap bitmap) {
        // A name that is not absolute keeps only its last component, so "sub/a.png" is saved as
        // a.png directly in the picture folder.
        File file = nameOrPath.startsWith("/") ? new File(nameOrPath) : new File(FileUtils.getAlphaEggDir(), new File(nameOrPath).getName());
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        String lower = file.getName().toLowerCase(java.util.Locale.ROOT);
        // The extension picks the encoder: JPEG at quality 95 for .jpg or .jpeg, PNG otherwise,
        // where the quality value is ignored.
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result from compress raises the same exception as a write failure, so a
            // returned path always points to a written file.
            if (!bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpeg ? 95 : 100, out)) {
                throw new IllegalStateException("Cannot encode " + file);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        return file.getAbsolutePath();
    }

    /** Saves the bitmap as prefix (plus "_" and the time when withTime) ".png" in the picture folder. */
    public static String saveBitmap(android.content.Context context, String prefix, boolean withTime, Bitmap bitmap) {
        // Example: prefix "sign" with withTime gives "sign_" plus the current milliseconds plus
        // ".png"; without withTime the same prefix always overwrites "sign.png".
        return saveBitmap(context, prefix + (withTime ? "_" + System.currentTimeMillis() : "") + ".png", bitmap);
    }

    /** Decodes a picture from a path or a file/content Uri string, at most MAX_LOAD_SIZE a side; null when unreadable. */
    public static Bitmap loadBitmap(android.content.Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it; each try block
            // closes its own stream.
            try (java.io.InputStream in = openPicture(context, path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles until the longer side fits: 5000 px gives 2500 at sample 2, still
            // over 2048, and 1250 at sample 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_LOAD_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (java.io.InputStream in = openPicture(context, path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static java.io.InputStream openPicture(android.content.Context context, String path) throws java.io.IOException {
        if (path.startsWith("content://")) {
            return context.getContentResolver().openInputStream(android.net.Uri.parse(path));
        }
        return new java.io.FileInputStream(path.startsWith("file://") ? android.net.Uri.parse(path).getPath() : path);
    }

    /** Opens a screen with the picture path as its EXTRA_STREAM Uri. */
    public static void startActivityWithPath(android.content.Context context, Class<?> cls, String path) {
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.parse(path));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Copies the bitmap's pixels into the Mat as 8-bit RGBA, sized to the bitmap. */
    public static void bitmapToMat(Bitmap bitmap, org.opencv.core.Mat mat) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Four bytes per pixel in R, G, B, A order, row by row, matching the CV_8UC4 layout
        // created below.
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[i * 4] = (byte) Color.red(pixels[i]);
            data[i * 4 + 1] = (byte) Color.green(pixels[i]);
            data[i * 4 + 2] = (byte) Color.blue(pixels[i]);
            data[i * 4 + 3] = (byte) Color.alpha(pixels[i]);
        }
        // create reallocates the Mat only when its size or type differ, and put then fills it from
        // the first element.
        mat.create(h, w, org.opencv.core.CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** Fills the whole canvas with white, as blank paper. */
    public static void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
    }

    /** The file's bytes in chunks of chunkSize (the last one shorter); an empty array when unreadable. */
    public static byte[][] splitFile(File file, int chunkSize) {
        byte[] data;
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0][];
        }
        // Ceiling division: 20000 bytes at 8192 per chunk give 3 chunks, the last holding 3616
        // bytes, while an empty file gives none.
        byte[][] chunks = new byte[(data.length + chunkSize - 1) / chunkSize][];
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = java.util.Arrays.copyOfRange(data, i * chunkSize, Math.min(data.length, (i + 1) * chunkSize));
        }
        return chunks;
    }

    /** A QR code of the text, black on white, width x height; null when it cannot be encoded. */
    public static Bitmap createBitmap(String text, int width, int height) {
        // Any encoding failure, such as empty text or text too long for a QR code, returns null.
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
