/*
 * Inflates activity_my_printer_works and keeps only the root view. No child views are bound, so
 * callers must look up any children on getRoot themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_my_printer_works. */
public final class ActivityMyPrinterWorksBinding implements BindingHolder {
    private final View rootView;

    private ActivityMyPrinterWorksBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMyPrinterWorksBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Parent supplies LayoutParams; the root is added only when the flag is set and parent is
     * non-null.
     */
    public static ActivityMyPrinterWorksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_my_printer_works, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityMyPrinterWorksBinding(root);
    }
}
