/*
 * Inflates or wraps activity_scan and holds a ZXingView plus the view found under lightToggle.
 * Both inflate overloads end in bind, so fresh and existing trees produce the same fixed
 * references.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_scan. */
public final class ActivityScanBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ZXingView qrCodeView;

    @NonNull
    public final View lightToggle;

    private ActivityScanBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The layout must place a ZXingView at qrCodeView, or this assignment throws
        // ClassCastException.
        this.qrCodeView = rootView.findViewById(R.id.qrCodeView);
        // Held as a plain View, so only View methods such as click listeners are usable without a
        // cast.
        this.lightToggle = rootView.findViewById(R.id.lightToggle);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view the layout root, which bind expects.
        View root = inflater.inflate(R.layout.activity_scan, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScanBinding bind(@NonNull View rootView) {
        return new ActivityScanBinding(rootView);
    }
}
