/*
 * Wraps the preview_page layout, exposing cancel, print and rotate controls as plain Views, plus a
 * title label and a preview image. inflate builds the tree and passes it to bind, and bind can
 * also wrap an already inflated tree. In both cases the private constructor resolves every child
 * once. The buttons are typed as View, so only View methods such as click listeners are available
 * without a cast.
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

/** View binding of layout preview_page. */
public final class PreviewPageBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View btnCancel;

    @NonNull
    public final View btnPrint;

    @NonNull
    public final View btnRotate;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ImageView ivPreview;

    /**
     * Each field is null if preview_page has no view with the matching id.
     */
    private PreviewPageBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.btnCancel = rootView.findViewById(R.id.btnCancel);
        this.btnPrint = rootView.findViewById(R.id.btnPrint);
        this.btnRotate = rootView.findViewById(R.id.btnRotate);
        this.tvTitle = rootView.findViewById(R.id.tvTitle);
        this.ivPreview = rootView.findViewById(R.id.ivPreview);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreviewPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params at this point.
        View root = inflater.inflate(R.layout.preview_page, parent, false);
        // Attaching is skipped when the parent is null, even if the flag is true.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewPageBinding bind(@NonNull View rootView) {
        return new PreviewPageBinding(rootView);
    }
}
