// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind), which no registry here serves.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * A bottom dialog of up to three linked wheels (the second wheel lists the items of the first
 * wheel's choice, the third those of the second's). Submit reports the chosen indexes.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private final Dialog dialog;
    private final LinearLayout contentContainer;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        FrameLayout root = new FrameLayout(builder.context);
        contentContainer = new LinearLayout(builder.context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (builder.layoutRes != 0) {
            View header = LayoutInflater.from(builder.context).inflate(builder.layoutRes, contentContainer, false);
            contentContainer.addView(header);
            if (builder.customListener != null) {
                builder.customListener.customLayout(header);
            }
        } else {
            contentContainer.addView(createHeader());
        }
        LinearLayout wheelRow = new LinearLayout(builder.context);
        String[] labels = {builder.label1, builder.label2, builder.label3};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(builder.context);
            wheels[i].setLabel(labels[i]);
            wheels[i].setCyclic(false);
            wheels[i].setVisibility(View.GONE);
            final int level = i;
            wheels[i].setOnItemSelectedListener(index -> onWheelMoved(level));
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        contentContainer.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Always shown in a Dialog here; the library by default adds the picker to the activity's
        // decor view and only builds a Dialog in dialog mode, so its getDialog can return null.
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createHeader() {
        LinearLayout header = new LinearLayout(builder.context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        TextView cancel = new TextView(builder.context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        TextView submit = new TextView(builder.context);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(this::submit);
        header.addView(cancel);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submit);
        return header;
    }

    private void submit(View v) {
        if (builder.selectListener != null) {
            builder.selectListener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(),
                    wheels[2].getCurrentItem(), v);
        }
        dismiss();
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheels[0].setVisibility(View.VISIBLE);
        wheels[0].setAdapter(new ArrayWheelAdapter<>(items1));
        wheels[0].setCurrentItem(builder.option1);
        fillLinked(1, builder.option2);
    }

    /** Refills the wheels after level with the items that belong to the choices before them. */
    private void fillLinked(int level, int selection) {
        if (level == 1) {
            int option1 = wheels[0].getCurrentItem();
            boolean shown = items2 != null && option1 < items2.size();
            wheels[1].setVisibility(shown ? View.VISIBLE : View.GONE);
            wheels[1].setAdapter(new ArrayWheelAdapter<>(shown ? items2.get(option1) : null));
            wheels[1].setCurrentItem(selection);
            level = 2;
        }
        int option1 = wheels[0].getCurrentItem();
        int option2 = wheels[1].getCurrentItem();
        boolean shown = items3 != null && option1 < items3.size() && items3.get(option1) != null && option2 < items3.get(option1).size();
        wheels[2].setVisibility(shown ? View.VISIBLE : View.GONE);
        wheels[2].setAdapter(new ArrayWheelAdapter<>(shown ? items3.get(option1).get(option2) : null));
    }

    private void onWheelMoved(int level) {
        if (level < 2) {
            fillLinked(level + 1, 0);
        }
        if (builder.changeListener != null) {
            builder.changeListener.onOptionsSelectChanged(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(),
                    wheels[2].getCurrentItem());
        }
    }

    /** Moves the first two wheels to the given indexes. */
    public void setSelectOptions(int option1, int option2) {
        builder.option1 = option1;
        builder.option2 = option2;
        if (items1 != null) {
            wheels[0].setCurrentItem(option1);
            fillLinked(1, option2);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
