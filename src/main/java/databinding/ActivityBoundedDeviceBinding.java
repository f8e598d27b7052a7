/*
 * Holds the views of layout activity_bounded_device: the inflate methods inflate the layout, and
 * bind looks up the device list and empty-state view once by id and stores them in final fields.
 * getRoot returns the inflated root, which a screen can pass to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_bounded_device. */
public final class ActivityBoundedDeviceBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView deviceRecycler;

    @NonNull
    public final View emptyView;

    private ActivityBoundedDeviceBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.deviceRecycler = rootView.findViewById(R.id.deviceRecycler);
        this.emptyView = rootView.findViewById(R.id.emptyView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBoundedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, LayoutInflater ignores the root element's layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBoundedDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, then added by hand, so the parent still supplies layout
        // params even when attachToParent is false.
        View root = inflater.inflate(R.layout.activity_bounded_device, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBoundedDeviceBinding bind(@NonNull View rootView) {
        // Builds a new holder on every call; nothing is cached.
        return new ActivityBoundedDeviceBinding(rootView);
    }
}
