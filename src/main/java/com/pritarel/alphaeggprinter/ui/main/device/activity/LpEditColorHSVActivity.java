/*
 * A color editor screen. A ColorPicker wheel is wired to hue, saturation and value bars and to
 * red, green and blue bars, next to a six-column swatch grid, and whatever the user picks becomes
 * currentColor. The radio group switches which of three panels (normal, RGB, HSB) is visible,
 * starting on normal. restoreState takes the starting color from the launching intent on first
 * creation or from the saved bundle afterwards, and shows it as both the old and the new color.
 * Leaving by back, cancel or OK all return currentColor as "current_color" with RESULT_OK.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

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
import com.pritarel.alphaeggprinter.ui.draw.ColorAdapter;
import com.pritarel.alphaeggprinter.widget.CustomGridLayoutManager;
import com.pritarel.alphaeggprinter.widget.colorpicker.ColorPicker;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import databinding.LpEditColorHsvBinding;

/**
 * 色彩编辑器（HSV）
 */
public class LpEditColorHSVActivity extends BaseActivity<LpEditColorHsvBinding> implements
        ColorPicker.OnColorChangedListener, ColorPicker.OnColorSelectedListener,
        RadioGroup.OnCheckedChangeListener, ItemClickListener {

    public static final String MODE_NORMAL = "com.pritarel.alphaeggprinter.activity.btDraw.LpEditColorHSVActivity" + ".MODE.NORMAL";
    public static final String MODE_RGB = "com.pritarel.alphaeggprinter.activity.btDraw.LpEditColorHSVActivity" + ".MODE.RGB";
    public static final String MODE_HSB = "com.pritarel.alphaeggprinter.activity.btDraw.LpEditColorHSVActivity" + ".MODE.HSB";

    public final String TAG = this.getClass().getSimpleName();
    private ColorAdapter swatchAdapter;
    private int currentColor = Color.BLACK; // 当前所选颜色
    /**
     * The color the screen opened with; kept across recreation under "oldColors" and drawn in
     * oldColorView.
     */
    private int oldColor = Color.BLACK;
    /**
     * Tracks the visible panel; initView and onCheckedChanged keep it equal to the layout shown.
     */
    private String currentMode = MODE_RGB;

    @Override
    public LpEditColorHsvBinding createBinding() {
        return LpEditColorHsvBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // 设置颜色圆环的控件
        binding.colorPicker.addHueBar(binding.hueBar);
        binding.colorPicker.addSaturationBar(binding.saturationBar);
        binding.colorPicker.addValueBar(binding.valueBar);

        // 设置颜色圆环的控件
        binding.colorPicker.addRedBar(binding.redBar);
        binding.colorPicker.addGreenBar(binding.greenBar);
        binding.colorPicker.addBlueBar(binding.blueBar);
        binding.colorPicker.setOnColorChangedListener(this);
        binding.colorPicker.setOnColorSelectedListener(this);
        binding.modeGroup.setOnCheckedChangeListener(this);

        // 设置色板
        swatchAdapter = new ColorAdapter();
        // Six swatches per row.
        binding.colorList.setLayoutManager(new CustomGridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        binding.colorList.setAdapter(swatchAdapter);
        swatchAdapter.setItemClickListener(this);

        // Starting in normal mode overrides the MODE_RGB field default; the visibility set here
        // matches the color_add_showNormal case.
        currentMode = MODE_NORMAL;
        binding.rgbLayout.setVisibility(View.GONE);
        binding.hsbLayout.setVisibility(View.GONE);
        binding.normalLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListeners() {
        throttleClicksById(R.id.draw_add_color_hsv_all)
                .subscribe(this::onCancelClicked);

        throttleClicksById(R.id.draw_add_color_hsv_ok)
                .subscribe(this::onOkClicked);
    }

    /**
     * Reads the picker's current values. RGB are shown as whole numbers and hue is cast to int, so
     * 123.9 becomes 123. Saturation and value are scaled by 100 and truncated, so 0.456 shows as
     * 45. Only onColorSelected calls this, so the texts are not refreshed while the color is
     * changing or on swatch taps.
     */
    private void updateColorTexts() {
        // 更新Color RGB
        binding.rValueText.setText(String.valueOf(binding.colorPicker.getmRValue()));
        binding.gValueText.setText(String.valueOf(binding.colorPicker.getmGValue()));
        binding.bValueText.setText(String.valueOf(binding.colorPicker.getmBValue()));

        // 更新Color HSV
        binding.hValueText.setText(String.valueOf((int) binding.colorPicker.getmHValue()));
        binding.sValueText.setText(String.valueOf((int) (binding.colorPicker.getmSValue() * 100)));
        binding.vValueText.setText(String.valueOf((int) (binding.colorPicker.getmVValue() * 100)));
    }

    @Override
    public void onColorChanged(int newColor) {
        currentColor = newColor;
        binding.newColorView.setBackgroundColor(newColor);
    }

    @Override
    public void onItemClick(View swatch, int position) {
        // The swatch color at this position becomes the current color and the picker's new color.
        currentColor = swatchAdapter.getColor(position);
        binding.colorPicker.setmShowNewColor(currentColor);
        binding.newColorView.setBackgroundColor(currentColor);
    }

    @Override
    public void onItemLongClick(View rootView, int position) {

    }

    @Override
    public void onColorSelected(int newColor) {
        currentColor = newColor;
        binding.newColorView.setBackgroundColor(newColor);
        updateColorTexts();
    }

    @Override
    public void onBackPressed() {
        // The extra is put before finishWithResult, and both the cancel and OK buttons route here,
        // so every exit hands back the current color with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("current_color", currentColor);
        finishWithResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void onCancelClicked(Object o) throws Exception {
        onBackPressed();
    }

    private void onOkClicked(Object o) throws Exception {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case shows exactly one of the three layouts and hides the other two; other ids
        // leave the panels unchanged.
        switch (checkedId) {
            case R.id.color_add_showNormal:
                currentMode = MODE_NORMAL;
                binding.rgbLayout.setVisibility(View.GONE);
                binding.hsbLayout.setVisibility(View.GONE);
                binding.normalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.color_add_showRGB:
                currentMode = MODE_RGB;
                binding.rgbLayout.setVisibility(View.VISIBLE);
                binding.hsbLayout.setVisibility(View.GONE);
                binding.normalLayout.setVisibility(View.GONE);
                break;
            case R.id.color_add_showHSB:
                currentMode = MODE_HSB;
                binding.rgbLayout.setVisibility(View.GONE);
                binding.hsbLayout.setVisibility(View.VISIBLE);
                binding.normalLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // On first creation the color comes from the "currentDrawColor" extra, or black if it is
        // absent. Later, savedInstanceState must be non-null and "oldColors" is read.
        if (firstCreate) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                oldColor = bundle.getInt("currentDrawColor", Color.BLACK);
            }
        } else {
            oldColor = savedInstanceState.getInt("oldColors", Color.BLACK);
        }

        binding.oldColorView.setBackgroundColor(oldColor);
        binding.newColorView.setBackgroundColor(oldColor);
        binding.colorPicker.setmShowNewColor(oldColor);
        // currentColor is not saved, so after recreation it restarts from oldColor and a pick that
        // was not returned is lost.
        currentColor = oldColor;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("oldColors", oldColor);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
