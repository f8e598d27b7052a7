/*
 * Keeps a DrawPadView's drawn strokes in a list that grows and shrinks only at its end, and a
 * second list of strokes loaded for playback with a pen index, a point index and a playing flag.
 * Every read and write of either list happens under the object's own lock, so a loading thread and
 * the UI thread can share it. restore and setPlayData scale the incoming pens before taking the
 * lock, then swap the results in while holding it. The play fields are package-visible.
 */
package com.pritarel.alphaeggprinter.widget.drawpadview;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pens of a {@link DrawPadView}: the strokes drawn so far (undo list) and the strokes of a
 * recording being played back, with the playback position.
 */
public class UndoRedoStack {
    private final DrawPadView view;
    private final List<DrawPerPen> undoList = new ArrayList<>();
    /**
     * Filled only by setPlayData and emptied by clear(true); its indices are playPen and
     * playPoint.
     */
    final List<DrawPerPen> playList = new ArrayList<>();
    /**
     * Both indices go back to 0 whenever playList is replaced or cleared, so they never point past
     * a list from before.
     */
    int playPen = 0;
    int playPoint = 0;
    boolean playing = false;

    UndoRedoStack(DrawPadView view) {
        this.view = view;
    }

    /** A copy of the strokes drawn so far, oldest first. */
    public synchronized List<DrawPerPen> getUndoList() {
        // Returns a copy, so the caller can iterate without the lock and later pushes or undos
        // don't change what it holds.
        return new ArrayList<>(undoList);
    }

    synchronized void push(DrawPerPen pen) {
        undoList.add(pen);
    }

    synchronized boolean undo() {
        if (undoList.isEmpty()) return false;
        // Drops the newest stroke; false on an empty list lets the caller tell that nothing was
        // undone.
        undoList.remove(undoList.size() - 1);
        return true;
    }

    /**
     * Replaces the strokes with saved ones, moved from a (srcW, srcH) canvas recorded with pressure
     * maximum pm into a (dstW, dstH) canvas and the view's pressure maximum, then redraws.
     */
    public void restore(int pm, int srcW, int srcH, int dstW, int dstH, List<DrawPerPen> list) {
        // Each axis is scaled on its own, e.g. srcW 1000 and dstW 500 give sx 0.5; a zero or
        // negative size on either side leaves that axis at 1.
        float sx = srcW > 0 && dstW > 0 ? (float) dstW / srcW : 1f;
        float sy = srcH > 0 && dstH > 0 ? (float) dstH / srcH : 1f;
        List<DrawPerPen> pens = new ArrayList<>();
        for (DrawPerPen pen : list) {
            // Only a positive pm overrides the pen's own value; 0 or less keeps it.
            if (pm > 0) pen.setPm(pm);
            pens.add(pen.scaled(sx, sy, view.getPressureMax(), 0, 0));
        }
        // The scaling is already done, so the lock is held only for the swap.
        synchronized (this) {
            undoList.clear();
            undoList.addAll(pens);
        }
        // Posted so the redraw runs on the UI thread after the swap, whichever thread called
        // restore.
        view.post(() -> view.redraw(true));
    }

    /**
     * Sets a recording to play: the pens, drawn on a (drawW, drawH) canvas with pressure maximum pm,
     * are fitted into (viewW, viewH) keeping their proportions. A non-empty bgPath is a picture
     * shown under them.
     */
    public void setPlayData(int pm, String bgPath, int drawW, int drawH, int viewW, int viewH, List<DrawPerPen> list) {
        // the pens go on the view's canvas, so they are kept within it too
        if (view.getCanvasWith() > 0 && view.getCanvasHeight() > 0) {
            // Clamps the target to the view's canvas, e.g. viewW 1200 on a 1080-wide canvas
            // becomes 1080; 0 or less takes the canvas size.
            viewW = viewW > 0 ? Math.min(viewW, view.getCanvasWith()) : view.getCanvasWith();
            viewH = viewH > 0 ? Math.min(viewH, view.getCanvasHeight()) : view.getCanvasHeight();
        }
        // One scale for both axes keeps proportions: drawing 1000x500 into 800x800 gives min(0.8,
        // 1.6) = 0.8.
        float s = Math.min(drawW > 0 ? (float) viewW / drawW : 1f, drawH > 0 ? (float) viewH / drawH : 1f);
        // Centres the leftover space: with s 0.8 that is dx (800-800)/2 = 0 and dy (800-400)/2 =
        // 200.
        float dx = (viewW - drawW * s) / 2f;
        float dy = (viewH - drawH * s) / 2f;
        synchronized (this) {
            playList.clear();
            for (DrawPerPen pen : list) {
                if (pm > 0) pen.setPm(pm);
                playList.add(pen.scaled(s, s, view.getPressureMax(), dx, dy));
            }
            // A new recording always starts at its first point and stopped.
            playPen = 0;
            playPoint = 0;
            playing = false;
        }
        // The file is decoded on the calling thread; a null or empty path leaves the current edit
        // bitmap untouched.
        if (!TextUtils.isEmpty(bgPath)) view.setEditBitmap(BitmapFactory.decodeFile(bgPath));
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Empties the strokes; with all set, the recording to play as well. */
    public synchronized void clear(boolean all) {
        undoList.clear();
        if (all) {
            playList.clear();
            playPen = 0;
            playPoint = 0;
            playing = false;
        }
    }
}
