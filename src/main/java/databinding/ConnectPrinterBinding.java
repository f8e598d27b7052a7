/*
 * Inflates or wraps the connect_printer layout and exposes a device image, a hint text and four
 * views for loading, result, device and retry. The four views are typed plain View, which fits
 * showing and hiding them as connection state changes; callers decide which one is visible. Every
 * instance is created by bind from one root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout connect_printer. */
public final class ConnectPrinterBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView deviceImage;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final View loadingView;

    @NonNull
    public final View resultView;

    @NonNull
    public final View deviceView;

    @NonNull
    public final View retryView;

    /**
     * All six lookups run once here. Later changes made through these fields act on the same view
     * objects that sit in the inflated tree.
     */
    private ConnectPrinterBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.deviceImage = rootView.findViewById(R.id.deviceImage);
        this.hintText = rootView.findViewById(R.id.hintText);
        this.loadingView = rootView.findViewById(R.id.loadingView);
        this.resultView = rootView.findViewById(R.id.resultView);
        this.deviceView = rootView.findViewById(R.id.deviceView);
        this.retryView = rootView.findViewById(R.id.retryView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectPrinterBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root is created detached and without
        // parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConnectPrinterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view as the layout's root rather than parent. The root is
        // attached just below, only when requested and parent exists.
        View root = inflater.inflate(R.layout.connect_printer, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectPrinterBinding bind(@NonNull View rootView) {
        return new ConnectPrinterBinding(rootView);
    }
}
