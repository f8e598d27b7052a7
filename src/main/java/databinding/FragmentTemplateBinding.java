/*
 * Binds the fragment_template layout, which holds two recycler views, rvTemplate and
 * rvTemplateSecond. inflate creates the tree and delegates to bind, and bind can also wrap a tree
 * built by other means. Both lists are fetched once by id in the constructor, so the fields keep
 * pointing at the views present at construction.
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

/** View binding of layout fragment_template. */
public final class FragmentTemplateBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView rvTemplate;

    @NonNull
    public final RecyclerView rvTemplateSecond;

    private FragmentTemplateBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.rvTemplate = rootView.findViewById(R.id.rvTemplate);
        this.rvTemplateSecond = rootView.findViewById(R.id.rvTemplateSecond);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater discards the root element's layout_ attributes and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_template, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTemplateBinding bind(@NonNull View rootView) {
        return new FragmentTemplateBinding(rootView);
    }
}
