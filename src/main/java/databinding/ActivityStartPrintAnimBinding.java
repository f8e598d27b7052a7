/*
 * Inflates or wraps activity_start_print_anim and holds five views: a HourglassView, a status
 * TextView, and three views typed only as View. Both inflate overloads end in bind, so every
 * instance carries the same fixed references, and callers switch between these views through them.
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
import com.yzy.library.HourglassView;

/** View binding of layout activity_start_print_anim. */
public final class ActivityStartPrintAnimBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final HourglassView hourglassView;

    @NonNull
    public final View finishIcon;

    @NonNull
    public final View transferLayout;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final View transferAnimView;

    private ActivityStartPrintAnimBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The layout must place a HourglassView at hourglassView, or this assignment throws
        // ClassCastException.
        this.hourglassView = rootView.findViewById(R.id.hourglassView);
        this.finishIcon = rootView.findViewById(R.id.finishIcon);
        this.transferLayout = rootView.findViewById(R.id.transferLayout);
        // The binding sets no text; statusText is updated by the host.
        this.statusText = rootView.findViewById(R.id.statusText);
        this.transferAnimView = rootView.findViewById(R.id.transferAnimView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStartPrintAnimBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStartPrintAnimBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view the layout root; parent only supplies LayoutParams.
        View root = inflater.inflate(R.layout.activity_start_print_anim, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Public so an existing activity_start_print_anim tree can be wrapped without inflating again.
     */
    @NonNull
    public static ActivityStartPrintAnimBinding bind(@NonNull View rootView) {
        return new ActivityStartPrintAnimBinding(rootView);
    }
}
