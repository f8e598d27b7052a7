/*
 * Inflates the flip_crop_image layout and keeps its single crop view, which is looked up once
 * after inflation. Instances come only from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

/** View binding of layout flip_crop_image. */
public final class FlipCropImageBinding implements BindingHolder {
    private final View rootView;
    public final CropImageView cropImageView;

    /**
     * The lookup assigns into the project's CropImageView type, so flip_crop_image_view must name
     * a view of that class or a ClassCastException is thrown.
     */
    private FlipCropImageBinding(View rootView) {
        this.rootView = rootView;
        this.cropImageView = rootView.findViewById(R.id.flip_crop_image_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FlipCropImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlipCropImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // False makes the call return the layout root. The root is attached only when requested
        // and parent is non-null.
        View root = inflater.inflate(R.layout.flip_crop_image, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new FlipCropImageBinding(root);
    }
}
