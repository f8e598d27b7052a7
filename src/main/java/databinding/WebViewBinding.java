/*
 * Wraps layout web_view and exposes a title TextView and a ConstraintLayout under id llcontainer.
 * No web view itself is bound by this class.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout web_view. */
public final class WebViewBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleText;

    /**
     * The id and the field share the name llcontainer as written. A view of a type other than
     * ConstraintLayout under that id throws ClassCastException in the constructor.
     */
    @NonNull
    public final ConstraintLayout llcontainer;

    private WebViewBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.titleText = rootView.findViewById(R.id.titleText);
        this.llcontainer = rootView.findViewById(R.id.llcontainer);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the binding gets the layout root. A given parent supplies layout
        // params and, if asked, receives the view below.
        View root = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        return new WebViewBinding(rootView);
    }
}
