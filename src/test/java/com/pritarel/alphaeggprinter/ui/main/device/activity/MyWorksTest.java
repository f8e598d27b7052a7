/*
 * Robolectric tests for the two works screens. The saved-pictures test drives the list only
 * through EventBus string arrays: "PIC_main.add", "PIC_main.refresh" and "PIC_main.delete", each
 * followed by a file path. MainActivity has to be running first, since its device tab keeps the
 * saved list that MyDrawWorksActivity shows. That list is expected newest first. Each pause and
 * resume makes the screen show deletions. The second test only checks that the print-works screen
 * hosts the error-book fragment.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.nextStarted;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.main.HomePicDetailActivity;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;

import java.io.File;
import java.util.Arrays;

import app.errors.ErrorSubjectFragment;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The works screens: saved pictures (kept by the device tab) and the error book. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedPicturesAreListedNewestFirstAndOpen() throws Exception {
        DeviceTestSupport.mediaStore();
        // MainActivity is set up before any post, so its device tab is there to receive the add,
        // refresh and delete arrays.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        File a = DeviceTestSupport.png(new File(app.getFilesDir(), "a.png"), 10, 10, Color.RED);
        File b = DeviceTestSupport.png(new File(app.getFilesDir(), "b.png"), 10, 10, Color.BLUE);
        EventBus.getDefault().post(new String[]{"PIC_main.add", a.getPath()});
        EventBus.getDefault().post(new String[]{"PIC_main.add", b.getPath()});
        // A refresh for a path that was already added must not add a third entry, as the count of
        // 2 below shows.
        EventBus.getDefault().post(new String[]{"PIC_main.refresh", a.getPath()});

        ActivityController<MyDrawWorksActivity> works = Robolectric.buildActivity(MyDrawWorksActivity.class).setup();
        RecyclerView list = works.get().findViewById(R.id.recycler_view);
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 is b, the one added last. The detail screen gets the whole list in that
        // order, together with the clicked position.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = nextStarted(HomePicDetailActivity.class);
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), detail.getStringArrayListExtra("imgStrs"));
        assertEquals(0, detail.getIntExtra("clickPosition", -1));

        // deleted from the detail screen: the file goes and the list shrinks
        EventBus.getDefault().post(new String[]{"PIC_main.delete", b.getPath()});
        waitFor(() -> !b.exists());
        works.pause().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        EventBus.getDefault().post(new String[]{"PIC_main.delete", a.getPath()});
        works.pause().resume();
        // Once both pictures are deleted, the list screen shows its empty view.
        assertEquals(View.VISIBLE, works.get().findViewById(R.id.empty_view).getVisibility());
        // The works screen is torn down before MainActivity.
        works.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void printWorksHostTheErrorBook() {
        MyPrinterWorksActivity works = Robolectric.buildActivity(MyPrinterWorksActivity.class).setup().get();
        idle(100);
        // The error book is found by ErrorSubjectFragment.TAG and must already be visible once the
        // screen has idled 100 ms.
        Fragment book = works.getSupportFragmentManager().findFragmentByTag(ErrorSubjectFragment.TAG);
        assertTrue(book instanceof ErrorSubjectFragment);
        assertTrue(book.isVisible());
    }
}
