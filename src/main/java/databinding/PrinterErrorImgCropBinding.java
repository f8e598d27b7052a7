/*
 * Wraps the printer_error_img_crop layout and exposes its single CropImageView. The constructor is
 * private and there is no bind, so inflate is the only way to create an instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_error_img_crop. */
public final class PrinterErrorImgCropBinding implements BindingHolder {

    private final View rootView;
    public final CropImageView cropImageView;

    /**
     * cropImageView is looked up by printer_error_crop_image and is null if that id is absent.
     */
    private PrinterErrorImgCropBinding(View rootView) {
        this.rootView = rootView;
        this.cropImageView = rootView.findViewById(R.id.printer_error_crop_image);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterErrorImgCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterErrorImgCropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params; attaching happens below.
        View root = inflater.inflate(R.layout.printer_error_img_crop, parent, false);
        // A true flag requires a non-null parent, because addView is called without checking it.
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterErrorImgCropBinding(root);
    }
}
