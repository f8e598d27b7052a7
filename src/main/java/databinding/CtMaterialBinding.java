/*
 * Inflates the ct_material layout and holds its two lists, one for categories and one for icons.
 * Only inflate creates instances: it builds a new tree and looks both lists up once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout ct_material. */
public final class CtMaterialBinding implements BindingHolder {
    private final View rootView;
    /**
     * Both fields are RecyclerViews, so each needs its own adapter and layout manager from callers
     * before any items appear.
     */
    public final RecyclerView rvClassify;
    public final RecyclerView rvIcons;

    private CtMaterialBinding(View rootView) {
        this.rootView = rootView;
        this.rvClassify = rootView.findViewById(R.id.rv_classify);
        this.rvIcons = rootView.findViewById(R.id.rv_icons);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CtMaterialBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CtMaterialBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout's own root. Parent, when given, only shapes its
        // layout params.
        View root = inflater.inflate(R.layout.ct_material, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new CtMaterialBinding(root);
    }
}
