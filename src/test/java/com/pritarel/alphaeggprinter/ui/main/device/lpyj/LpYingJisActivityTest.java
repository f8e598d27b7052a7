/*
 * Robolectric tests for the video album and the music list. The album test writes dummy files into
 * the app's "video_yj" folder, then walks the select-all, unselect-one and delete cycle. It
 * finishes by deleting the last video, which must leave an empty view with select mode off. The
 * music test serves pages from a MockWebServer by pointing the static Constant.API_BASE_URL at it.
 * It checks that a page which failed with 502 is asked for again with the same "page=2" body, and
 * that marking a second song unmarks the first.
 */
package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video album: lists the editor's videos newest first, selects and deletes them; the music list. */
@RunWith(RobolectricTestRunner.class)
public class LpYingJisActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a three-byte file of the given name. The test relies on names and folder only, not on
     * the content.
     */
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
        // other.txt sits beside the two .mp4 files, but the grid is expected to hold just 2 items.
        video(dir, "other.txt");
        LpYingJisActivity album = Robolectric.buildActivity(LpYingJisActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        VideoAdapter adapter = (VideoAdapter) grid.getAdapter();

        // The title bar's right view turns on select mode and shows the edit bar.
        album.getTitleBar().getRightView().performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.edit_bar).getVisibility());
        album.findViewById(R.id.tv_work_yj_sel_all).performClick();
        // After select all, the first selected path is the newer file, the one at grid position 0.
        assertEquals(newer.getAbsolutePath(), adapter.getSelectedList().get(0));
        idle(10);
        // all but the older one: it stays, shown unselected
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_work_yj_state).performClick();
        album.findViewById(R.id.tv_work_yj_do_delete).performClick();
        waitFor(() -> !newer.exists());
        idle(10);
        ImageView state = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_work_yj_state);
        // The remaining video is shown with the img_unselected mipmap, so leftover rows do not
        // keep their selection.
        assertEquals(R.mipmap.img_unselected, shadowOf(state.getDrawable()).getCreatedFromResId());
        state.performClick();
        Thread.sleep(300); // the delete button takes one click in 300 ms
        album.findViewById(R.id.tv_work_yj_do_delete).performClick();
        waitFor(() -> !older.exists() && !newer.exists());
        // Deleting the last video leaves the empty view shown, the edit bar gone and select mode
        // off.
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.edit_bar).getVisibility());
        assertFalse(adapter.isSelectMode());
    }

    /**
     * Builds a page of 30 songs named song<from> to song<from+29>, each with an empty musicUrl and
     * totalPage "3". For example, songs(30) gives song30 to song59.
     */
    private static MockResponse songs(int from) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i < from + 30; i++) {
            list.append(i == from ? "" : ",").append("{\"name\":\"song").append(i).append("\",\"musicUrl\":\"\"}");
        }
        return new MockResponse().setBody("{\"retCode\":0,\"result\":{\"totalPage\":\"3\",\"musicList\":[" + list + "]}}");
    }

    @Test
    public void musicPagesLoadAFailedPageIsAskedAgainAndOneSongIsMarked() throws Exception {
        // Responses are served in order: page one, then a 502 for the next page, then the retried
        // page.
        MockWebServer server = new MockWebServer();
        server.enqueue(songs(0));
        server.enqueue(new MockResponse().setResponseCode(502));
        server.enqueue(songs(30));
        String api = Constant.API_BASE_URL;
        // The static base URL is swapped for the mock server and restored in finally, so later
        // tests see the real value.
        Constant.API_BASE_URL = server.url("/").toString();
        try {
            LpSelectMusicActivity screen = Robolectric.buildActivity(LpSelectMusicActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 30);
            idle(10);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Scrolling to the end asks for the next page. That request gets the 502, so the count
            // stays at 30.
            list.scrollBy(0, 100000);
            waitFor(() -> server.getRequestCount() == 2);
            idle(100);
            // Scrolling up a little and back down asks again, and this time the 30 new songs
            // arrive.
            list.scrollBy(0, -200);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 60);
            // The first request (page one) is dropped. The next two must both carry "page=2", so
            // the failed page is retried rather than skipped.
            server.takeRequest();
            assertEquals("page=2", server.takeRequest().getBody().readUtf8());
            assertEquals("the failed page asked again", "page=2", server.takeRequest().getBody().readUtf8());

            list.scrollToPosition(0);
            idle(10);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle(10);
            // After song 1 is clicked, only its marker is VISIBLE and song 0's marker is
            // INVISIBLE, so a single song stays marked.
            assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_music_select).getVisibility());
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_music_select).getVisibility());
        } finally {
            Constant.API_BASE_URL = api;
            server.shutdown();
        }
    }
}
