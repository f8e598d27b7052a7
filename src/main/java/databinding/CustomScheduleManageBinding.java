/*
 * Inflates or wraps the custom_schedule_manage layout and keeps its one schedule list. Both
 * inflate overloads finish in bind, so a tree inflated here and one inflated elsewhere are wrapped
 * the same way.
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

/** View binding of layout custom_schedule_manage. */
public final class CustomScheduleManageBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView rvSchedule;

    /**
     * rvSchedule is found once here. Callers still need to give the RecyclerView an adapter and a
     * layout manager.
     */
    private CustomScheduleManageBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.rvSchedule = rootView.findViewById(R.id.rvSchedule);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomScheduleManageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomScheduleManageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view as the layout root, and parent only lends layout params.
        // Example: with attachToParent true and a parent, the root becomes the parent's last child
        // before it is bound.
        View root = inflater.inflate(R.layout.custom_schedule_manage, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomScheduleManageBinding bind(@NonNull View rootView) {
        return new CustomScheduleManageBinding(rootView);
    }
}
