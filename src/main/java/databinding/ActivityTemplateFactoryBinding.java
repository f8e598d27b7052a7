/*
 * Inflates the activity_template_factory layout, or wraps a view already inflated from it, and
 * keeps references to its indicator and view pager so callers avoid repeated lookups. Both inflate
 * overloads end in bind, which runs the private constructor once over a single root. getRoot
 * returns that same root every time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** View binding of layout activity_template_factory. */
public final class ActivityTemplateFactoryBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final MagicIndicator indicator;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Each child is looked up once by id in the given tree. The layout must define indicator and
     * viewPager for these fields to hold views rather than null.
     */
    private ActivityTemplateFactoryBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.indicator = rootView.findViewById(R.id.indicator);
        this.viewPager = rootView.findViewById(R.id.viewPager);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTemplateFactoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTemplateFactoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root rather than parent, while
        // parent still supplies layout params. Attaching is done separately below, so getRoot
        // never returns parent.
        View root = inflater.inflate(R.layout.activity_template_factory, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTemplateFactoryBinding bind(@NonNull View rootView) {
        return new ActivityTemplateFactoryBinding(rootView);
    }
}
