/*
 * Binds the OCR-result activity's EditText and TextSeekBar into its fields and wires three bottom
 * views to its onViewClick. The bottom views are bound for clicks only, so the activity never
 * receives them and this object keeps them for unbind. Construction must finish before unbind,
 * which nulls the activity's two fields, removes the three listeners and may run once.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.widget.TextSeekBar;

public class PrinterFtErrorYdGeOcrResultActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null as its already-released check.
   */
  private PrinterFtErrorYdGeOcrResultActivity target;

  private View bottomRgs1View;

  private View bottomRgs2View;

  private View bottomRgs3View;

  @UiThread
  public PrinterFtErrorYdGeOcrResultActivity_ViewBinding(
      PrinterFtErrorYdGeOcrResultActivity target) {
    // The decor view is the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterFtErrorYdGeOcrResultActivity_ViewBinding(
      final PrinterFtErrorYdGeOcrResultActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming 'editText' if the layout lacks this id or holds another
    // type.
    target.editText = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_yd_geocr_et, "field 'editText'", EditText.class);
    target.txtSizeSb = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_yd_geocr_sb, "field 'txtSizeSb'", TextSeekBar.class);
    // Bound by method only, so its widget type is never checked and any View works.
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_geocr_bottom_rgs1, "method 'onViewClick'");
    bottomRgs1View = view;
    // Repeat taps arriving too quickly are dropped before onViewClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_geocr_bottom_rgs2, "method 'onViewClick'");
    bottomRgs2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_geocr_bottom_rgs3, "method 'onViewClick'");
    bottomRgs3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterFtErrorYdGeOcrResultActivity target = this.target;
    // Guards against a double unbind, which would otherwise pass unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.txtSizeSb = null;

    // Removing each listener frees its reference to the activity before the view reference is
    // dropped.
    bottomRgs1View.setOnClickListener(null);
    bottomRgs1View = null;
    bottomRgs2View.setOnClickListener(null);
    bottomRgs2View = null;
    bottomRgs3View.setOnClickListener(null);
    bottomRgs3View = null;
  }
}
