/*
 * Builds a printable to-do list screen whose artwork is chosen by a style index taken from the
 * launching intent, while an input bar either appends a new item or rewrites a tapped one.
 * initData picks the styles and restores saved state, then initListener waits for the head image's
 * first layout to derive an image scale and only then creates the list adapter. Swiping a row
 * deletes it, and the preview button renders the print area to a PNG and hands its path to the
 * preview screen. onSaveInstanceState stores styles, items and edit state under the same keys
 * initData reads back.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.adapter.TodoTemplateAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import databinding.ActivityTodoListBinding;

/**
 * 待办事项
 */
public class TodoListActivity extends BaseActivity<ActivityTodoListBinding> {

    /**
     * Head artwork per list style. All six artwork arrays hold 17 entries and are indexed by
     * listStyle, so a style index must lie in 0..16.
     */
    private final int[] headImages = {
            R.mipmap.pic_todo_list_head_style_01,
            R.mipmap.pic_todo_list_head_style_02,
            R.mipmap.pic_todo_list_head_style_03,
            R.mipmap.pic_todo_list_head_style_04,
            R.mipmap.pic_todo_list_head_style_05,
            R.mipmap.pic_todo_list_head_style_06,
            R.mipmap.pic_todo_list_head_style_07,
            R.mipmap.pic_todo_list_head_style_08,
            R.mipmap.pic_todo_list_head_style_09,
            R.mipmap.pic_todo_list_head_style_10,
            R.mipmap.pic_todo_list_head_style_11,
            R.mipmap.pic_todo_list_head_style_12,
            R.mipmap.pic_todo_list_head_style_13,
            R.mipmap.pic_todo_list_head_style_14,
            R.mipmap.pic_todo_list_head_style_15,
            R.mipmap.pic_todo_list_head_style_16,
            R.mipmap.pic_todo_list_head_style_17,
    };
    private final int[] footImages = {
            R.mipmap.pic_todo_list_foot_style_01,
            R.mipmap.pic_todo_list_foot_style_02,
            R.mipmap.pic_todo_list_foot_style_03,
            R.mipmap.pic_todo_list_foot_style_04,
            R.mipmap.pic_todo_list_foot_style_05,
            R.mipmap.pic_todo_list_foot_style_06,
            R.mipmap.pic_todo_list_foot_style_07,
            R.mipmap.pic_todo_list_foot_style_08,
            R.mipmap.pic_todo_list_foot_style_09,
            R.mipmap.pic_todo_list_foot_style_10,
            R.mipmap.pic_todo_list_foot_style_11,
            R.mipmap.pic_todo_list_foot_style_12,
            R.mipmap.pic_todo_list_foot_style_13,
            R.mipmap.pic_todo_list_foot_style_14,
            R.mipmap.pic_todo_list_foot_style_15,
            R.mipmap.pic_todo_list_foot_style_16,
            R.mipmap.pic_todo_list_foot_style_17,
    };
    /**
     * Zero-based styles 0, 3 and 11 to 16 hold 0 instead of a resource id, and that 0 is passed to
     * the adapter unchanged.
     */
    private final int[] leftImages = {
            0,
            R.mipmap.pic_todo_list_left_style_02,
            R.mipmap.pic_todo_list_left_style_03,
            0,
            R.mipmap.pic_todo_list_left_style_05,
            R.mipmap.pic_todo_list_left_style_06,
            R.mipmap.pic_todo_list_left_style_07,
            R.mipmap.pic_todo_list_left_style_08,
            R.mipmap.pic_todo_list_left_style_09,
            R.mipmap.pic_todo_list_left_style_10,
            R.mipmap.pic_todo_list_left_style_11,
            0,
            0,
            0,
            0,
            0,
            0,
    };
    /**
     * Zero-based styles 0 and 11 to 15 hold 0 instead of a resource id; the last style again has
     * its own right-side image.
     */
    private final int[] rightImages = {
            0,
            R.mipmap.pic_todo_list_right_style_02,
            R.mipmap.pic_todo_list_right_style_03,
            R.mipmap.pic_todo_list_right_style_04,
            R.mipmap.pic_todo_list_right_style_05,
            R.mipmap.pic_todo_list_right_style_06,
            R.mipmap.pic_todo_list_right_style_07,
            R.mipmap.pic_todo_list_right_style_08,
            R.mipmap.pic_todo_list_right_style_09,
            R.mipmap.pic_todo_list_right_style_10,
            R.mipmap.pic_todo_list_right_style_11,
            0,
            0,
            0,
            0,
            0,
            R.mipmap.pic_todo_list_right_style_17,
    };
    private final int[] iconImages = {
            R.mipmap.ic_todo_list_icon_style_01,
            R.mipmap.ic_todo_list_icon_style_02,
            R.mipmap.ic_todo_list_icon_style_03,
            R.mipmap.ic_todo_list_icon_style_04,
            R.mipmap.ic_todo_list_icon_style_05,
            R.mipmap.ic_todo_list_icon_style_06,
            R.mipmap.ic_todo_list_icon_style_07,
            R.mipmap.ic_todo_list_icon_style_08,
            R.mipmap.ic_todo_list_icon_style_09,
            R.mipmap.ic_todo_list_icon_style_10,
            R.mipmap.ic_todo_list_icon_style_11,
            R.mipmap.ic_todo_list_icon_style_12,
            R.mipmap.ic_todo_list_icon_style_13,
            R.mipmap.ic_todo_list_icon_style_14,
            R.mipmap.ic_todo_list_icon_style_15,
            R.mipmap.ic_todo_list_icon_style_16,
            R.mipmap.ic_todo_list_icon_style_17,
    };

