/*
 * Lets the user adjust pen size and, for marker pens only, pen alpha, with a live preview, and
 * reports the values when the screen is left. Starting values come from the intent or, after
 * recreation, from saved state. For non-marker pens, alpha is forced to 255 and the alpha bar is
 * hidden. Both seek bars feed onProgressChanged, which writes into penPreview and the label, and a
 * String[] EventBus event can also set the size. onBackPressed reads the results from the preview.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PenSetBinding;

/**
 * 画笔设置
 **/
public class DrawPenSetActivity extends BaseActivity<PenSetBinding> implements SeekBar.OnSeekBarChangeListener
{
    /**
     * 修改画笔大小的动作值
     */
    public static final String ACTION_PEN_SIZE_CHANGED = "com.pritarel.alphaeggprinter.DRAW_PEN_SIZE_CHANGED";
    public static final int RESULT_PEN_ALPHA = 2002;
    public static final int RESULT_PEN_SIZE = 2003;

    /**
     * Starting values; live seek bar values are written only to penPreview, and onBackPressed
     * reads them from there.
     */
    private int penSize, penColor, penAlpha;
    private boolean penMarker;

    @Override
    public PenSetBinding createBinding() {
        return PenSetBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        binding.sizeSeekBar.setOnSeekBarChangeListener(this);
        binding.alphaSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if(isFirstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                // Defaults when an extra is missing: size 10, color 0, alpha 77 (30%), not a
                // marker; if the intent is null, the fields stay 0 and false.
                penSize = intent.getIntExtra("penSize", 10);
                penColor = intent.getIntExtra("penColor", 0);
                penAlpha = intent.getIntExtra("penAlpha", 77);
                penMarker = intent.getBooleanExtra("penType", false);
            }
        }else{
            penSize = savedInstanceState.getInt("penSize",10);
            penColor = savedInstanceState.getInt("penColor",0);
            penAlpha = savedInstanceState.getInt("penAlpha",77);
            // This key must match the one written in onSaveInstanceState, which differs from the
            // intent's "penType".
            penMarker = savedInstanceState.getBoolean("penTypeMarke",false);
        }
        // A non-marker pen is drawn fully opaque, so alpha is fixed at 255 and its bar hidden,
        // which also makes onBackPressed skip the alpha result.
        if(!penMarker){
            binding.alphaSeekBar.setVisibility(View.INVISIBLE);
            penAlpha = 255;
        }

        binding.penPreview.penColor = penColor;
        binding.penPreview.penSize = penSize;
        binding.penPreview.penAlpha = penAlpha;

        // setProgress calls onProgressChanged when the value changes and may write the alpha
        // label, so the size label is set afterwards and is the one shown.
        binding.sizeSeekBar.setProgress(penSize);
        binding.alphaSeekBar.setProgress(penAlpha);
        binding.valueText.setText(getString(R.string.draw_pen_set_size_tv) + penSize);
    }

    @Override
    public void onBackPressed() {
        // Alpha is sent only while its bar is visible and size always, both before
        // super.onBackPressed; size is cast to int, e.g. {2003, 10}.
        if(binding.alphaSeekBar.getVisibility()==View.VISIBLE)
        EventBus.getDefault().post(new int[]{RESULT_PEN_ALPHA, binding.penPreview.penAlpha});
        EventBus.getDefault().post(new int[]{RESULT_PEN_SIZE, (int) binding.penPreview.penSize});
        super.onBackPressed();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] times) {
        // Expects the action at index 0 and a decimal size at index 1; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if(ACTION_PEN_SIZE_CHANGED.equals(times[0])){
            penSize = Integer.parseInt(times[1]);
            binding.penPreview.penSize = penSize;
            binding.sizeSeekBar.setProgress(penSize);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        String s = "";
        switch (seekBar.getId()){
            case R.id.draw_pen_set_seekBar_size:
                binding.penPreview.penSize = i;
                s = getString(R.string.draw_pen_set_size_tv)+i;
                break;
            case R.id.draw_pen_set_seekBar_alpha:
                binding.penPreview.penAlpha = i;
                // Rebuilds the preview color with the new alpha over penColor's red, green and
                // blue.
                binding.penPreview.penColor = Color.argb(i,Color.red(penColor),Color.green(penColor),Color.blue(penColor));
                // Shown as a truncated percent, e.g. 128 gives 128*100/255 = 50%.
                s = getString(R.string.draw_pen_set_alpha_tv)+(i*100/255)+"%";
                break;
        }
        binding.valueText.setText(s);
        binding.penPreview.invalidate();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("penSize",penSize);
        outState.putInt("penColor",penColor);
        outState.putInt("penAlpha",penAlpha);
        outState.putBoolean("penTypeMarke",penMarker);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Back has already posted the size and alpha results. Going to the background or
        // rotating keeps this screen open, so nothing is posted or finished here.
    }
}
