/*
 * Drives the replace-card editor under Robolectric with native graphics, once for each of the
 * three styles passed as the "replace_card_style" extra. Each round compares the raw preview bytes
 * taken before typing, after filling every text field, and after ticking the checkbox, so a field
 * or box the card ignores shows up as two equal byte arrays.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.replacecard;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import databinding.ReplaceCardEditBinding;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplaceCardEditActivityTest {

    /**
     * Reads back, as bytes, the file behind what preview returns for the preview button; the calls
     * are compared with each other, so each one must reflect the screen's current fields.
     */
    private static byte[] card(ReplaceCardEditActivity a) throws Exception {
        return Files.readAllBytes(preview(a, a.binding.btnPreview).toPath());
    }

    /** Each of the three cards is drawn with what was typed and ticked, and opens the preview. */
    @Test
    public void eachStyleCarriesTheFields() throws Exception {
        for (int style = 0; style < 3; style++) {
            ReplaceCardEditActivity a = start(ReplaceCardEditActivity.class, new Intent().putExtra("replace_card_style", style));
            ReplaceCardEditBinding b = a.binding;
            byte[] empty = card(a);
            b.etTaobaoId.setText("shop-77");
            b.etOrderNumber.setText("1029384756");
            b.etName.setText("Emma Summers");
            b.etContact.setText("555 0101");
            b.etReplaceReason.setText("Too small");
            b.etAddress.setText("12 Hill Road");
            byte[] filled = card(a);
            assertFalse("style " + style, Arrays.equals(empty, filled));
            b.cbReplace.setChecked(true);
            assertFalse("style " + style, Arrays.equals(filled, card(a)));
        }
    }
}
