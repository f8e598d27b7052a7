/*
 * Inflates or wraps activity_schedule_table and resolves eight views. They are a MagicIndicator, a
 * RecyclerView, a custom action layout, four buttons typed as plain View, and a LinearLayout.
 * Every entry point goes through bind into the private constructor, so instances are always fully
 * populated and their references never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** View binding of layout activity_schedule_table. */
public final class ActivityScheduleTableBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    /**
     * Typed as the library's MagicIndicator, so the layout must use that class at stageIndicator.
     */
    @NonNull
    public final MagicIndicator stageIndicator;

    @NonNull
    public final RecyclerView contentRecycler;

    /**
     * Held as a plain View; showing or hiding it needs only View methods.
     */
    @NonNull
    public final View customActionLayout;

    @NonNull
    public final View backButton;

    @NonNull
    public final View previewButton;

    @NonNull
    public final View manageButton;

    @NonNull
    public final View addButton;

    /**
     * Typed as LinearLayout, so its orientation and child-management methods are available without
     * a cast.
     */
    @NonNull
    public final LinearLayout scheduleTable;

    private ActivityScheduleTableBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.stageIndicator = rootView.findViewById(R.id.stageIndicator);
        this.contentRecycler = rootView.findViewById(R.id.contentRecycler);
        this.customActionLayout = rootView.findViewById(R.id.customActionLayout);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.previewButton = rootView.findViewById(R.id.previewButton);
        this.manageButton = rootView.findViewById(R.id.manageButton);
        this.addButton = rootView.findViewById(R.id.addButton);
        this.scheduleTable = rootView.findViewById(R.id.scheduleTable);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityScheduleTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityScheduleTableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With true the inflater would return parent rather than the layout root, which bind
        // needs.
        View root = inflater.inflate(R.layout.activity_schedule_table, parent, false);
        // A null parent with the flag set returns an unattached view rather than throwing.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Public so a host holding an existing activity_schedule_table tree can wrap it without
     * inflating.
     */
    @NonNull
    public static ActivityScheduleTableBinding bind(@NonNull View rootView) {
        return new ActivityScheduleTableBinding(rootView);
    }
}
