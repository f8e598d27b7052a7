package com.pritarel.alphaeggprinter.ui.printer.templatefactory;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.replacecard.ReplaceCardEditActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity.EditableScheduleTableActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity.ScheduleTableActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.stickynote.StickyNoteActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.activity.TodoListActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.visitingcard.VisitingCardEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryActivityTest {

    /** Tapping a tab shows its page; a template on it opens its editor with the style extras it reads. */
    @Test
    public void pagesOpenEachEditorWithItsStyle() {
        TemplateFactoryActivity hub = start(TemplateFactoryActivity.class, new Intent());
        String[] tabs = hub.getResources().getStringArray(R.array.template);
        Object[][] cases = {
                // tab, list, row, editor, extra, value (then a second extra and value)
                {0, R.id.rvTemplate, 2, TodoListActivity.class, "list_todo_style", 2, "list_todo_item_style", 1},
                {1, R.id.rvTemplate, 5, StickyNoteActivity.class, "sticky_note_style", 5},
                {2, R.id.rvTemplate, 1, ReplaceCardEditActivity.class, "replace_card_style", 1},
                {2, R.id.rvTemplateSecond, 2, VisitingCardEditActivity.class, "visiting_card_style", 2},
                {3, R.id.rvTemplate, 3, ScheduleTableActivity.class, "schedule_table_style", 4},
                {3, R.id.rvTemplate, 6, EditableScheduleTableActivity.class, null, 0},
        };
        for (Object[] c : cases) {
            tapText(hub.findViewById(R.id.indicator), tabs[(int) c[0]]);
            ViewPager pager = hub.findViewById(R.id.viewPager);
            assertEquals(c[0], pager.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem((int) c[0]);
            assertTrue(page.isResumed());
            RecyclerView list = page.requireView().findViewById((int) c[1]);
            tapRow(list, (int) c[2]);
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(((Class<?>) c[3]).getName(), started.getComponent().getClassName());
            for (int i = 4; i < c.length; i += 2) {
                if (c[i] == null) assertNull(started.getExtras());
                else assertEquals(c[i + 1], started.getIntExtra((String) c[i], -1));
            }
            start(((Class<?>) c[3]).asSubclass(android.app.Activity.class), started);
        }
        tapText(hub.getWindow().getDecorView(), hub.getString(R.string.template_back));
        assertTrue(hub.isFinishing());
    }
}
