/*
 * Binds the label_edit_scan layout: a ZXingView scanner view plus two images, ivFlashlight and
 * ivBack. Both inflate overloads end in bind, which wraps a root from here or elsewhere. The
 * constructor resolves the three children once by id, so the same ZXingView instance is returned
 * for the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout label_edit_scan. */
public final class LabelEditScanBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ZXingView zxingView;

    @NonNull
    public final ImageView ivFlashlight;

    @NonNull
    public final ImageView ivBack;

    private LabelEditScanBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // Declared as ZXingView, so the view with id zxing_view must be of that class or a
        // subclass; otherwise the assignment throws ClassCastException.
        this.zxingView = rootView.findViewById(R.id.zxing_view);
        this.ivFlashlight = rootView.findViewById(R.id.iv_flashlight);
        this.ivBack = rootView.findViewById(R.id.iv_back);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LabelEditScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LabelEditScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.label_edit_scan, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LabelEditScanBinding bind(@NonNull View rootView) {
        return new LabelEditScanBinding(rootView);
    }
}
