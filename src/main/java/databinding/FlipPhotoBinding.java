/*
 * Wraps the flip_photo layout, holding its title bar, photo view and flip control as typed fields.
 * inflate builds the tree and attaches it only when asked and a parent exists; the private
 * constructor then resolves each field once by id. Nothing else creates instances.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.flipphoto.FlipPhotoView;

/** View binding of layout flip_photo. */
public final class FlipPhotoBinding implements BindingHolder {
    private final View rootView;
    public final TitleBar titleBar;
    public final FlipPhotoView photoView;
    public final View flipButton;

    private FlipPhotoBinding(View rootView) {
        this.rootView = rootView;
        this.titleBar = rootView.findViewById(R.id.titleBar);
        // Looked up by the id crop_photo_view, which does not match the field name; flipButton
        // below likewise uses crop_flip_image.
        this.photoView = rootView.findViewById(R.id.crop_photo_view);
        this.flipButton = rootView.findViewById(R.id.crop_flip_image);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FlipPhotoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlipPhotoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.flip_photo, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new FlipPhotoBinding(root);
    }
}
