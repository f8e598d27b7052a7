/*
 * Inflates activity_lp_select_music and keeps its SuperRecyclerView and the view under empty_view
 * as final fields. Instances come only from inflate, and getRoot hands the inflated tree to the
 * host.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

/** View binding of layout activity_lp_select_music. */
public final class ActivityLpSelectMusicBinding implements BindingHolder {
    private final View rootView;
    /**
     * Typed as the library's SuperRecyclerView, so the layout must use that class at
     * recycler_view, or the assignment throws ClassCastException.
     */
    public final SuperRecyclerView recyclerView;
    public final View emptyView;

    private ActivityLpSelectMusicBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLpSelectMusicBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLpSelectMusicBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lp_select_music, parent, false);
        // Both conditions must hold, so a null parent with the flag set returns an unattached
        // view.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityLpSelectMusicBinding(root);
    }
}
