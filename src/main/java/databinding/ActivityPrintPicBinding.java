/*
 * Inflates activity_print_pic and binds an ImageView and a FrameLayout into final fields.
 * Instances come only from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_print_pic. */
public final class ActivityPrintPicBinding implements BindingHolder {

    private final View rootView;
    public final ImageView printPicImage;
    public final FrameLayout printPicLayout;

    private ActivityPrintPicBinding(View rootView) {
        this.rootView = rootView;
        this.printPicImage = rootView.findViewById(R.id.print_pic_image);
        this.printPicLayout = rootView.findViewById(R.id.print_pic_layout);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPrintPicBinding inflate(LayoutInflater inflater) {
        // Passes null and false, so this path never reaches addView.
        return inflate(inflater, null, false);
    }

    public static ActivityPrintPicBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_print_pic, parent, false);
        // Only the flag is tested here, so callers passing attachToParent true must also pass a
        // non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityPrintPicBinding(root);
    }
}