    private final int[] lineImages = {
            R.mipmap.pic_todo_list_line_style_01,
            R.mipmap.pic_todo_list_line_style_02,
            R.mipmap.pic_todo_list_line_style_03,
            R.mipmap.pic_todo_list_line_style_04,
            R.mipmap.pic_todo_list_line_style_05,
            R.mipmap.pic_todo_list_line_style_06,
            R.mipmap.pic_todo_list_line_style_07,
            R.mipmap.pic_todo_list_line_style_08,
            R.mipmap.pic_todo_list_line_style_09,
            R.mipmap.pic_todo_list_line_style_10,
            R.mipmap.pic_todo_list_line_style_11,
            R.mipmap.pic_todo_list_line_style_12,
            R.mipmap.pic_todo_list_line_style_13,
            R.mipmap.pic_todo_list_line_style_14,
            R.mipmap.pic_todo_list_line_style_15,
            R.mipmap.pic_todo_list_line_style_16,
            R.mipmap.pic_todo_list_line_style_17,
    };

    /**
     * Stays null until the head image's first global layout has run initRecyclerView.
     */
    private TodoTemplateAdapter adapter;

    private boolean editing = false;
    private int editingIndex = 0;

    /**
     * saveItem changes this list directly and then asks the adapter to redraw.
     */
    private List<String> todoItems = new ArrayList<>();

    /**
     * Index into the six artwork arrays; it must stay within their 17 entries.
     */
    private int listStyle;
    /**
     * Handed to the adapter constructor as its content background resource id.
     */
    private int itemStyle;

    /**
     * Left empty: setup happens in initData and initListener.
     */
    @Override
    public void initView() {

    }

    /**
     * imageScale is the ratio of the displayed head width to the head bitmap width, passed on so
     * the adapter can size its row artwork to match the head.
     */
    private void initRecyclerView(int contentBgResId, float imageScale) {

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TodoTemplateAdapter(contentBgResId);
        // The side, icon and line images all come from the same listStyle as the head and foot.
        adapter.setIconResIds(leftImages[listStyle], rightImages[listStyle], iconImages[listStyle], lineImages[listStyle]);
        adapter.setImageScale(imageScale);
        adapter.setData(todoItems);

        // The creator runs for each row position and gives every row the same delete item.
        binding.recyclerView.setSwipeMenuCreator((leftMenu, rightMenu, position) -> createSwipeMenu(leftMenu, rightMenu, position));

        binding.recyclerView.setOnItemClickListener((view, position) -> showItemForEdit(view, position));
        binding.recyclerView.setOnItemMenuClickListener((menuBridge, position) -> deleteItem(menuBridge, position));

        binding.recyclerView.setAdapter(adapter);
    }

