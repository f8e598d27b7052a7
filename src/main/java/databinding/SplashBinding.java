/*
 * Wraps layout splash and exposes the view under id splashView as a plain View. Callers must cast
 * it to use any subtype behaviour.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout splash. */
public final class SplashBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View splashView;

    private SplashBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.splashView = rootView.findViewById(R.id.splashView);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root. The optional addView below
        // is the only attach step.
        View root = inflater.inflate(R.layout.splash, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Wraps an existing root without inflating. splashView is whatever findViewById returns for
     * that id under it.
     */
    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        return new SplashBinding(rootView);
    }
}
