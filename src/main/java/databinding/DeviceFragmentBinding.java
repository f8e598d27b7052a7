/*
 * Inflates the device_fragment layout and keeps one status image from it. Instances come only from
 * inflate, which builds a new tree and optionally attaches it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout device_fragment. */
public final class DeviceFragmentBinding implements BindingHolder {
    private final View rootView;
    public final ImageView ivMainDevicePtState;

    /**
     * The image is looked up once by iv_main_device_pt_state. Later changes to it act on this same
     * view in the tree.
     */
    private DeviceFragmentBinding(View rootView) {
        this.rootView = rootView;
        this.ivMainDevicePtState = rootView.findViewById(R.id.iv_main_device_pt_state);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DeviceFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeviceFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root. The root is added to parent only when
        // attachToParent is true and parent exists.
        View root = inflater.inflate(R.layout.device_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new DeviceFragmentBinding(root);
    }
}
