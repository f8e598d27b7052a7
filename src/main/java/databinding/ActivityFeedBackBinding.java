/*
 * Inflates or wraps the activity_feed_back layout and keeps a typed reference to its feedback text
 * field. Both inflate overloads and bind end in the private constructor, which looks the field up
 * once, so every instance is complete when returned and its references never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_feed_back. */
public final class ActivityFeedBackBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final EditText feedbackInput;

    private ActivityFeedBackBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout lacks this id, and the NonNull annotation is
        // not checked at runtime.
        this.feedbackInput = rootView.findViewById(R.id.feedbackInput);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedBackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFeedBackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build LayoutParams from the root's layout attributes.
        // Passing false keeps the returned view the layout root instead of parent.
        View root = inflater.inflate(R.layout.activity_feed_back, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFeedBackBinding bind(@NonNull View rootView) {
        return new ActivityFeedBackBinding(rootView);
    }
}
