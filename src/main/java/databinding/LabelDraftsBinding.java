/*
 * Wraps the label_drafts layout, exposing one SwipeRecyclerView, rvDrafts, found by id
 * rv_label_draft. inflate builds the tree and calls bind, bind constructs the wrapper for any
 * root, and the constructor resolves the list once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/** View binding of layout label_drafts. */
public final class LabelDraftsBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final SwipeRecyclerView rvDrafts;

    private LabelDraftsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The view under rv_label_draft must be a SwipeRecyclerView, or the implicit cast from
        // findViewById throws ClassCastException during construction.
        this.rvDrafts = rootView.findViewById(R.id.rv_label_draft);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LabelDraftsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LabelDraftsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.label_drafts, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LabelDraftsBinding bind(@NonNull View rootView) {
        return new LabelDraftsBinding(rootView);
    }
}
