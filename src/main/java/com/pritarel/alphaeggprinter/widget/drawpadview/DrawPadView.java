/*
 * Lets the user draw strokes with a finger on a fixed-size bitmap layer, shows that layer over an
 * optional picture scaled and centred in the view, and replays recorded strokes point by point.
 * Touches are mapped from view to canvas pixels and collected into a live point list. They are
 * drawn straight onto the layer or, for markers, as an overlay until the finger lifts, then saved
 * as a DrawPerPen on the UndoRedoStack. redraw rebuilds the layer from the stack's undo list and
 * from playback state it shares with the stack under a lock. playStep advances that state in timed
 * ticks on the UI thread.
 */
package com.pritarel.alphaeggprinter.widget.drawpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritarel.alphaeggprinter.ui.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing canvas: strokes of a ballpoint (type 1) or a marker (type 4) and their erasers
 * (5 and 6), drawn over an optional picture, kept as {@link DrawPerPen}s for undo, saving and
 * playback. The canvas has its own size and is shown fitted into the view.
 */
public class DrawPadView extends View {
    /**
     * Draw mode in which the picture from setEditBitmap is left out, both on screen and in
     * snapshots.
     */
    public static final int DRAW_MODE_RECORD = 1001;
    /**
     * Points drawn per 16 ms tick for the three speeds; playSpeed indexes it and starts at 4
     * points.
     */
    private static final int[] PLAY_POINTS_PER_TICK = {1, 4, 12};

    private final UndoRedoStack mUndoRedoStack = new UndoRedoStack(this);
    private final Paint whitePaint = new Paint();
    /**
     * Transparent bitmap of canvas size holding the finished strokes; erasers clear its pixels, so
     * the picture drawn beneath shows through rather than being erased.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private Bitmap editBitmap;
    private int canvasW, canvasH;
    private int mStrokeType = 1;
    private int mStrokeColor = Color.BLACK;
    private int mDrawPenSize = 6;
    private int mMarkeDrawPenSize = 24;
    /**
     * Alpha from 0 to 255 given to marker strokes when they start; 77 is about 30 % opacity.
     */
    private int markePenAlpha = 77;
    /**
     * Touch pressure, clamped to 0..1, is stored multiplied by this value, so the rounding on save
     * keeps whole numbers in 0..pressureMax.
     */
    private int pressureMax = Constant.MAX_LABEL_DOTS;
    private int drawMode = 0;
    private boolean locked = false;
    private boolean touchEnabled = true;

    // the stroke being drawn, or a marker stroke being played (shown over the layer until done)
    private List<float[]> livePoints;
    private DrawPerPen overlayPen;
    private float[][] overlayPts;
    private int overlayCount;

    private View playCtl, playStartView, playStopView;
    private int playSpeed = 1;
    /**
     * Points of the pen being played, parsed once when it starts and set back to null after it
     * ends.
     */
    private float[][] playPts;
    /**
     * One Runnable instance so removeCallbacks can cancel the pending tick.
     */
    private final Runnable playTick = this::playStep;

    public DrawPadView(Context context) {
        this(context, null);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        whitePaint.setColor(Color.WHITE);
    }

    public UndoRedoStack getmUndoRedoStack() {
        return mUndoRedoStack;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDrawMode(int mode) {
        this.drawMode = mode;
        invalidate();
    }

    /** Leaves record mode, so the picture set by setEditBitmap shows under the strokes. */
    public void switchToEditMode() {
        setDrawMode(0);
    }

    public int getPressureMax() {
        return pressureMax;
    }

    public void setPressureMax(int pressureMax) {
        // Zero or negative values are ignored, since drawing divides pressure by this value.
        if (pressureMax > 0) this.pressureMax = pressureMax;
    }

    /** Sets the canvas size in pixels; the strokes are drawn again onto the new canvas. */
    public void setBtDrawCanvasWh(int w, int h) {
        // Zero or negative sizes are ignored and the current layer stays.
        if (w <= 0 || h <= 0) return;
        canvasW = w;
        canvasH = h;
        // The old layer is freed and replaced by an empty one; redraw then paints every stored
        // stroke at its own canvas coordinates, which aren't rescaled to the new size.
        if (layer != null) layer.recycle();
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        redraw(true);
    }

    public int getCanvasWith() {
        return canvasW;
    }

    public int getCanvasHeight() {
        return canvasH;
    }

    public int getmViewWith() {
        return getWidth();
    }

    public int getmViewHeight() {
        return getHeight();
    }

    public int getmStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int color) {
        this.mStrokeColor = color;
    }

