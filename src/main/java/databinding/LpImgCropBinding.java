/*
 * Wraps the image-crop layout and exposes its crop view, an adjusted-image view and a radio group
 * named rgSharpe. The constructor is private and there is no bind, so only inflate can create an
 * instance, and every instance owns a tree it inflated itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.printeredit.LPCropView;

/** View binding of layout lp_img_crop. */
public final class LpImgCropBinding implements BindingHolder {
    private final View rootView;
    public final LPCropView cropView;
    public final ImageView adjustImageView;
    public final RadioGroup rgSharpe;

    /**
     * Three lookups, each resolved once; a field is null if lp_img_crop has no view with that id.
     */
    private LpImgCropBinding(View rootView) {
        this.rootView = rootView;
        this.cropView = rootView.findViewById(R.id.crop_view);
        this.adjustImageView = rootView.findViewById(R.id.adjust_image_view);
        this.rgSharpe = rootView.findViewById(R.id.rg_sharpe);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LpImgCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LpImgCropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout params only; attaching is the separate step
        // below.
        View root = inflater.inflate(R.layout.lp_img_crop, parent, false);
        // A true flag is ignored when the parent is null.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new LpImgCropBinding(root);
    }
}
