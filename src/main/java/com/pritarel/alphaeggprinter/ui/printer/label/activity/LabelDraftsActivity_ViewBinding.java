/*
 * Binds the drafts activity's single SwipeRecyclerView into rvLabelDraft and clears that field on
 * unbind.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritarel.alphaeggprinter.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class LabelDraftsActivity_ViewBinding implements Unbinder {
  private LabelDraftsActivity target;

  @UiThread
  public LabelDraftsActivity_ViewBinding(LabelDraftsActivity target) {
    // Requires the content view to be set first, since the search starts at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LabelDraftsActivity_ViewBinding(LabelDraftsActivity target, View source) {
    this.target = target;
    // Throws IllegalStateException if the id is absent or not a SwipeRecyclerView.
    target.rvLabelDraft = Utils.findRequiredViewAsType(source, R.id.rv_label_draft, "field\u0020'rvLabelDraft'", SwipeRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelDraftsActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings\u0020already\u0020cleared.");
    this.target = null;

    target.rvLabelDraft = null;
  }
}
