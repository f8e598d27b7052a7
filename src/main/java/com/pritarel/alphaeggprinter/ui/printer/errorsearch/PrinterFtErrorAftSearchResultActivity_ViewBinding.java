/*
 * Binds views of the search-result activity under a root view and routes clicks on the save, back
 * and print images to the activity's onViewClick. The save image also goes into a typed field,
 * next to the radio group and the AgentWebView. The three clickable views stay in this object only
 * so unbind can detach their listeners after it clears the activity's fields.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.just.agentweb.AgentWebView;
import com.pritarel.alphaeggprinter.R;

public class PrinterFtErrorAftSearchResultActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the views; unbind nulls it, and a null here marks the binding as
   * already released.
   */
  private PrinterFtErrorAftSearchResultActivity target;

  /**
   * Held only so unbind can remove the listener, whose anonymous class keeps the activity
   * reachable.
   */
  private View saveImgView;

  private View backImgView;

  private View printImgView;

  @UiThread
  public PrinterFtErrorAftSearchResultActivity_ViewBinding(
      PrinterFtErrorAftSearchResultActivity target) {
    // Looks views up from the window's decor view, so the activity's content must be set first or
    // every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterFtErrorAftSearchResultActivity_ViewBinding(
      final PrinterFtErrorAftSearchResultActivity target, View source) {
    this.target = target;

    View view;
    // The one lookup serves both the saveResultImg field and the click handler; castView fails if
    // the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_save_img, "field 'saveResultImg' and method 'onViewClick'");
    target.saveResultImg = Utils.castView(view, R.id.printer_error_edit_yd_save_img, "field 'saveResultImg'", ImageView.class);
    saveImgView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards the view to
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.bottomRgs = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_yd_rgs, "field 'bottomRgs'", RadioGroup.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_aft_web_view, "field 'webView'", AgentWebView.class);
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_back_img, "method 'onViewClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_print_img, "method 'onViewClick'");
    printImgView = view;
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
    PrinterFtErrorAftSearchResultActivity target = this.target;
    // A second unbind fails here instead of silently nulling fields already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveResultImg = null;
    target.bottomRgs = null;
    target.webView = null;

    // Detaching listeners before dropping the references lets the views stop pointing back at the
    // activity.
    saveImgView.setOnClickListener(null);
    saveImgView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
    printImgView.setOnClickListener(null);
    printImgView = null;
  }
}
