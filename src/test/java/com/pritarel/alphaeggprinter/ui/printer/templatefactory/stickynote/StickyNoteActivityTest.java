/*
 * Drives the sticky-note editor with style 1: the note's height must follow its background's
 * aspect ratio, handwriting is fed as synthetic touch strokes, and a seek-bar drag moves the
 * cursor by steps from where it started. A handwritten glyph is one ImageSpan over four
 * characters, and cursor steps and delete treat it as one unit.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.stickynote;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;
import com.pritarel.alphaeggprinter.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import databinding.StickyNoteBinding;

@RunWith(RobolectricTestRunner.class)
public class StickyNoteActivityTest {

    /** One stroke on the pad, then the pause after which it counts as a written glyph. */
    private static void write(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 120, 0));
        idle(1000);
    }

    /** A finger drag on the bar through these progress values (0..100); the first change only sets the start. */
    private static void drag(SeekBar bar, int... progress) {
        // Maps progress to x inside the padded track: a 220 px bar with 10 px padding each side
        // gives w = 200, so progress 30 lands at x = 10 + 60 = 70.
        int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < progress.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == progress.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, bar.getPaddingLeft() + w * progress[i] / 100f, bar.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The note is sized to its background; handwriting goes in at the cursor as one unit; preview. */
    @Test
    public void writeOnNoteAndPreview() {
        StickyNoteActivity a = start(StickyNoteActivity.class, new Intent().putExtra("sticky_note_style", 1));
        StickyNoteBinding b = a.binding;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(a.getResources(), R.mipmap.pic_sticky_note_style_02, o);
        // Height is width times outHeight/outWidth, rounded: a 600 px wide container on a 300 x
        // 200 image must be 400 px tall.
        assertEquals(Math.round((float) b.noteContainer.getWidth() / o.outWidth * o.outHeight), b.noteContainer.getHeight());

        EditText et = b.editText;
        et.setText("abc");
        et.setSelection(1);
        write(b.inputPanel.handWritingView);
        Editable text = et.getText();
        // With the cursor at 1 the glyph goes in after "a" as the four characters "[12]" under one
        // ImageSpan starting at 1, and the cursor lands after it at 1 + 4 = 5.
        assertEquals("a[12]bc", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(5, et.getSelectionStart());

        b.inputPanel.spaceButton.performClick();
        b.inputPanel.newlineButton.performClick();
        assertEquals("a[12] \nbc", et.getText().toString());
        // After the space and newline the cursor sits at 7, before "b"; each drag below starts at
        // 50 and counts steps from there, so the cursor goes 7 to 5, then 5 to 8, then 8 to 1, the
        // last step jumping all four image characters at once.
        SeekBar bar = b.inputPanel.cursorSeekBar;
        drag(bar, 50, 45, 40, 30, 30); // two steps back: over "\n" and " "
        assertEquals(5, et.getSelectionStart());
        drag(bar, 50, 55, 60, 70, 80, 80); // forward past " ", "\n", "b"
        assertEquals(8, et.getSelectionStart());
        drag(bar, 50, 45, 40, 30, 20, 10, 10); // back over "b", "\n", " " and the whole image
        assertEquals(1, et.getSelectionStart());
        et.setSelection(5);
        // With the cursor right after the glyph, one delete removes all four characters of the
        // span, not just "]".
        b.inputPanel.deleteButton.performClick();
        assertEquals("a \nbc", et.getText().toString());

        // full: a further glyph is refused with a warning
        String full = "x".repeat(600);
        // At 600 characters the note counts as full, so the stroke adds nothing and the max-text
        // hint dialog appears.
        et.setText(full);
        write(b.inputPanel.handWritingView);
        assertEquals(full, et.getText().toString());
        assertTrue(dialogShows(a.getString(R.string.pt_template_text_max_hint)));

        preview(a, b.previewButton);
        assertTrue(et.isCursorVisible());
    }
}
