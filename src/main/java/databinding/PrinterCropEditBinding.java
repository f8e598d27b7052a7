/*
 * Wraps the printer_crop_edit layout: a DrawPadView, seek bars for eraser size and threshold,
 * adjust, bottom and eraser bars, and top back and done controls. Ids mix the printer_crop_edit_
 * and pt_cam_crop_ prefixes, and the field names drop both. The constructor is private and there
 * is no bind, so only inflate creates instances.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_crop_edit. */
public final class PrinterCropEditBinding implements BindingHolder {

    private final View rootView;
    public final DrawPadView drawView;
    public final SeekBar eraserSizeSeekBar;
    public final SeekBar thresholdSeekBar;
    public final View adjustLayout;
    public final View bottomBar;
    public final View eraserBar;
    public final View topBack;
    public final View topDone;

    /**
     * For example eraserSizeSeekBar comes from pt_cam_crop_bottom_eraser_size_sb, while
     * thresholdSeekBar comes from printer_crop_edit_threshold_sb.
     */
    private PrinterCropEditBinding(View rootView) {
        this.rootView = rootView;
        this.drawView = rootView.findViewById(R.id.printer_crop_edit_draw);
        this.eraserSizeSeekBar = rootView.findViewById(R.id.pt_cam_crop_bottom_eraser_size_sb);
        this.thresholdSeekBar = rootView.findViewById(R.id.printer_crop_edit_threshold_sb);
        this.adjustLayout = rootView.findViewById(R.id.printer_crop_edit_adjust);
        this.bottomBar = rootView.findViewById(R.id.printer_crop_edit_bottom);
        this.eraserBar = rootView.findViewById(R.id.printer_crop_edit_eraser_bar);
        this.topBack = rootView.findViewById(R.id.pt_cam_crop_edit_top_back);
        this.topDone = rootView.findViewById(R.id.pt_cam_crop_edit_top_done);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterCropEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterCropEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed for layout params; attachToRoot stays false.
        View root = inflater.inflate(R.layout.printer_crop_edit, parent, false);
        // Callers passing true must also pass a non-null parent, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterCropEditBinding(root);
    }
}
