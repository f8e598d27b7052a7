/*
 * Inflates the ctbg layout and keeps its single list, which is looked up once after inflation.
 * Instances come only from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout ctbg. */
public final class CtbgBinding implements BindingHolder {
    private final View rootView;
    public final RecyclerView rvCtbg;

    /**
     * The layout must contain rv_ctbg; otherwise rvCtbg is null after the lookup.
     */
    private CtbgBinding(View rootView) {
        this.rootView = rootView;
        this.rvCtbg = rootView.findViewById(R.id.rv_ctbg);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CtbgBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CtbgBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false returns the inflated root rather than parent. Attaching follows only when
        // requested and parent is non-null.
        View root = inflater.inflate(R.layout.ctbg, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new CtbgBinding(root);
    }
}
