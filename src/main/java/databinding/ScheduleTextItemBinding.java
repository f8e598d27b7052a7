/*
 * Wraps layout schedule_text_item and its single TextView, found under id textView. The
 * one-argument inflate passes a null parent and false. The three-argument one inflates without
 * attaching, adds the root to the parent only when asked and when a parent exists, then hands it
 * to bind.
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

/** View binding of layout schedule_text_item. */
public final class ScheduleTextItemBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView textView;

    private ScheduleTextItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.textView = rootView.findViewById(R.id.textView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleTextItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScheduleTextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.schedule_text_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Assumes rootView is this layout's root or contains id textView. Nothing is inflated here.
     */
    @NonNull
    public static ScheduleTextItemBinding bind(@NonNull View rootView) {
        return new ScheduleTextItemBinding(rootView);
    }
}
