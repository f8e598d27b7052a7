/*
 * Holds the views of one item_label_draft row: a preview image and text views for name, device,
 * size, paper type and time. inflate builds the row and calls bind; bind alone wraps a row
 * inflated elsewhere. The constructor resolves all six children by id a single time, so whoever
 * keeps this object avoids repeated tree searches.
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

/** View binding of layout item_label_draft. */
public final class ItemLabelDraftBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivPreview;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvDevice;

    @NonNull
    public final TextView tvSize;

    @NonNull
    public final TextView tvPaperType;

    @NonNull
    public final TextView tvTime;

    private ItemLabelDraftBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ivPreview = rootView.findViewById(R.id.iv_preview);
        this.tvName = rootView.findViewById(R.id.tv_name);
        this.tvDevice = rootView.findViewById(R.id.tv_device);
        this.tvSize = rootView.findViewById(R.id.tv_size);
        this.tvPaperType = rootView.findViewById(R.id.tv_paper_type);
        this.tvTime = rootView.findViewById(R.id.tv_time);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLabelDraftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * For a container that adds children itself, pass it as parent with attachToParent false: the
     * root gets that container's layout params and is not added here. With true, addView below
     * inserts it at once.
     */
    @NonNull
    public static ItemLabelDraftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_label_draft, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLabelDraftBinding bind(@NonNull View rootView) {
        return new ItemLabelDraftBinding(rootView);
    }
}
