/*
 * Lets the user pick a new pen color, starting from the color passed in, and reports it when the
 * screen is left. A ColorPicker is wired to red, green, blue, hue, saturation and value bars. Its
 * change and select callbacks and taps on a six-column grid from ColorAdapter all write the shared
 * currentColor field and the new-color swatch. A radio group shows one of three value panels. Both
 * buttons lead to onBackPressed, which posts {RESULT_PEN_COLOR, currentColor} on the default
 * EventBus before closing.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.widget.CustomGridLayoutManager;
import com.pritarel.alphaeggprinter.widget.colorpicker.ColorPicker;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import org.greenrobot.eventbus.EventBus;

import databinding.LpEditColorHsvBinding;

/**
 * 画板添加新的颜色
 **/
public class DrawAddColorHSVActivity extends BaseActivity<LpEditColorHsvBinding> implements ColorPicker.OnColorChangedListener,
    ColorPicker.OnColorSelectedListener, RadioGroup.OnCheckedChangeListener, ItemClickListener
{

    /**
     * First element of the posted int array, which tells this color result apart from other int[]
     * results such as the pen alpha and size codes 2002 and 2003.
     */
    public static final int RESULT_PEN_COLOR = 2001;
    public final String simpleName = this.getClass().getSimpleName();
    /**
     * 显示值的模式：RGB
     */
    public static final String MODE_RGB = "com.pritarel.alphaeggprinter.activity.DrawAddColorHSVActivity.MODE.RGB";
    /**
     * 显示值的模式：HSV
     */
    public static final String MODE_HSB = "com.pritarel.alphaeggprinter.activity.DrawAddColorHSVActivity.MODE.HSB";
    /**
     * 显示值的模式：通用四类颜色显示
     */
    public static final String MODE_NORMAL = "com.pritarel.alphaeggprinter.activity.DrawAddColorHSVActivity.MODE.NORMAL";
    /**
     * 已选中的颜色
     */
    private int currentColor = Color.BLACK;
    /**
     * 当前画笔的颜色
     */
    private int oldColor = Color.BLACK;
    private String mode = MODE_RGB;
    /**
     * 常用颜色列表
     */
    private ColorAdapter colorAdapter;

    @Override
    public LpEditColorHsvBinding createBinding() {
        return LpEditColorHsvBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        binding.colorPicker.addRedBar(binding.redBar);
        binding.colorPicker.addGreenBar(binding.greenBar);
        binding.colorPicker.addBlueBar(binding.blueBar);
        binding.colorPicker.addHueBar(binding.hueBar);

        binding.colorPicker.addSaturationBar(binding.saturationBar);
        binding.colorPicker.addValueBar(binding.valueBar);

        binding.colorPicker.setOnColorChangedListener(this);
        binding.colorPicker.setOnColorSelectedListener(this);
        binding.modeGroup.setOnCheckedChangeListener(this);
        colorAdapter = new ColorAdapter();
        // Common colors are laid out six per row, scrolling vertically.
        binding.colorList.setLayoutManager(new CustomGridLayoutManager(context,6,GridLayoutManager.VERTICAL,false));
        binding.colorList.setAdapter(colorAdapter);
        colorAdapter.setItemClickListener(this);
        mode = MODE_NORMAL;
        binding.rgbLayout.setVisibility(View.GONE);
        binding.hsbLayout.setVisibility(View.GONE);
        binding.normalLayout.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("CheckResult")
    public void initListener() {
        // The subscriptions returned here are not kept, which is why CheckResult is suppressed.
        throttleClicksById(R.id.draw_add_color_hsv_all).subscribe(this::onAllClick);
        throttleClicksById(R.id.draw_add_color_hsv_ok).subscribe(this::onOkClick);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On a fresh start the color comes from the intent; after recreation it comes from the
        // state that onSaveInstanceState stored under "oldColors".
        if(isFirstCreate){
            Intent intent = getIntent();
            // An extra of 0, or no extra at all, leaves oldColor at Color.BLACK, so a fully
            // transparent black (int 0) cannot be passed in.
            if(intent !=null && intent.getIntExtra("currentDrawColor",0) != 0 ) {
                oldColor = intent.getIntExtra("currentDrawColor", 0);
            }
        }else{
            oldColor = savedInstanceState.getInt("oldColors",0);
        }
        // Both swatches and currentColor start equal to the old color, so leaving without changes
        // posts that same color back.
        binding.oldColorView.setBackgroundColor(oldColor);
        binding.newColorView.setBackgroundColor(oldColor);
        currentColor = oldColor;
        binding.colorPicker.setmShowNewColor(currentColor);
    }

    /**
     * 全部显示点击事件
     */
    private void onAllClick(Object o) throws Exception {
        // Like the OK button, this only leaves the screen; the color is posted by onBackPressed
        // either way.
        onBackPressed();
    }

    /**
     * 选择确定click事件
     */
    private void onOkClick(Object o) throws Exception {
        onBackPressed();
    }

    /**
     * 更新显示颜色值
     */
    private void updateColorTexts() {
        binding.rValueText.setText(String.valueOf(binding.colorPicker.getmRValue()));
        binding.gValueText.setText(String.valueOf(binding.colorPicker.getmGValue()));
        binding.bValueText.setText(String.valueOf(binding.colorPicker.getmBValue()));

        // Hue is truncated to a whole number, e.g. 210.9 shows as 210; saturation and value are
        // fractions scaled to percent and truncated, e.g. 0.756 shows as 75.
        binding.hValueText.setText(String.valueOf((int)binding.colorPicker.getmHValue()));
        binding.sValueText.setText(String.valueOf((int)(binding.colorPicker.getmSValue() * 100)));
        binding.vValueText.setText(String.valueOf((int)(binding.colorPicker.getmVValue() * 100)));

        logError("--R->"+binding.colorPicker.getmRValue() +
            "--G->"+binding.colorPicker.getmGValue()+
            "--B->"+binding.colorPicker.getmBValue()+
            "--H->"+binding.colorPicker.getmHValue()+
            "--S->"+binding.colorPicker.getmSValue() +
            "--V->"+binding.colorPicker.getmVValue() );
    }

    /**
     * 组件颜色值改变
     */
    @Override
    public void onColorChanged(int color) {
        // This is the only caller of updateColorTexts, so grid taps and picker selections leave
        // the value texts as they were.
        currentColor = color;
        binding.newColorView.setBackgroundColor(currentColor);
        updateColorTexts();
    }

    /**
     * 选中已选中的颜色
     */
    @Override
    public void onColorSelected(int color) {
        currentColor = color;
        binding.newColorView.setBackgroundColor(currentColor);
    }

    @Override
    public void onBackPressed() {
        // Posts before super.onBackPressed closes the screen; the array is {code, color}, e.g.
        // {2001, 0xFFFF0000} for opaque red.
        EventBus.getDefault().post(new int[]{RESULT_PEN_COLOR,currentColor});
        super.onBackPressed();
    }

    /**
     * 选择值的显示模式
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each case shows exactly one of the three panels and hides the other two; an id not
        // listed leaves mode and visibility unchanged.
        switch (checkedId)
        {
            case R.id.color_add_showHSB:
                mode = MODE_HSB;
                binding.rgbLayout.setVisibility(View.GONE);
                binding.hsbLayout.setVisibility(View.VISIBLE);
                binding.normalLayout.setVisibility(View.GONE);
                break;
            case R.id.color_add_showRGB:
                mode = MODE_RGB;
                binding.rgbLayout.setVisibility(View.VISIBLE);
                binding.hsbLayout.setVisibility(View.GONE);
                binding.normalLayout.setVisibility(View.GONE);
                break;
            case R.id.color_add_showNormal:
                mode = MODE_NORMAL;
                binding.rgbLayout.setVisibility(View.GONE);
                binding.hsbLayout.setVisibility(View.GONE);
                binding.normalLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) { }

    @Override
    public void onItemClick(View view, int position) {
        // Hands the tapped color to both the picker and the new-color swatch; the value texts are
        // not refreshed here.
        currentColor = colorAdapter.getColor(position);
        binding.colorPicker.setmShowNewColor(currentColor);
        binding.newColorView.setBackgroundColor(currentColor);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only oldColor is saved; initData reads it back under the same key and resets
        // currentColor to it.
        outState.putInt("oldColors",oldColor);
       super.onSaveInstanceState(outState);
    }
}
