/*
 * Wraps the printer_draft_detail layout, exposing a preview image and labels for name, size,
 * device and paper type. inflate builds the tree and then calls bind, and bind wraps any existing
 * tree through the private constructor. The labels are only located here; filling them with text
 * is left to the code that holds the binding.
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

/** View binding of layout printer_draft_detail. */
public final class PrinterDraftDetailBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivPreview;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvSize;

    @NonNull
    public final TextView tvDevice;

    @NonNull
    public final TextView tvPaperType;

    /**
     * Five lookups run once from rootView; any id missing from the layout leaves its field null.
     */
    private PrinterDraftDetailBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ivPreview = rootView.findViewById(R.id.iv_preview);
        this.tvName = rootView.findViewById(R.id.tv_name);
        this.tvSize = rootView.findViewById(R.id.tv_size);
        this.tvDevice = rootView.findViewById(R.id.tv_device);
        this.tvPaperType = rootView.findViewById(R.id.tv_paper_type);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PrinterDraftDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrinterDraftDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only, because attachToRoot is fixed to false.
        View root = inflater.inflate(R.layout.printer_draft_detail, parent, false);
        // Adding to the parent needs both the flag and a non-null parent.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrinterDraftDetailBinding bind(@NonNull View rootView) {
        return new PrinterDraftDetailBinding(rootView);
    }
}
