/*
 * Wraps one instance of layout schedule_table_item and holds its container view, name TextView and
 * divider view. Each inflate call yields a fresh root and binding, and bind wraps an existing root
 * without inflating it.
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

/** View binding of layout schedule_table_item. */
public final class ScheduleTableItemBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View itemContainer;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final View divider;

    /**
     * The three ids are looked up once here. Later changes to the tree, such as replacing a child,
     * are not reflected in these final fields.
     */
    private ScheduleTableItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.itemContainer = rootView.findViewById(R.id.itemContainer);
        this.nameText = rootView.findViewById(R.id.nameText);
        this.divider = rootView.findViewById(R.id.divider);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleTableItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScheduleTableItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned root is the item itself rather than the
        // parent.
        View root = inflater.inflate(R.layout.schedule_table_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleTableItemBinding bind(@NonNull View rootView) {
        return new ScheduleTableItemBinding(rootView);
    }
}
