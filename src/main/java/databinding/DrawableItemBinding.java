/*
 * Inflates or wraps the drawable_item layout, which holds an image and a separate selection frame
 * view. The selection frame is typed View, so only generic view operations apply to it without
 * casting. Instances come from bind, so an item view that is already inflated can be wrapped
 * without inflating again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout drawable_item. */
public final class DrawableItemBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View selectionFrame;

    @NonNull
    public final ImageView imageView;

    /**
     * Both lookups run once per binding, so wrapping the same item view again with bind repeats
     * them and returns a new object.
     */
    private DrawableItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.selectionFrame = rootView.findViewById(R.id.selectionFrame);
        this.imageView = rootView.findViewById(R.id.imageView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawableItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawableItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps root as the item's own root. Passing a parent gives the root that parent's
        // layout params, which list items need in order to size correctly.
        View root = inflater.inflate(R.layout.drawable_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawableItemBinding bind(@NonNull View rootView) {
        return new DrawableItemBinding(rootView);
    }
}
