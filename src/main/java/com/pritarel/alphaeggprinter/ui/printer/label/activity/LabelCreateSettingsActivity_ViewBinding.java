/*
 * Looks up fourteen required views under a root view and assigns each to a typed field of the
 * label-creation settings activity. No click listeners are attached, so the binding holds only the
 * activity reference. unbind nulls all fourteen fields and the reference, and may run only once
 * per binding.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.alphaeggprinter.R;

public class LabelCreateSettingsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and a null here means the binding was already
   * released.
   */
  private LabelCreateSettingsActivity target;

  @UiThread
  public LabelCreateSettingsActivity_ViewBinding(LabelCreateSettingsActivity target) {
    // The window's decor view is the search root, so the layout must be set before this
    // constructor runs or lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LabelCreateSettingsActivity_ViewBinding(LabelCreateSettingsActivity target, View source) {
    this.target = target;
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_label_create_settings_back, "field\u0020'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_label_create_settings_title, "field\u0020'tvTitle'", TextView.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_label_create_settings_device, "field\u0020'tvDevice'", TextView.class);
    // Needs an androidx CardView at this id; a plain layout there fails the type check.
    target.cvDevice = Utils.findRequiredViewAsType(source, R.id.cv_label_create_settings_device, "field\u0020'cvDevice'", CardView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_label_create_settings_name, "field\u0020'etName'", EditText.class);
    target.etWidth = Utils.findRequiredViewAsType(source, R.id.et_label_create_settings_width, "field\u0020'etWidth'", EditText.class);
    // The height row and its EditText are bound separately, so the activity can act on the row
    // independently of the text.
    target.rlLabelHeight = Utils.findRequiredViewAsType(source, R.id.rl_label_create_settings_height, "field\u0020'rlLabelHeight'", RelativeLayout.class);
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_label_create_settings_height, "field\u0020'etHeight'", EditText.class);
    target.rlPaperType = Utils.findRequiredViewAsType(source, R.id.rl_label_create_settings_paper_type, "field\u0020'rlPaperType'", RelativeLayout.class);
    // Radio groups are bound as containers only; which button is checked is read by the activity,
    // not here.
    target.rgPaperType = Utils.findRequiredViewAsType(source, R.id.rg_label_create_settings_paper_type, "field\u0020'rgPaperType'", RadioGroup.class);
    target.rlGapInterval = Utils.findRequiredViewAsType(source, R.id.rl_label_create_settings_gap, "field\u0020'rlGapInterval'", RelativeLayout.class);
    target.rgGapInterval = Utils.findRequiredViewAsType(source, R.id.rg_label_create_settings_gap, "field\u0020'rgGapInterval'", RadioGroup.class);
    target.rgRotate = Utils.findRequiredViewAsType(source, R.id.rg_label_create_settings_rotate, "field\u0020'rgRotate'", RadioGroup.class);
    target.tvCreateSettings = Utils.findRequiredViewAsType(source, R.id.tv_label_create_settings, "field\u0020'tvCreateSettings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelCreateSettingsActivity target = this.target;
    // A repeated unbind throws rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings\u0020already\u0020cleared.");
    this.target = null;

    // Nulling every field lets the views be collected even while the activity object lives on.
    target.ivBack = null;
    target.tvTitle = null;
    target.tvDevice = null;
    target.cvDevice = null;
    target.etName = null;
    target.etWidth = null;
    target.rlLabelHeight = null;
    target.etHeight = null;
    target.rlPaperType = null;
    target.rgPaperType = null;
    target.rlGapInterval = null;
    target.rgGapInterval = null;
    target.rgRotate = null;
    target.tvCreateSettings = null;
  }
}
