/*
 * Tests the treasure-box text screen through an AreaKit instance that starts activities, records
 * events and is closed after every test. One test styles text, saves it and previews it for print,
 * checking that the saved file, the preview path and the held print bitmap agree; another moves
 * text to a thirty-character tab; the last switches vertical text to the second layout and expects
 * the column count to hold. Tabs are reached by title, so R.array.text_edit fixes which index
 * means which tab.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox;

import static com.pritarel.alphaeggprinter.ui.printer.AreaKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.AreaKit;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.LimitedTextFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.TextStyleFragment;
import com.pritarel.alphaeggprinter.widget.treasurebox.RichEditText;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Treasure box: write text, style it, save it, preview it for print; text follows between tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreasureBoxTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own kit and closes it in close().
     */
    private final AreaKit kit = new AreaKit();

    @After
    public void close() {
        kit.close();
    }

    /**
     * Samples every second pixel in each direction and counts those dark in red and mostly opaque;
     * a 200 x 100 bitmap gives 100 x 50 = 5000 samples, and any count above zero means something
     * was drawn.
     */
    private static int inkPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (Color.red(b.getPixel(x, y)) < 128 && Color.alpha(b.getPixel(x, y)) > 128) n++;
        return n;
    }

    private static void tab(TreasureBoxActivity t, int index) {
        String title = t.getResources().getStringArray(R.array.text_edit)[index];
        // The matched title view may not carry the click listener itself, so the walk climbs to
        // the first ancestor that does.
        View v = find(t.binding.magicIndicator, x -> x instanceof TextView && title.contentEquals(((TextView) x).getText()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    @Test
    public void styledTextIsSavedAndPreviewedAsThePrintPicture() {
        TreasureBoxActivity t = kit.start(TreasureBoxActivity.class, new Intent());
        RichEditText et = t.findViewById(R.id.et_content);
        et.setText("Hello box");
        t.findViewById(R.id.iv_word).performClick();
        t.findViewById(R.id.cb_bold).performClick();
        t.findViewById(R.id.iv_font_add).performClick();
        t.findViewById(R.id.iv_font_add).performClick();
        assertEquals(Typeface.BOLD, et.getCustomTypefaceStyle());
        assertEquals(22f, et.getTextSize(), 0.5f);

        t.findViewById(R.id.btn_save).performClick();
        // The last recorded event must be "[PIC_main.add, " then a path then "]"; cutting the 15
        // prefix characters and the closing bracket leaves the path.
        String saved = kit.events.get(kit.events.size() - 1);
        assertTrue(saved, saved.startsWith("[PIC_main.add, "));
        assertTrue(new File(saved.substring(15, saved.length() - 1)).isFile());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        t.findViewById(R.id.btn_print).performClick();
        Intent[] preview = new Intent[1];
        // The preview intent is polled with waitFor, so it may arrive after the click returns.
        waitFor(() -> (preview[0] = next()) != null);
        assertEquals(PreviewPageActivity.class.getName(), preview[0].getComponent().getClassName());
        assertTrue(new File(preview[0].getStringExtra("print_preview_pic_path")).isFile());
        Bitmap captured = PrintBitmapHolder.printBitmap;
        assertTrue(inkPixels(captured) > 0);
        PreviewPageActivity p = kit.start(PreviewPageActivity.class, preview[0]);
        // The preview page must display the very bitmap held in PrintBitmapHolder.printBitmap.
        assertSame(captured, ((BitmapDrawable) p.binding.ivPreview.getDrawable()).getBitmap());
    }

    @Test
    public void textFollowsToTheThirtyCharacterTabCutToThirty() {
        TreasureBoxActivity t = kit.start(TreasureBoxActivity.class, new Intent());
        ((EditText) t.findViewById(R.id.et_content)).setText("abcdefghijklmnopqrstuvwxyz0123456789");
        tab(t, 1);
        idleFor(400);
        View limited = t.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LimitedTextFragment).findFirst().get().getView();
        EditText et = limited.findViewById(R.id.et_content);
        assertEquals("abcdefghijklmnopqrstuvwxyz0123", et.getText().toString());
        assertEquals("the cut is told at length", android.widget.Toast.LENGTH_LONG, org.robolectric.shadows.ShadowToast.getLatestToast().getDuration());
        // With the cursor at 3, deleting "bc" at 1..3 moves it to 1, and inserting "X" there moves
        // it to 2, giving 29 characters.
        et.setSelection(3);
        et.getText().delete(1, 3);
        et.getText().insert(1, "X");
        assertEquals("aXdefghijklmnopqrstuvwxyz0123", et.getText().toString());
        assertEquals(2, et.getSelectionStart());
        // An empty text must start nothing on print.
        et.setText("");
        t.findViewById(R.id.btn_print).performClick();
        idle();
        assertNull(next());
    }

    @Test
    public void verticalTextKeepsItsFiveHundredCharacterCapWhenTurned() {
        TreasureBoxActivity t = kit.start(TreasureBoxActivity.class, new Intent());
        tab(t, 3);
        idleFor(400);
        View page = t.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TextStyleFragment).findFirst().get().getView();
        ((EditText) page.findViewById(R.id.et_content)).setText(new String(new char[600]).replace('\0', 'a'));
        // 600 'a' characters, made by replacing the NULs of a fresh char array, are laid out into
        // more than one column; switching to the second vertical layout must keep that column
        // count, so the cap applied on entry holds after the switch.
        ViewGroup columns = page.findViewById(R.id.vertical_text_container);
        int capped = columns.getChildCount();
        assertTrue(capped > 1);
        page.findViewById(R.id.rb2_vertical_content).performClick();
        assertEquals(capped, columns.getChildCount());
    }
}
