/*
 * Wraps the material_fragment layout, which holds two RecyclerViews, classifyRecycler and
 * iconsRecycler. Every instance is created by the private constructor through bind, whether the
 * tree was just inflated by inflate or supplied by the caller, and the binding keeps no state
 * beyond these references.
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

/** View binding of layout material_fragment. */
public final class MaterialFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView classifyRecycler;

    @NonNull
    public final RecyclerView iconsRecycler;

    /**
     * Both lists are found once from rootView. The binding sets no adapters or layout managers on
     * them, so whoever uses it must do that.
     */
    private MaterialFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.classifyRecycler = rootView.findViewById(R.id.classifyRecycler);
        this.iconsRecycler = rootView.findViewById(R.id.iconsRecycler);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaterialFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets matching layout params; attaching is decided
        // below.
        View root = inflater.inflate(R.layout.material_fragment, parent, false);
        // With attachToParent true but no parent, the root is returned detached.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialFragmentBinding bind(@NonNull View rootView) {
        return new MaterialFragmentBinding(rootView);
    }
}
