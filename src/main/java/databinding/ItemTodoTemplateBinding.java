/*
 * Wraps the item_todo_template layout; its one bound child is the RatioImageView ivImage. The
 * inflate overloads build the view tree and hand the root to bind, which also works on a root
 * created elsewhere. The constructor fetches ivImage once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.templatefac.RatioImageView;

/** View binding of layout item_todo_template. */
public final class ItemTodoTemplateBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RatioImageView ivImage;

    private ItemTodoTemplateBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ivImage = rootView.findViewById(R.id.ivImage);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTodoTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTodoTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so LayoutInflater can build layout params for the root.
        // attachToRoot is false, so the explicit addView below is the only place the root is
        // attached.
        View root = inflater.inflate(R.layout.item_todo_template, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTodoTemplateBinding bind(@NonNull View rootView) {
        return new ItemTodoTemplateBinding(rootView);
    }
}
