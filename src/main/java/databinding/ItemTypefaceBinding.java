/*
 * Wraps the item_typeface layout and keeps one reference, the plain View markView found by id
 * mark_view. inflate builds and optionally attaches the tree before calling bind; bind creates the
 * instance and the constructor resolves markView once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout item_typeface. */
public final class ItemTypefaceBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View markView;

    private ItemTypefaceBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // Typed as View, so only View methods are available without a cast, whatever widget the
        // layout uses.
        this.markView = rootView.findViewById(R.id.mark_view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTypefaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTypefaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_typeface, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTypefaceBinding bind(@NonNull View rootView) {
        return new ItemTypefaceBinding(rootView);
    }
}
