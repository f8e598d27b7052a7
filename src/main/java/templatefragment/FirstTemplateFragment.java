package templatefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.TodoTemplateBean;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter.TodoTemplateAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.activity.TodoListActivity;

import java.util.ArrayList;
import java.util.List;

import databinding.FragmentTemplateBinding;

/**
 * Template page 1: the 17 to-do list styles. A tap opens TodoListActivity with the style and the
 * row layout that style uses.
 */
public class FirstTemplateFragment extends BaseFragment<FragmentTemplateBinding> {

    /**
     * Order matters: an image's index is both its grid position and the number sent as
     * list_todo_style.
     */
    private static final int[] TEMPLATES = {
            R.mipmap.pic_todo_list_head_style_01, R.mipmap.pic_todo_list_head_style_02,
            R.mipmap.pic_todo_list_head_style_03, R.mipmap.pic_todo_list_head_style_04,
            R.mipmap.pic_todo_list_head_style_05, R.mipmap.pic_todo_list_head_style_06,
            R.mipmap.pic_todo_list_head_style_07, R.mipmap.pic_todo_list_head_style_08,
            R.mipmap.pic_todo_list_head_style_09, R.mipmap.pic_todo_list_head_style_10,
            R.mipmap.pic_todo_list_head_style_11, R.mipmap.pic_todo_list_head_style_12,
            R.mipmap.pic_todo_list_head_style_13, R.mipmap.pic_todo_list_head_style_14,
            R.mipmap.pic_todo_list_head_style_15, R.mipmap.pic_todo_list_head_style_16,
            R.mipmap.pic_todo_list_head_style_17,
    };
    /**
     * Row layout per style, as TodoTemplateAdapter reads it: 0 icon and title, 1 with left and
     * right pictures, 2 with a right picture only.
     */
    private static final int[] ITEM_STYLES = {0, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2};

    public static FirstTemplateFragment newInstance(Bundle extras) {
        FirstTemplateFragment fragment = new FirstTemplateFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public FragmentTemplateBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentTemplateBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        List<TodoTemplateBean> beans = new ArrayList<>();
        for (int resId : TEMPLATES) {
            beans.add(new TodoTemplateBean(resId));
        }
        TodoTemplateAdapter adapter = new TodoTemplateAdapter();
        adapter.setListener(this::openTodoList);
        adapter.setData(beans);
        binding.rvTemplate.setLayoutManager(new GridLayoutManager(context, 2));
        binding.rvTemplate.setAdapter(adapter);
    }

    private void openTodoList(View view, int position, TodoTemplateBean data) {
        Intent intent = new Intent(context, TodoListActivity.class);
        if (getArguments() != null) {
            // The arguments are copied first, so the style extras put after them win if the
            // arguments hold the same keys.
            intent.putExtras(getArguments());
        }
        intent.putExtra("list_todo_style", position);
        // Example: position 3, the fourth image, sends item style 2. Positions stay below 17 only
        // while the adapter shows just the 17 beans built in initViews; a larger one would throw
        // ArrayIndexOutOfBoundsException.
        intent.putExtra("list_todo_item_style", ITEM_STYLES[position]);
        startActivity(intent);
    }
}
