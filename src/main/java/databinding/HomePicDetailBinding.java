/*
 * Binds the home_pic_detail layout, exposing its ViewPager and a LinearLayout named titleLayout.
 * The inflate overloads create the tree and end in bind, which wraps a root and resolves both
 * children once by id. The same bind can wrap an existing root.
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

/** View binding of layout home_pic_detail. */
public final class HomePicDetailBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final LinearLayout titleLayout;

    private HomePicDetailBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.viewPager = rootView.findViewById(R.id.viewPager);
        this.titleLayout = rootView.findViewById(R.id.titleLayout);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HomePicDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomePicDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.home_pic_detail, parent, false);
        // Both conditions must hold. Asking to attach with a null parent yields a detached root
        // rather than an error, and adding it is then left to the caller.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomePicDetailBinding bind(@NonNull View rootView) {
        return new HomePicDetailBinding(rootView);
    }
}
