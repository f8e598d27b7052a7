/*
 * Wraps layout search_fragment, whose only bound view is the EditText under id et_content.
 * Inflation always goes through bind, so inflating and wrapping an existing root give the same
 * kind of result.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout search_fragment. */
public final class SearchFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final EditText etContent;

    private SearchFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // TextStyleFragmentBinding also looks up et_content in its own layout. Each binding
        // searches only its own root, so each finds the view under that root.
        this.etContent = rootView.findViewById(R.id.et_content);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With a null parent, the root's layout_ attributes are not turned into layout params.
        View root = inflater.inflate(R.layout.search_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchFragmentBinding bind(@NonNull View rootView) {
        return new SearchFragmentBinding(rootView);
    }
}
