/*
 * Wraps the main_tab_bar layout and exposes its single RadioGroup, tabGroup, alongside the root
 * view. Callers get an instance from inflate, which builds and optionally attaches the tree before
 * calling bind, or from bind directly on a tree that already exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout main_tab_bar. */
public final class MainTabBarBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RadioGroup tabGroup;

    /**
     * tabGroup is null if the given tree has no view with id tabGroup.
     */
    private MainTabBarBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.tabGroup = rootView.findViewById(R.id.tabGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MainTabBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainTabBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes the root's layout params but is not attached to here.
        View root = inflater.inflate(R.layout.main_tab_bar, parent, false);
        // The root is added only when the caller asks for it and a parent exists.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainTabBarBinding bind(@NonNull View rootView) {
        return new MainTabBarBinding(rootView);
    }
}
