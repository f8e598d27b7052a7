/*
 * Binds the Yd search-result activity: the save, back and print images forward clicks to
 * onViewClick, and the save image, radio group and BridgeWebView go into the activity's fields.
 * The clickable views are kept here because unbind has to reach them to remove their listeners.
 * unbind clears the activity's fields first, then the listeners, and throws if it is called again.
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

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.pritarel.alphaeggprinter.R;

public class PrinterFtErrorYdSearchResultActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private PrinterFtErrorYdSearchResultActivity target;

  /**
   * Stored only for detaching its listener in unbind.
   */
  private View saveImgView;

  private View backImgView;

  private View printImgView;

  @UiThread
  public PrinterFtErrorYdSearchResultActivity_ViewBinding(
      PrinterFtErrorYdSearchResultActivity target) {
    // Uses the decor view as root, which needs the content view already inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterFtErrorYdSearchResultActivity_ViewBinding(
      final PrinterFtErrorYdSearchResultActivity target, View source) {
    this.target = target;

    View view;
    // Fetched once and used twice: castView fills saveResultImg and the same view gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.printer_error_edit_yd_save_img, "field 'saveResultImg' and method 'onViewClick'");
    target.saveResultImg = Utils.castView(view, R.id.printer_error_edit_yd_save_img, "field 'saveResultImg'", ImageView.class);
    saveImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.bottomRgs = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_yd_rgs, "field 'bottomRgs'", RadioGroup.class);
    // The lookup requires a BridgeWebView at this id; any other widget type throws
    // IllegalStateException.
    target.webView = Utils.findRequiredViewAsType(source, R.id.printer_error_edit_yd_web_view, "field 'webView'", BridgeWebView.class);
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
    // Debouncing suppresses repeat taps that come in too quickly, so onViewClick is not run twice
    // in a row.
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
    PrinterFtErrorYdSearchResultActivity target = this.target;
    // Thrown on a second call, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveResultImg = null;
    target.bottomRgs = null;
    target.webView = null;

    // Listeners go before the references so no handler still holds the activity.
    saveImgView.setOnClickListener(null);
    saveImgView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
    printImgView.setOnClickListener(null);
    printImgView = null;
  }
}
