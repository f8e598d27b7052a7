/*
 * Inflates activity_my_draw_works and binds its RecyclerView and the view under empty_view in one
 * constructor pass. Only inflate creates instances, and the fields stay fixed afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_my_draw_works. */
public final class ActivityMyDrawWorksBinding implements BindingHolder {
    private final View rootView;
    public final RecyclerView recyclerView;
    public final View emptyView;

    private ActivityMyDrawWorksBinding(View rootView) {
        this.rootView = rootView;
        // A view of another class under recycler_view throws ClassCastException at this
        // assignment.
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMyDrawWorksBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMyDrawWorksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view the layout root; attaching happens only below, and only
        // with a non-null parent.
        View root = inflater.inflate(R.layout.activity_my_draw_works, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityMyDrawWorksBinding(root);
    }
}
