/*
 * Holds the views of layout activity_editable_schedule_table, looked up once by id when the
 * binding is built, in the same way as the other bindings. It exposes the tab indicator, the
 * schedule list, the editable table grid, the row and column steppers, the frame selector, the two
 * content areas and the action buttons. Callers use the fields directly; getRoot returns the
 * inflated root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.templatefac.EditableScheduleTableView;
import com.pritarel.alphaeggprinter.widget.templatefac.NumberStepperView;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** View binding of layout activity_editable_schedule_table. */
public final class ActivityEditableScheduleTableBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final RecyclerView scheduleRecyclerView;

    @NonNull
    public final EditableScheduleTableView scheduleTableView;

    /**
     * A NumberStepperView; its changes come through its own OnNumChangeListener.
     */
    @NonNull
    public final NumberStepperView rowNumberView;

    /**
     * The column-count stepper, of the same type as the row stepper.
     */
    @NonNull
    public final NumberStepperView columnNumberView;

    @NonNull
    public final ImageView frameSelectButton;

    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View contentLayout;

    @NonNull
    public final View customScheduleLayout;

    @NonNull
    public final View backButton;

    @NonNull
    public final View previewButton;

    @NonNull
    public final View manageButton;

    @NonNull
    public final View addScheduleButton;

    /**
     * All lookups happen in the constructor, so the fields are fixed for the holder's lifetime.
     */
    private ActivityEditableScheduleTableBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.magicIndicator = rootView.findViewById(R.id.magicIndicator);
        this.scheduleRecyclerView = rootView.findViewById(R.id.scheduleRecyclerView);
        this.scheduleTableView = rootView.findViewById(R.id.scheduleTableView);
        this.rowNumberView = rootView.findViewById(R.id.rowNumberView);
        this.columnNumberView = rootView.findViewById(R.id.columnNumberView);
        this.frameSelectButton = rootView.findViewById(R.id.frameSelectButton);
        this.contentLayout = rootView.findViewById(R.id.contentLayout);
        this.customScheduleLayout = rootView.findViewById(R.id.customScheduleLayout);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.previewButton = rootView.findViewById(R.id.previewButton);
        this.manageButton = rootView.findViewById(R.id.manageButton);
        this.addScheduleButton = rootView.findViewById(R.id.addScheduleButton);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEditableScheduleTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEditableScheduleTableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, then added by hand when attachToParent is true and a parent exists.
        View root = inflater.inflate(R.layout.activity_editable_schedule_table, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEditableScheduleTableBinding bind(@NonNull View rootView) {
        // Builds a new holder and repeats every lookup on each call.
        return new ActivityEditableScheduleTableBinding(rootView);
    }
}
