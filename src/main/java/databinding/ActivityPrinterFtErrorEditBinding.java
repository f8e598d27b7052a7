/*
 * Inflates activity_printer_ft_error_edit and binds an ImageView and an EditText into final
 * fields. Instances are obtainable only through inflate, which always builds a fresh tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_printer_ft_error_edit. */
public final class ActivityPrinterFtErrorEditBinding implements BindingHolder {

    private final View rootView;
    public final ImageView printerErrorEditImg;
    public final EditText printerErrorEditContent;

    private ActivityPrinterFtErrorEditBinding(View rootView) {
        this.rootView = rootView;
        this.printerErrorEditImg = rootView.findViewById(R.id.printer_error_edit_img);
        // Typed as EditText, so the layout must use EditText or a subclass at this id, or a
        // ClassCastException follows.
        this.printerErrorEditContent = rootView.findViewById(R.id.printer_error_edit_content);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPrinterFtErrorEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPrinterFtErrorEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_printer_ft_error_edit, parent, false);
        // Only the flag is tested, so attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityPrinterFtErrorEditBinding(root);
    }
}
