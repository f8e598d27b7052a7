/*
 * Inflates the camera_activity layout and holds its camera texture view, focus animation view and
 * light switch image. There is no public bind, so an instance can only be made by inflating a new
 * tree through inflate, which then runs the constructor once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.pritarel.alphaeggprinter.widget.cameranew.AnimationImageView;
import com.pritarel.alphaeggprinter.widget.cameranew.CameraTextureView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout camera_activity. */
public final class CameraActivityBinding implements BindingHolder {

    private final View rootView;
    public final CameraTextureView textureView;
    public final AnimationImageView focusView;
    public final ImageView ivLightSwitch;

    /**
     * Each field is the view with the matching id under rootView. The texture and focus fields
     * have the project's own widget types, so those ids must point to views of those classes or
     * the assignment throws ClassCastException.
     */
    private CameraActivityBinding(View rootView) {
        this.rootView = rootView;
        this.textureView = rootView.findViewById(R.id.camera_texture_view);
        this.focusView = rootView.findViewById(R.id.camera_focus_view);
        this.ivLightSwitch = rootView.findViewById(R.id.iv_light_switch);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CameraActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CameraActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's own root, and the constructor
        // then searches that root.
        View root = inflater.inflate(R.layout.camera_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CameraActivityBinding(root);
    }
}
