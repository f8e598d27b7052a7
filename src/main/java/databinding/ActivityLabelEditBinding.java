/*
 * Inflates or wraps activity_label_edit and resolves seven views by id in one constructor pass,
 * keeping them as final fields. Callers then reach the label canvas, the text-entry widgets and
 * the typeface list without further lookups. Every entry point funnels through bind into the
 * private constructor, so no instance exists with unresolved fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.label.LabelCanvasView;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** View binding of layout activity_label_edit. */
public final class ActivityLabelEditBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View canvasContainer;

    @NonNull
    public final LabelCanvasView labelCanvas;

    @NonNull
    public final MagicIndicator tabIndicator;

    @NonNull
    public final View textPanel;

    @NonNull
    public final EditText etLabelText;

    @NonNull
    public final RecyclerView rvTypeface;

    private ActivityLabelEditBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.tvTitle = rootView.findViewById(R.id.tv_label_edit_title);
        // Held as a plain View, so only View methods are usable without a cast, whatever subclass
        // the layout uses.
        this.canvasContainer = rootView.findViewById(R.id.fl_label_canvas);
        // The generic findViewById casts at this assignment, so a view of another class under
        // label_canvas throws ClassCastException here.
        this.labelCanvas = rootView.findViewById(R.id.label_canvas);
        this.tabIndicator = rootView.findViewById(R.id.label_tab_indicator);
        this.textPanel = rootView.findViewById(R.id.ll_label_text);
        this.etLabelText = rootView.findViewById(R.id.et_label_text);
        this.rvTypeface = rootView.findViewById(R.id.rv_label_typeface);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLabelEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot true the inflater would return parent rather than the layout root, and
        // bind needs the root. So attachment is deferred to the addView below.
        View root = inflater.inflate(R.layout.activity_label_edit, parent, false);
        // Both conditions must hold, so a null parent with the flag set yields a detached view
        // instead of an exception.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLabelEditBinding bind(@NonNull View rootView) {
        return new ActivityLabelEditBinding(rootView);
    }
}
