/*
 * Inflates or wraps activity_manual and holds a close button and a PDFView found under the banner
 * id. Both inflate overloads end in the public bind, so a host that already has the view tree can
 * wrap it without inflating again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.github.barteksc.pdfviewer.PDFView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_manual. */
public final class ActivityManualBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View closeButton;

    /**
     * The view under banner is typed as PDFView, so the layout must place that class at this id,
     * or the assignment throws ClassCastException.
     */
    @NonNull
    public final PDFView banner;

    private ActivityManualBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.closeButton = rootView.findViewById(R.id.closeButton);
        this.banner = rootView.findViewById(R.id.banner);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityManualBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityManualBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies LayoutParams only; false keeps the returned view the layout root.
        View root = inflater.inflate(R.layout.activity_manual, parent, false);
        // Both checks must pass, so a null parent never reaches addView.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityManualBinding bind(@NonNull View rootView) {
        return new ActivityManualBinding(rootView);
    }
}
