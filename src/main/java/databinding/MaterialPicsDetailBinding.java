/*
 * Wraps the material_pics_detail layout and exposes a ViewPager, picsViewPager, and a
 * LinearLayout, bottomLayout. inflate builds the tree and then calls bind, and bind wraps any
 * existing tree through the private constructor. No pager adapter or page state is held here; the
 * class only gives direct access to the two views and the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout material_pics_detail. */
public final class MaterialPicsDetailBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ViewPager picsViewPager;

    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * Each child is resolved once from rootView and is null if the layout lacks that id.
     */
    private MaterialPicsDetailBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.picsViewPager = rootView.findViewById(R.id.picsViewPager);
        this.bottomLayout = rootView.findViewById(R.id.bottomLayout);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialPicsDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaterialPicsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so the parent contributes layout params only.
        View root = inflater.inflate(R.layout.material_pics_detail, parent, false);
        // Adding happens here, and only when both the flag is set and a parent is given.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialPicsDetailBinding bind(@NonNull View rootView) {
        return new MaterialPicsDetailBinding(rootView);
    }
}
