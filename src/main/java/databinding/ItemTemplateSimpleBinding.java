/*
 * Wraps the item_template_simple layout with one typed field, the ImageView ivImage. Both inflate
 * forms route through bind, the single point where instances are made, and the constructor looks
 * ivImage up once.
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

/** View binding of layout item_template_simple. */
public final class ItemTemplateSimpleBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivImage;

    private ItemTemplateSimpleBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ivImage = rootView.findViewById(R.id.ivImage);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTemplateSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with parent null and attachToParent false, so the root is returned detached
        // and without parent-derived layout params; attaching it stays with the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTemplateSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_template_simple, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTemplateSimpleBinding bind(@NonNull View rootView) {
        return new ItemTemplateSimpleBinding(rootView);
    }
}
