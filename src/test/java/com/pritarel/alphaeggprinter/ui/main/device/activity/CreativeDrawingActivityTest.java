package com.pritarel.alphaeggprinter.ui.main.device.activity;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.nextStarted;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.CtImageView;
import com.pritarel.alphaeggprinter.widget.printeredit.CtTextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The creative collage: background template, stickers from the album, clip-art and text, save and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreativeDrawingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CreativeDrawingActivity> controller;
    private CreativeDrawingActivity creative;
    private FrameLayout frame;
    private DeviceTestSupport.Events events;

    @Before
    public void start() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        controller = Robolectric.buildActivity(CreativeDrawingActivity.class).setup();
        creative = controller.get();
        frame = creative.findViewById(R.id.fl_creative_drawing);
        events = new DeviceTestSupport.Events();
        idle(300);
    }

    @After
    public void stop() {
        events.close();
        controller.pause().stop().destroy();
    }

    /** Opens a picker screen from the collage, lets the test pick in it, then brings the collage back. */
    private <A extends Activity> A open(int button, Class<A> picker) {
        creative.findViewById(button).performClick();
        A screen = Robolectric.buildActivity(picker, nextStarted(picker)).setup().get();
        idle(100);
        return screen;
    }

    private void pickIn(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(screen.isFinishing());
        controller.pause().resume();
    }

    @Test
    public void collageOfBackgroundStickersAndTextIsPrinted() throws Exception {
        // background: the picker lists the "000" (none) entry first
        pickIn(open(R.id.rb_creative_drawing_functions2, CtbgActivity.class), R.id.rv_ctbg, 0);
        assertEquals("000", events.find("READY_SEND_CTBG_PIC")[1]);
        // Robolectric lists asset folders recursively, so template 003 is sent as CtbgActivity sends it on a device
        String ctbg = "file:///android_asset/ctbg/003/";
        EventBus.getDefault().post(new String[]{"READY_SEND_CTBG_PIC", "003", ctbg + "a_thumb.png", ctbg + "b_top.png",
                ctbg + "c_mid.png", ctbg + "d_bottom.png"});
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(DensityUtils.dp2px(creative, 40), margins.topMargin);
        assertEquals(DensityUtils.dp2px(creative, 40), margins.bottomMargin);
        ImageView mid = creative.findViewById(R.id.iv_mid_pic);
        ImageView bottom = creative.findViewById(R.id.iv_bottom_pic);
        waitFor(() -> mid.getDrawable() != null && bottom.getDrawable() != null && frame.getBackground() != null);

        // a picture from the album becomes an image sticker
        File picture = DeviceTestSupport.png(new File(app.getFilesDir(), "sticker.png"), 60, 40, Color.RED);
        creative.findViewById(R.id.rb_creative_drawing_functions3).performClick();
        shadowOf(creative).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> frame.getChildCount() == 1 && frame.getChildAt(0) instanceof CtImageView);

        // clip-art from the material screen
        DrawTableDao2.save(new MaterialClassifyInfoTable(null, 7, "c", "c", "", "", "", "", "", "", "", "", ""));
        DrawTableDao2.save(new MaterialIconsTable(null, 7, "", "", "", "", "apple.png"));
        pickIn(open(R.id.rb_creative_drawing_functions4, CtMaterialActivity.class), R.id.rv_icons, 0);
        assertEquals("file:///android_asset/material/icon/apple.png", events.find("READY_SEND_CT_MATERIAL_PIC")[1]);
        waitFor(() -> frame.getChildCount() == 2);

        // a text sticker
        creative.findViewById(R.id.rb_creative_drawing_functions6).performClick();
        idle(200);
        assertTrue(frame.getChildAt(2) instanceof CtTextView);

        // save: the picture file and the feed event
        creative.findViewById(R.id.iv_creative_drawing_save).performClick();
        String saved = events.find("PIC_main.add")[1];
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(frame.getRootView().findViewById(R.id.rl_creative_drawing).getWidth(), file.getWidth());
        idle(1100);

        // print: the printer answers the check, the canvas goes to the print settings
        PrintBitmapHolder.bitmap = null;
        creative.findViewById(R.id.iv_creative_drawing_print).performClick();
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        nextStarted(PrinterPrintSetActivity.class);
        Bitmap printed = PrintBitmapHolder.bitmap;
        assertNotNull(printed);
        ViewGroup canvas = creative.findViewById(R.id.rl_creative_drawing);
        assertEquals(canvas.getWidth(), printed.getWidth());
        int[] at = new int[2];
        int[] top = new int[2];
        frame.getChildAt(0).getLocationInWindow(at);
        canvas.getLocationInWindow(top);
        int x = at[0] - top[0] + frame.getChildAt(0).getWidth() / 2;
        int y = at[1] - top[1] + frame.getChildAt(0).getHeight() / 2;
        assertEquals(Color.RED, printed.getPixel(x, y));
    }
}
