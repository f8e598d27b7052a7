/*
 * Covers the template hub: its tabs switch a view pager whose pages list templates, and tapping a
 * template starts that template's editor with a style number in the extras. The first test walks a
 * table of cases through tab, page, list row and started editor, then leaves through the back
 * text. The second test builds each screen of the area, recreates it and checks that it is still
 * running.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pritarel.alphaeggprinter.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryActivityTest {

    /** Tapping a tab shows its page; a template on it opens its editor with the style extras it reads. */
    @Test
    public void pagesOpenEachEditorWithItsStyle() {
        // Uses TemplateKit's start, so the hub is fully set up and the looper has run before its
        // views are read.
        TemplateFactoryActivity hub = start(TemplateFactoryActivity.class, new Intent());
        String[] tabs = hub.getResources().getStringArray(R.array.template);
        // A case of four entries expects an intent with no extras at all. Positions and style
        // values need not match: row 3 on tab 3 is expected to carry schedule_table_style 4.
        Object[][] cases = { // tab, list, row, editor, then extras and their values
                {0, R.id.rvTemplate, 2, ".TodoListActivity", "list_todo_style", 2, "list_todo_item_style", 1},
                {1, R.id.rvTemplate, 5, ".StickyNoteActivity", "sticky_note_style", 5},
                {2, R.id.rvTemplate, 1, ".ReplaceCardEditActivity", "replace_card_style", 1},
                {2, R.id.rvTemplateSecond, 2, ".VisitingCardEditActivity", "visiting_card_style", 2},
                {3, R.id.rvTemplate, 3, ".ScheduleTableActivity", "schedule_table_style", 4},
                {3, R.id.rvTemplate, 6, ".EditableScheduleTableActivity"},
        };
        for (Object[] c : cases) {
            // The tab is picked by the title from the resource array, so the order of the cases'
            // tab numbers follows that array.
            tapText(hub.findViewById(R.id.indicator), tabs[(int) c[0]]);
            ViewPager pager = hub.findViewById(R.id.viewPager);
            assertEquals(c[0], pager.getCurrentItem());
            // Fetches the fragment for that tab from the adapter and requires it to be resumed
            // before its list is read.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem((int) c[0]);
            assertTrue(page.isResumed());
            tapRow((RecyclerView) page.requireView().findViewById((int) c[1]), (int) c[2]);
            Intent started = shadowOf(hub).peekNextStartedActivity();
            assertEquals(c.length == 4, started.getExtras() == null);
            // Pairs are read from index 4 onward; the default of -1 makes a missing extra fail
            // against any expected value.
            for (int i = 4; i < c.length; i += 2) assertEquals(c[i + 1], started.getIntExtra((String) c[i], -1));
            // next() consumes the started intent and starts that activity, so the check also
            // proves the editor can be launched with these extras.
            assertTrue(next(hub).getClass().getName().endsWith((String) c[3]));
        }
        // The back text is expected to finish the hub.
        tapText(hub.getWindow().getDecorView(), hub.getString(R.string.template_back));
        assertTrue(hub.isFinishing());
    }

    /** Every screen of the area comes back from recreation (its saved-state branch) without failing. */
    @Test
    public void screensSurviveRecreation() throws Exception {
        // Each entry gives the class name relative to this package and the style extra to set to
        // 2, for screens that read one.
        String[][] screens = {{"TemplateFactoryActivity", ""}, {"todolist.activity.TodoListActivity", "list_todo_style"},
                {"stickynote.StickyNoteActivity", "sticky_note_style"}, {"replacecard.ReplaceCardEditActivity", "replace_card_style"},
                {"visitingcard.VisitingCardEditActivity", "visiting_card_style"}, {"print.PreviewPageActivity", ""},
                {"schedule.activity.ScheduleTableActivity", "schedule_table_style"},
                {"schedule.activity.EditableScheduleTableActivity", ""}, {"schedule.activity.CustomScheduleManageActivity", ""}};
        for (String[] s : screens) {
            Class<? extends android.app.Activity> cls = Class.forName(getClass().getPackage().getName() + "." + s[0])
                    .asSubclass(android.app.Activity.class);
            // setup() runs the full create-to-resume path; recreate() then rebuilds the screen
            // from its saved state.
            org.robolectric.android.controller.ActivityController<?> c = org.robolectric.Robolectric
                    .buildActivity(cls, new Intent().putExtra(s[1], 2)).setup();
            c.recreate();
            idle();
            // The class name is the failure message, so a failing screen is named.
            assertFalse(s[0], c.get().isFinishing());
        }
    }
}