    private void createSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
        SwipeMenuItem delMenu = new SwipeMenuItem(this);
        // Width is 150 pixels; a height of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the
        // item fills the row height.
        delMenu.setText(getString(R.string.delete))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.red))
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .setTextSize(15).setWidth(150).setHeight(-1);
        rightMenu.addMenuItem(delMenu);
    }

    /**
     * Loads the tapped item into the input field with the cursor at its end; the next confirm
     * overwrites this position rather than adding a row.
     */
    private void showItemForEdit(View view, int position) {
        editing = true;
        editingIndex = position;
        binding.inputLayout.tvConfirm.setText(getString(R.string.album_at_done));
        String item = todoItems.get(position);
        binding.inputLayout.etInput.setText(item);
        binding.inputLayout.etInput.setSelection(item.length());
    }

    private void deleteItem(SwipeMenuBridge menuBridge, int position) {
        // The swipe menu is closed before the row is removed from the adapter.
        menuBridge.closeMenu();
        adapter.removeItem(position);
        // A row open for editing keeps pointing at the same item: removing it ends the edit, and
        // removing a row above it shifts it up.
        if (editing && position == editingIndex) {
            editing = false;
            binding.inputLayout.tvConfirm.setText(R.string.pt_template_todo_input_txt);
            binding.inputLayout.etInput.setText("");
        } else if (editing && position < editingIndex) {
            // Example: editing row 3 and deleting row 1 moves the edited item to index 2.
            editingIndex--;
        }
    }

    @Override
    public void initListener() {
        binding.back.setOnClickListener(this::finishActivity);
        binding.preview.setOnClickListener(this::openPreview);

        // Waits for layout because the head view's width is 0 before it has been measured.
        binding.ivHead.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the adapter is built only once, not on every later layout
                // pass.
                binding.ivHead.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Scale factor between the displayed head image width and its bitmap width
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the bitmap's dimensions into options without allocating its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), headImages[listStyle], options);
                // Example: a head view 1080 pixels wide over a bitmap 720 pixels wide gives a
                // scale of 1.5.
                float scale = ((float) binding.ivHead.getWidth()) / ((float) options.outWidth);
                initRecyclerView(itemStyle, scale);
            }
        });

        binding.inputLayout.etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.length();
                // Shows the current length against the limit of 30, for example "12/30".
                binding.inputLayout.tvCount.setText(String.format("%s/30", textLength));
                // The warning fires only when the length is exactly 30, so it shows again on each
                // edit that lands on 30.
                if (textLength == 30) {
                    getPresenter().showToast(getString(R.string.pt_template_text_max_hint), ToastDialog.Type.WARN);
                }
            }
        });
        binding.inputLayout.tvConfirm.setOnClickListener(view -> saveItem(view));

        // The status bar is made transparent, and the keyboard listener moves the input bar up
        // when the keyboard appears and back down when it hides.
        ScreenUtil.setStatusBarTransparent(activity.getWindow());
        KeyboardHelper.with(activity)
                .setListener(new KeyboardHelper.KeyboardListener() {
                    @Override
                    public void onKeyboardShown() {
                        ScreenUtil.setAdjustForKeyboard(binding.inputLayout.inputBar, true);
                    }

                    @Override
                    public void onKeyboardHidden() {
                        ScreenUtil.setAdjustForKeyboard(binding.inputLayout.inputBar, false);
                    }
                });
    }

    /**
     * Renders the print area as a bitmap and writes it to a fixed file name in the app's pictures
     * directory, overwriting the previous preview each time.
     */
    private void openPreview(View view) {
        String picPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "todo_list_print_preview.png").getAbsolutePath();
        // The preview screen opens only when saving reports success; on failure nothing happens.
        if (BitmapUtils.saveBitmap(BitmapUtils.viewToBitmap(binding.printArea), picPath)) {
            Intent previewIntent = new Intent(this, PreviewPageActivity.class);
            previewIntent.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            previewIntent.putExtra("print_preview_pic_path", picPath);
            startActivity(previewIntent);
        }
    }

    private void finishActivity(View view) {
        finish();
    }

    /**
     * When editing, the entered text replaces the item at editingIndex even if it is empty, and
     * the button label returns to the input text. When adding, empty text is ignored.
     */
    private void saveItem(View view) {
        String content = getTrimmedText(binding.inputLayout.etInput);
        if (editing) {
            editing = false;
            todoItems.set(editingIndex, content);
            binding.inputLayout.tvConfirm.setText(R.string.pt_template_todo_input_txt);
        } else {
            if (TextUtils.isEmpty(content))
                return;
            todoItems.add(content);
        }

        // Both the replace and append paths redraw the whole list, and then the input field is
        // cleared for the next entry.
        adapter.notifyDataSetChanged();
        binding.inputLayout.etInput.setText("");
    }

    @Override
    public ActivityTodoListBinding createBinding() {
        return ActivityTodoListBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // firstCreate separates a fresh launch, which reads the styles from intent extras
        // defaulting to 0, from a recreation, which restores everything from the saved bundle.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                listStyle = intent.getIntExtra("list_todo_style", 0);
                itemStyle = intent.getIntExtra("list_todo_item_style", 0);
            }
        } else {
            listStyle = savedInstanceState.getInt("mTodoListStyle");
            itemStyle = savedInstanceState.getInt("mTodoListItemStyle");
            // The entered items and an edit under way come back with the screen.
            todoItems.addAll(savedInstanceState.getStringArrayList("mTodoListItems"));
            editing = savedInstanceState.getBoolean("mTodoListEditing");
            editingIndex = savedInstanceState.getInt("mTodoListEditingIndex");
            // Only the confirm label is restored here; the input field is not refilled with the
            // edited item's text.
            if (editing) {
                binding.inputLayout.tvConfirm.setText(getString(R.string.album_at_done));
            }
        }
        // Head and foot images are set on both paths, from the restored or freshly read listStyle.
        binding.ivHead.setImageDrawable(ContextCompat.getDrawable(this, headImages[listStyle]));
        binding.ivFoot.setImageDrawable(ContextCompat.getDrawable(this, footImages[listStyle]));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("mTodoListStyle", listStyle);
        outState.putInt("mTodoListItemStyle", itemStyle);
        // Copied into an ArrayList because putStringArrayList accepts only that type; the key must
        // match the one initData reads.
        outState.putStringArrayList("mTodoListItems", new ArrayList<>(todoItems));
        outState.putBoolean("mTodoListEditing", editing);
        outState.putInt("mTodoListEditingIndex", editingIndex);
        super.onSaveInstanceState(outState);
    }

}
