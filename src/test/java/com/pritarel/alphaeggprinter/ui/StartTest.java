/*
 * Drives the app's first and later starts in Robolectric, from the splash screen through the main
 * screen's tabs. The first test accepts the terms dialog and opens MainActivity with the intent
 * the splash started. It then waits for the material tables that worker threads import, adds icon
 * rows and checks that the material tab shows only the last tapped category's icons. The helpers
 * share the main looper: idle advances its clock, assertShown settles fragment transactions before
 * checking, and waitFor polls a condition while running it.
 */
package com.pritarel.alphaeggprinter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.dao.MaterialClassifyInfoTableDao;
import com.pritarel.alphaeggprinter.dao.MaterialIconsTableDao;
import com.pritarel.alphaeggprinter.dao.RealmHelper;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.about.AboutFragment;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceFunctionsFragment;
import com.pritarel.alphaeggprinter.ui.main.material.MaterialFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, terms, the main screen with its three tabs and the imported material tables. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric gives each test a fresh Application, so the stored terms flag starts unset in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsTermsThenMainWithTabsAndMaterials() throws Exception {
        // setup() takes the splash through create, start and resume, so its delayed work is queued
        // on the main looper from here on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the looper 100 ms past the splash delay so the splash's timed step has run; with
        // the terms not yet accepted, that step must start nothing.
        idle(Constant.SPLASH_DURATION_MS + 100);
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        // Confirming the terms must store the acceptance and start MainActivity at once, without
        // more idling.
        terms.findViewById(R.id.tv_confirm_use_app_terms).performClick();
        assertTrue(AppUtils.isTermsAccepted(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes on a later looper turn, which 600 ms of idling covers.
        idle(600);
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent keeps any extras the splash put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The imports write on worker threads, so this polls until both the classify row with ID
        // 1049 and the icon row with ID 1785 can be queried.
        waitFor(() -> RealmHelper.queryFirst(MaterialClassifyInfoTable.class, MaterialClassifyInfoTableDao.Properties.ClassifyID.eq(1049)) != null
                && RealmHelper.queryFirst(MaterialIconsTable.class, MaterialIconsTableDao.Properties.Id.eq(1785)) != null);
        // Before any tab is tapped, the device functions tab is the one shown.
        assertShown(main, DeviceFunctionsFragment.class);

        for (int i = 0; i < 40; i++) { // a first category longer than the screen
            DrawTableDao2.save(new MaterialIconsTable(null, 1047, "", "", "", "", "apple.png"));
        }
        // The material tab is opened only after the 40 extra rows are saved, so its first category
        // already holds them.
        main.findViewById(R.id.main_material).performClick();
        MaterialFragment material = assertShown(main, MaterialFragment.class);
        RecyclerView classify = material.getView().findViewById(R.id.classifyRecycler);
        // The classify list is full once its adapter count equals the number of classify rows in
        // the database.
        waitFor(() -> classify.getAdapter() != null && classify.getAdapter().getItemCount() == RealmHelper.getClassifyCount());
        // two categories tapped at once, the grid scrolled meanwhile: the last one's icons, once
        RecyclerView icons = material.getView().findViewById(R.id.iconsRecycler);
        // Idling lets the classify list lay out its rows, so the view holders at positions 1 and 2
        // exist for the clicks below.
        idle(100);
        classify.findViewHolderForAdapterPosition(1).itemView.performClick();
        classify.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Scrolling while the two loads are still pending checks that a scroll does not bring back
        // or repeat the earlier category's icons.
        icons.scrollBy(0, 2000);
        idle(200);
        // The expected count is the number of icon rows whose ClassifyID is that of the third
        // classify row from queryAll, the one at adapter position 2.
        long last = DrawTableDao2.queryWhere(MaterialIconsTable.class, MaterialIconsTableDao.Properties.ClassifyID.eq(
                DrawTableDao2.queryAll(MaterialClassifyInfoTable.class).get(2).getClassifyID())).size();
        // An equal count means only the last tap's icons are shown, and each of them once.
        assertEquals(last, icons.getAdapter().getItemCount());

        main.findViewById(R.id.main_right).performClick();
        assertShown(main, AboutFragment.class);
        main.findViewById(R.id.main_device).performClick();
        assertShown(main, DeviceFunctionsFragment.class);
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // The stored acceptance makes the splash skip the terms dialog.
        AppUtils.setTermsAccepted(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 600 ms past the splash delay covers both the start of MainActivity and the splash's
        // finish.
        idle(Constant.SPLASH_DURATION_MS + 600);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The tab's fragment is the only one shown in the container. */
    private static <F extends Fragment> F assertShown(MainActivity main, Class<F> type) {
        // Idling runs pending fragment transactions first, so the fragment list reflects the
        // latest tap.
        idle(100);
        F shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A second visible fragment fails at once, which catches a tab switch that showed the
            // new fragment without hiding the old one.
            if (f.isVisible()) {
                assertNull("two tabs shown", shown);
                assertSame(type, f.getClass());
                shown = type.cast(f);
            }
        }
        // Fails when no fragment is visible, for example when the click never reached the tab.
        assertNotNull(type.getSimpleName() + " not shown", shown);
        return shown;
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Work done on the app's worker threads: waits (up to 30 s) while running the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time for the worker threads and then advances the looper
        // 20 ms for their posted results; 1500 rounds give the 30 s.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // A condition still false after the last round fails the test here rather than letting it
        // go on with half-loaded data.
        assertTrue(done.getAsBoolean());
    }
}