    public int getmStrokeType() {
        return mStrokeType;
    }

    public void setStrokeType(int type, boolean invalidateNow) {
        this.mStrokeType = type;
        if (invalidateNow) invalidate();
    }

    public int getmDrawPenSize() {
        return mDrawPenSize;
    }

    public int getmMarkeDrawPenSize() {
        return mMarkeDrawPenSize;
    }

    public int getMarkePenAlpha() {
        return markePenAlpha;
    }

    public void setMarkePenAlpha(int alpha) {
        this.markePenAlpha = alpha;
    }

    /** Sets the size of the ballpoint (types 1 and 5) or of the marker (types 4 and 6). */
    public void setStrokeSize(int size, int strokeType) {
        // Types 4 and 6 share the marker size; every other type sets the ballpoint size. Sizes are
        // in view pixels and are divided by the display scale when a stroke starts.
        if (strokeType == 4 || strokeType == 6) {
            mMarkeDrawPenSize = size;
        } else {
            mDrawPenSize = size;
        }
    }

    /** The picture to draw on; the canvas takes its size. */
    public void setEditBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        editBitmap = bitmap;
        setBtDrawCanvasWh(bitmap.getWidth(), bitmap.getHeight());
    }

    /** The picture (unless in record mode) with every stroke, as a new bitmap of the canvas size. */
    public Bitmap getFinalCanvasSnapshot() {
        // createBitmap fails on a zero size, so a canvas not yet sized gives a 1×1 white bitmap.
        // An unfinished marker stroke still in the overlay isn't included.
        Bitmap out = Bitmap.createBitmap(Math.max(1, canvasW), Math.max(1, canvasH), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawColor(Color.WHITE);
        drawContent(c);
        return out;
    }

    public void undo() {
        // Rebuilds only when undo() reports a change.
        if (mUndoRedoStack.undo()) redraw(true);
    }

    public void clear() {
        mUndoRedoStack.clear(false);
        redraw(true);
    }

    /** Draws the canvas again from the pens: the strokes, then a recording up to where it played. */
    public void redraw(boolean invalidateNow) {
        if (layer == null) return;
        // Cleared first because the layer is rebuilt from scratch; without it undone strokes would
        // remain.
        layer.eraseColor(Color.TRANSPARENT);
        for (DrawPerPen pen : mUndoRedoStack.getUndoList()) {
            float[][] pts = pen.points();
            drawPen(layerCanvas, pen, pts, 0, pts.length);
        }
        // The playback fields belong to the stack and are read under its lock, the same one play
        // and playStep take.
        synchronized (mUndoRedoStack) {
            for (int k = 0; k < mUndoRedoStack.playPen && k < mUndoRedoStack.playList.size(); k++) {
                DrawPerPen pen = mUndoRedoStack.playList.get(k);
                float[][] pts = pen.points();
                drawPen(layerCanvas, pen, pts, 0, pts.length);
            }
            // A paused non-marker pen is redrawn up to playPoint; a paused marker is left off the
            // layer, since it lives only in the overlay until complete.
            if (playPts != null && mUndoRedoStack.playPen < mUndoRedoStack.playList.size()
                    && mUndoRedoStack.playList.get(mUndoRedoStack.playPen).getT() != 4) {
                drawPen(layerCanvas, mUndoRedoStack.playList.get(mUndoRedoStack.playPen), playPts, 0, mUndoRedoStack.playPoint);
            }
        }
        if (invalidateNow) invalidate();
    }

    public void release() {
        stop();
        if (layer != null) layer.recycle();
        layer = null;
        layerCanvas = null;
    }

    /** Starts or continues the playback, or pauses it when playing. */
    public void play(View ctl, View start, View stop) {
        playCtl = ctl;
        playStartView = start;
        playStopView = stop;
        // The same call toggles: while playing it pauses and returns, leaving the position where
        // it was.
        if (mUndoRedoStack.isPlaying()) {
            stop();
            return;
        }
        if (layer == null || mUndoRedoStack.playList.isEmpty()) return;
        synchronized (mUndoRedoStack) {
            // After a finished playback the position resets to the first pen and the layer is
            // emptied, so the replay starts on a blank layer.
            if (mUndoRedoStack.playPen >= mUndoRedoStack.playList.size()) {
                mUndoRedoStack.playPen = 0;
                mUndoRedoStack.playPoint = 0;
                playPts = null;
                layer.eraseColor(Color.TRANSPARENT);
            }
            mUndoRedoStack.playing = true;
        }
        updatePlayButtons();
        // Removing first keeps at most one tick pending, so repeated calls don't speed playback
        // up.
        removeCallbacks(playTick);
        post(playTick);
    }

    /** Pauses the playback where it is. */
    public void stop() {
        removeCallbacks(playTick);
        if (mUndoRedoStack.isPlaying()) {
            synchronized (mUndoRedoStack) {
                mUndoRedoStack.playing = false;
            }
            updatePlayButtons();
        }
    }

    public void playSlower() {
        // The index stays within 0..2; for example, two calls to playFaster from the start reach
        // 12 points per tick.
        playSpeed = Math.max(0, playSpeed - 1);
    }

    public void playFaster() {
        playSpeed = Math.min(PLAY_POINTS_PER_TICK.length - 1, playSpeed + 1);
    }

    /**
     * Each tick spends a budget of points across pens: with 4 per tick and a 10-point pen, ticks
     * draw points 0..4, 4..8, then 8..10, and the 2 points left go to the next pen. Marker points
     * are only shown in the overlay, and the whole path goes onto the layer once the pen ends.
     */
    private void playStep() {
        if (!mUndoRedoStack.isPlaying() || layer == null) return;
        boolean done;
        synchronized (mUndoRedoStack) {
            List<DrawPerPen> list = mUndoRedoStack.playList;
            int budget = PLAY_POINTS_PER_TICK[playSpeed];
            while (budget > 0 && mUndoRedoStack.playPen < list.size()) {
                DrawPerPen pen = list.get(mUndoRedoStack.playPen);
                if (playPts == null) playPts = pen.points();
                int from = mUndoRedoStack.playPoint;
                int to = Math.min(playPts.length, from + budget);
                if (pen.getT() == 4) {
                    showOverlay(pen, playPts, to);
                } else {
                    drawPen(layerCanvas, pen, playPts, from, to);
                }
                // At least 1 is spent even on an empty pen, so the loop always moves on and can't
                // spin forever.
                budget -= Math.max(1, to - from);
                mUndoRedoStack.playPoint = to;
                if (to >= playPts.length) {
                    if (pen.getT() == 4) {
                        drawPen(layerCanvas, pen, playPts, 0, playPts.length);
                        showOverlay(null, null, 0);
                    }
                    mUndoRedoStack.playPen++;
                    mUndoRedoStack.playPoint = 0;
                    playPts = null;
                }
            }
            done = mUndoRedoStack.playPen >= list.size();
            if (done) mUndoRedoStack.playing = false;
        }
        invalidate();
        // On finishing, the buttons switch back and playCtl is shown; otherwise the next tick runs
        // in 16 ms.
        if (done) {
            updatePlayButtons();
            if (playCtl != null) playCtl.setVisibility(VISIBLE);
        } else {
            postDelayed(playTick, 16);
        }
    }

    private void updatePlayButtons() {
        boolean playing = mUndoRedoStack.isPlaying();
        if (playStartView != null) playStartView.setVisibility(playing ? GONE : VISIBLE);
        if (playStopView != null) playStopView.setVisibility(playing ? VISIBLE : GONE);
    }

    private void showOverlay(DrawPerPen pen, float[][] pts, int count) {
        overlayPen = pen;
        overlayPts = pts;
        overlayCount = count;
    }

    /**
     * Fits the canvas inside the view keeping its aspect ratio; with no sizes yet it is 1, so the
     * mapping stays defined.
     */
    private float scale() {
        if (canvasW <= 0 || canvasH <= 0 || getWidth() <= 0 || getHeight() <= 0) return 1f;
        return Math.min((float) getWidth() / canvasW, (float) getHeight() / canvasH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes the canvas to the view only when none was set, so a size from setEditBitmap or
        // setBtDrawCanvasWh is kept.
        if (layer == null) setBtDrawCanvasWh(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasW <= 0 || canvasH <= 0) return;
        float s = scale();
        canvas.save();
        // Centres the scaled canvas: with a 1000×800 view and a 500×500 canvas, s is 1.6, the
        // canvas fills 800×800, and it moves 100 in x and 0 in y.
        canvas.translate((getWidth() - canvasW * s) / 2f, (getHeight() - canvasH * s) / 2f);
        canvas.scale(s, s);
        canvas.drawRect(0, 0, canvasW, canvasH, whitePaint);
        drawContent(canvas);
        // Drawn after the layer so an unfinished marker stroke appears on top.
        if (overlayPen != null && overlayPts != null) {
            drawPen(canvas, overlayPen, overlayPts, 0, overlayCount);
        }
        canvas.restore();
    }

    private void drawContent(Canvas c) {
        if (editBitmap != null && !editBitmap.isRecycled() && drawMode != DRAW_MODE_RECORD) {
            // The picture is stretched to the canvas size, which setEditBitmap makes equal to its
            // own.
            c.drawBitmap(editBitmap, null, new Rect(0, 0, canvasW, canvasH), null);
        }
        if (layer != null) c.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when input is off or no layer exists lets the touch pass to other views.
        if (locked || !touchEnabled || layer == null) return false;
        float s = scale();
        // Same offset as onDraw, inverted below so a touch maps to canvas pixels as (x - ox) / s.
        float ox = (getWidth() - canvasW * s) / 2f;
        float oy = (getHeight() - canvasH * s) / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                livePoints = new ArrayList<>();
                boolean marker = mStrokeType == 4 || mStrokeType == 6;
                // Only the marker is made translucent; other types, erasers included, get full
                // alpha, and an eraser's colour has no effect since CLEAR mode wipes pixels.
                int color = mStrokeType == 4 ? Color.argb(markePenAlpha, Color.red(mStrokeColor), Color.green(mStrokeColor), Color.blue(mStrokeColor))
                        : mStrokeColor | 0xFF000000;
                // Width in canvas pixels: a size of 6 on a view showing the canvas at scale 0.5
                // gives 12.
                DrawPerPen pen = new DrawPerPen(mStrokeType, (marker ? mMarkeDrawPenSize : mDrawPenSize) / s, 0, color, null, pressureMax);
                addLivePoint(pen, (event.getX() - ox) / s, (event.getY() - oy) / s, event.getPressure());
                break;
            case MotionEvent.ACTION_MOVE:
                if (livePoints == null) return false;
                // Batched historical samples are added too, so fast moves keep every point the
                // event reports.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    // overlayPen holds the stroke begun in ACTION_DOWN, since addLivePoint always
                    // sets it.
                    addLivePoint(overlayPen, (event.getHistoricalX(h) - ox) / s, (event.getHistoricalY(h) - oy) / s, event.getHistoricalPressure(h));
                }
                addLivePoint(overlayPen, (event.getX() - ox) / s, (event.getY() - oy) / s, event.getPressure());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (livePoints == null) return false;
                DrawPerPen done = overlayPen;
                // The marker joins the layer only now, drawn as one path; other strokes are
                // already on it.
                if (done.getT() == 4) drawPen(layerCanvas, done, overlayPts, 0, overlayPts.length);
                // Points are saved as rounded integers in the format DrawPerPen.points parses.
                StringBuilder sb = new StringBuilder();
                for (float[] p : livePoints) {
                    if (sb.length() > 0) sb.append(';');
                    sb.append(Math.round(p[0])).append(',').append(Math.round(p[1])).append(',').append(Math.round(p[2]));
                }
                done.setI(sb.toString());
                done.setS(livePoints.size());
                mUndoRedoStack.push(done);
                livePoints = null;
                // Clearing the overlay ends the stroke; a later MOVE without a DOWN is ignored
                // because livePoints is null.
                showOverlay(null, null, 0);
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private void addLivePoint(DrawPerPen pen, float x, float y, float pressure) {
        livePoints.add(new float[]{x, y, Math.min(1f, Math.max(0f, pressure)) * pressureMax});
        // A fresh array is made for each point, so the overlay never shares the growing list.
        float[][] pts = livePoints.toArray(new float[0][]);
        if (pen.getT() == 4) {
            showOverlay(pen, pts, pts.length);
        } else {
            // other strokes go straight onto the layer, one segment at a time
            drawPen(layerCanvas, pen, pts, pts.length - 1, pts.length);
            // The overlay keeps the pen with a count of 0, so MOVE can find it while onDraw draws
            // nothing extra.
            showOverlay(pen, pts, 0);
        }
    }

    /** Draws points [from, to) of a pen, joined to the point before from. */
    private void drawPen(Canvas c, DrawPerPen pen, float[][] pts, int from, int to) {
        // Non-marker calls with an empty range draw nothing; the marker always draws from point 0
        // up to to, whatever from is.
        if (c == null || pts.length == 0 || to <= from && pen.getT() != 4) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(pen.getC());
        paint.setStrokeWidth(Math.max(1f, pen.getW()));
        if (pen.getT() == 5 || pen.getT() == 6) {
            // Erasers use CLEAR, which makes the covered layer pixels transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // The marker is drawn as one path, so its translucent colour doesn't add up where segments
        // meet.
        if (pen.getT() == 4) {
            if (to <= 0) return;
            Path path = new Path();
            path.moveTo(pts[0][0], pts[0][1]);
            for (int k = 1; k < to; k++) path.lineTo(pts[k][0], pts[k][1]);
            // A single point gets a tiny second point, so the round cap draws a dot.
            if (to == 1) path.lineTo(pts[0][0] + 0.1f, pts[0][1]);
            c.drawPath(path, paint);
            return;
        }
        for (int k = Math.max(0, from); k < to; k++) {
            float pm = pen.getPm() > 0 ? pen.getPm() : pressureMax;
            // Only the ballpoint follows pressure, from half width at 0 to full width at pm; for
            // example width 12 at half pressure gives 12 × 0.75 = 9. Pens without their own pm use
            // the view's.
            float factor = pen.getT() == 1 ? 0.5f + 0.5f * Math.min(1f, pts[k][2] / pm) : 1f;
            paint.setStrokeWidth(Math.max(1f, pen.getW() * factor));
            if (k == 0) {
                c.drawPoint(pts[0][0], pts[0][1], paint);
            } else {
                c.drawLine(pts[k - 1][0], pts[k - 1][1], pts[k][0], pts[k][1], paint);
            }
        }
    }
}
