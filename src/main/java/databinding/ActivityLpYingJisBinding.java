/*
 * Inflates activity_lp_ying_jis and resolves a RecyclerView plus the views under empty_view and
 * edit_bar in one constructor pass. Instances come only from inflate, and the fields are final, so
 * every caller works with the same references for the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_lp_ying_jis. */
public final class ActivityLpYingJisBinding implements BindingHolder {
    private final View rootView;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View editBar;

    private ActivityLpYingJisBinding(View rootView) {
        this.rootView = rootView;
        // Generic findViewById casts here, so a non-RecyclerView under recycler_view throws
        // ClassCastException.
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.editBar = rootView.findViewById(R.id.edit_bar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLpYingJisBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLpYingJisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The false flag keeps the returned view the layout root; the parent only supplies
        // LayoutParams.
        View root = inflater.inflate(R.layout.activity_lp_ying_jis, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityLpYingJisBinding(root);
    }
}
