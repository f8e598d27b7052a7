/*
 * Gives typed access to the fragment_about layout: an icon, a version text, a view called
 * chinaOnlyView and a camera-mode radio group. Either inflate call funnels into bind, which is
 * also the entry point for a view tree inflated elsewhere. The constructor resolves all four
 * children once by id and never re-queries them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout fragment_about. */
public final class FragmentAboutBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvVersion;

    @NonNull
    public final View chinaOnlyView;

    @NonNull
    public final RadioGroup rgCameraMode;

    private FragmentAboutBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ivIcon = rootView.findViewById(R.id.ivIcon);
        this.tvVersion = rootView.findViewById(R.id.tvVersion);
        this.chinaOnlyView = rootView.findViewById(R.id.chinaOnlyView);
        this.rgCameraMode = rootView.findViewById(R.id.rgCameraMode);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent with attachToRoot false lets the root's layout attributes be applied against
     * the parent's params, while the add is left to the explicit addView, so the root is never
     * added twice.
     */
    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAboutBinding bind(@NonNull View rootView) {
        return new FragmentAboutBinding(rootView);
    }
}
