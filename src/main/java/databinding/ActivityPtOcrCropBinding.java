/*
 * Inflates activity_pt_ocr_crop and binds its single CropImageView. Instances come only from
 * inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_pt_ocr_crop. */
public final class ActivityPtOcrCropBinding implements BindingHolder {

    private final View rootView;
    public final CropImageView cropImageView;

    private ActivityPtOcrCropBinding(View rootView) {
        this.rootView = rootView;
        // A view of another class under pt_ocr_crop_image throws ClassCastException at this
        // assignment.
        this.cropImageView = rootView.findViewById(R.id.pt_ocr_crop_image);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPtOcrCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPtOcrCropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pt_ocr_crop, parent, false);
        // Only the flag is checked, so attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityPtOcrCropBinding(root);
    }
}
