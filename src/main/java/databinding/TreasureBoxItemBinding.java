/*
 * Wraps layout treasure_box_item and exposes its TextView under id tv_value. It follows the
 * inflate-then-bind path: the layout is inflated unattached, added to a non-null parent only on
 * request, then wrapped by bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout treasure_box_item. */
public final class TreasureBoxItemBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvValue;

    private TreasureBoxItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.tvValue = rootView.findViewById(R.id.tv_value);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TreasureBoxItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TreasureBoxItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Each call creates a new root view and a new binding. Nothing is cached or reused between
        // calls.
        View root = inflater.inflate(R.layout.treasure_box_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Suits roots inflated by other code, as it only looks up tv_value.
     */
    @NonNull
    public static TreasureBoxItemBinding bind(@NonNull View rootView) {
        return new TreasureBoxItemBinding(rootView);
    }
}
