/*
 * Inflates or wraps activity_main and exposes its tab bar as a nested MainTabBarBinding rather
 * than a raw view. Callers reach the tab bar's children through tabBar. The nested binding is
 * built in this constructor from the same view tree, so the two share a lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_main. */
public final class ActivityMainBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final MainTabBarBinding tabBar;

    private ActivityMainBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The lookup result goes straight into MainTabBarBinding.bind, so activity_main must
        // contain the tabBar id. MainTabBarBinding decides what happens with a missing view.
        this.tabBar = MainTabBarBinding.bind(rootView.findViewById(R.id.tabBar));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding manually keeps root as the layout root whether or not
        // the caller attaches it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        return new ActivityMainBinding(rootView);
    }
}
