/*
 * Inflates or wraps the blank_text_fragment layout without exposing any child views; only the root
 * is kept. It follows the same inflate-then-bind route as the other bindings, so callers can
 * handle it uniformly through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout blank_text_fragment. */
public final class BlankTextFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    /**
     * No lookups are made here, so binding any view succeeds and simply stores it as the root.
     */
    private BlankTextFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;

    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BlankTextFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BlankTextFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the layout's root itself. Parent only provides
        // layout params.
        View root = inflater.inflate(R.layout.blank_text_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BlankTextFragmentBinding bind(@NonNull View rootView) {
        return new BlankTextFragmentBinding(rootView);
    }
}
