package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video album: lists the editor's videos newest first, selects and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class LpYingJisActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File video(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void videosAreListedSelectedAndDeleted() throws Exception {
        DeviceTestSupport.mediaStore();
        File dir = new File(app.getExternalFilesDir(null), "video_yj");
        dir.mkdirs();
        File older = video(dir, "IMG_LE_1000.mp4");
        File newer = video(dir, "IMG_LE_2000.mp4");
        video(dir, "other.txt");
        LpYingJisActivity album = Robolectric.buildActivity(LpYingJisActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        VideoAdapter adapter = (VideoAdapter) grid.getAdapter();

        album.getTitleBar().getRightView().performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.edit_bar).getVisibility());
        album.findViewById(R.id.tv_work_yj_sel_all).performClick();
        assertEquals(newer.getAbsolutePath(), adapter.getSelectedList().get(0));
        idle(10);
        album.findViewById(R.id.tv_work_yj_do_delete).performClick();
        waitFor(() -> !older.exists() && !newer.exists());
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.edit_bar).getVisibility());
        assertFalse(adapter.isSelectMode());
    }
}
