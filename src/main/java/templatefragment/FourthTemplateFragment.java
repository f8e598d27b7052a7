/*
 * Fills a two-column grid with seven timetable previews and opens the matching timetable screen on
 * a tap. initViews hands the image resources to a TemplateAdapter whose click callback is
 * openTimetable, which picks the activity from the tapped position alone. Position 6 opens
 * EditableScheduleTableActivity with no style extra; positions 0 to 5 open ScheduleTableActivity
 * with a one-based style. The fragment arguments ride along on every intent.
 */
package templatefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter.TemplateAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity.EditableScheduleTableActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity.ScheduleTableActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import databinding.FragmentTemplateBinding;

/**
 * Template page 4: timetables. The first six open ScheduleTableActivity with styles 1 to 6; the
 * last opens the timetable with a custom size.
 */
public class FourthTemplateFragment extends BaseFragment<FragmentTemplateBinding> {

    public static FourthTemplateFragment newInstance(Bundle extras) {
        FourthTemplateFragment fragment = new FourthTemplateFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public FragmentTemplateBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentTemplateBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        // The editable timetable must stay last: openTimetable treats only position 6 as editable,
        // so adding a style before it would shift that index.
        List<Integer> templates = new ArrayList<>(Arrays.asList(
                R.mipmap.pic_schedule_table_style_01, R.mipmap.pic_schedule_table_style_02,
                R.mipmap.pic_schedule_table_style_03, R.mipmap.pic_schedule_table_style_04,
                R.mipmap.pic_schedule_table_style_05, R.mipmap.pic_schedule_table_style_06,
                R.mipmap.pic_editable_schedule_table));
        TemplateAdapter adapter = new TemplateAdapter();
        adapter.setListener(this::openTimetable);
        adapter.setData(templates);
        binding.rvTemplate.setLayoutManager(new GridLayoutManager(context, 2));
        binding.rvTemplate.setAdapter(adapter);
    }

    private void openTimetable(View view, int position) {
        boolean editable = position == 6;
        Intent intent = new Intent(context, editable ? EditableScheduleTableActivity.class : ScheduleTableActivity.class);
        if (getArguments() != null) {
            // Copied before the style extra, which then replaces any same-named value from the
            // arguments.
            intent.putExtras(getArguments());
        }
        if (!editable) {
            // One-based: position 0 sends style 1, and position 5 sends style 6.
            intent.putExtra("schedule_table_style", position + 1);
        }
        startActivity(intent);
    }
}
