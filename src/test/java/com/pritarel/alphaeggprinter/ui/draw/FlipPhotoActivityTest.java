/*
 * Checks the photo-to-line-art screen. A photo path in the intent makes the screen open the crop
 * screen with automatic recognition, and the accepted crop comes back as a black-and-white sketch.
 * Saving the sketch posts a "PIC_main.add" event with the file path and opens the works list.
 * Other tests check that recreating the screen does not open the crop again, and that a save into
 * an unwritable folder posts nothing and opens nothing. Screens go through DrawScanKit, and the
 * bus recorder is removed after each test.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import static com.pritarel.alphaeggprinter.ui.draw.DrawScanKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A photo becomes line art: the outline found and cropped, the sketch made by OpenCV, then saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FlipPhotoActivityTest {
    /**
     * Listens from construction; close unregisters it and destroys the started screens.
     */
    private final Events events = new Events();

    @After
    public void close() {
        events.close();
        closeAll();
    }

    @Test
    public void aPhotoIsCroppedToItsObjectTurnedToLineArtAndSaved() throws Exception {
        // A white 200 by 160 photo with a 4-pixel outline of the rectangle (50,40)-(150,120),
        // drawn in Paint's default colour, black.
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setStyle(Paint.Style.STROKE);
        ink.setStrokeWidth(4);
        new Canvas(photo).drawRect(50, 40, 150, 120, ink);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipPhotoActivity.class)
                .putExtra("imageType", 6002).putExtra("imagePath", file.getPath());
        FlipPhotoActivity a = start(FlipPhotoActivity.class, intent);
        // 600 ms of looper time lets the photo screen start the crop screen, whose intent next
        // then takes.
        idle(600);

        Intent crop = next(FlipCropImageActivity.class);
        assertTrue(crop.getBooleanExtra("auto_recognize", false));
        FlipCropImageActivity c = start(FlipCropImageActivity.class, crop);
        CropImageView view = c.findViewById(R.id.flip_crop_image_view);
        // The 4-pixel stroke reaches 2 pixels either side of each edge, so the outline's outer
        // bounds are 48 to 152 across and 38 to 122 down. The crop rectangle, found off the main
        // thread, must land within 3 pixels of each.
        waitFor(() -> {
            Rect r = view.getCropRect();
            return Math.abs(r.left - 48) <= 3 && Math.abs(r.right - 152) <= 3 && Math.abs(r.top - 38) <= 3 && Math.abs(r.bottom - 122) <= 3;
        });
        Rect found = view.getCropRect();
        c.findViewById(R.id.flip_crop_ok).performClick();
        idle(1000);

        // The sketch shown is exactly as wide as the accepted crop and holds only pure black or
        // white. It has over 100 black pixels along the outline and white at the empty centre.
        Bitmap sketch = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.crop_photo_view)).getDrawable()).getBitmap();
        assertEquals(found.width(), sketch.getWidth());
        int black = 0;
        for (int y = 0; y < sketch.getHeight(); y++) {
            for (int x = 0; x < sketch.getWidth(); x++) {
                int p = sketch.getPixel(x, y);
                assertTrue(Integer.toHexString(p), p == Color.BLACK || p == Color.WHITE);
                if (p == Color.BLACK) black++;
            }
        }
        assertTrue(black > 100);
        assertEquals(Color.WHITE, sketch.getPixel(sketch.getWidth() / 2, sketch.getHeight() / 2));

        ((TitleBar) a.findViewById(R.id.titleBar)).getRightView().performClick();
        // Saving from the title bar's right view writes the sketch. The file named by the add
        // event matches the sketch in width and corner pixel, and the works list opens.
        idle(1100);
        Bitmap saved = BitmapFactory.decodeFile(events.path("PIC_main.add"));
        assertEquals(sketch.getWidth(), saved.getWidth());
        assertEquals(sketch.getPixel(0, 0), saved.getPixel(0, 0));
        next(MyDrawWorksActivity.class);
    }

    @Test
    public void turningThePhotoScreenDoesNotOpenTheCropAgain() throws Exception {
        // Built with its own controller, so this test destroys it itself.
        File photo = DeviceTestSupport.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.png"), 40, 30, Color.BLUE);
        ActivityController<FlipPhotoActivity> c = Robolectric.buildActivity(FlipPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FlipPhotoActivity.class).putExtra("imageType", 6002).putExtra("imagePath", photo.getPath())).setup();
        idle(600);
        // Taking the first crop intent here means any intent found after recreate can only come
        // from the recreated screen.
        next(FlipCropImageActivity.class);
        c.recreate();
        idle(600);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        File photo = DeviceTestSupport.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 40, 30, Color.BLUE);
        // A plain file made at the app folder's path keeps the folder from being created, so the
        // save cannot write.
        File folder = new File(FileUtils.getAlphaEggDir());
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        FlipPhotoActivity a = start(FlipPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), FlipPhotoActivity.class)
                .putExtra("imageType", 6002).putExtra("imagePath", photo.getPath()));
        idle(600);
        next(FlipCropImageActivity.class);
        ((TitleBar) a.findViewById(R.id.titleBar)).getRightView().performClick();
        idle(1100);
        // Nothing on the bus and no next screen: a failed write is neither announced nor followed
        // by the works list.
        assertTrue(events.arrays.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
