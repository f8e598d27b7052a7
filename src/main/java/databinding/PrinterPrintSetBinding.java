/*
 * Binds layout printer_print_set: two EditTexts, two text views, a SwitchButton, a SeekBar and a
 * plain view. All are looked up once in the private constructor and exposed as final fields.
 * Callers get an instance through inflate and attach getRoot() themselves unless they ask inflate
 * to do it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.widget.SwitchButton;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_print_set. */
public final class PrinterPrintSetBinding implements BindingHolder {

    private final View rootView;
    /**
     * Found under id printer_show_print_set_num_tv, whose name differs from the field name, so
     * search by id when tracing this view in the layout.
     */
    public final EditText copyCountInput;
    public final EditText heightInput;
    public final TextView heightHint;
    public final TextView defaultHeightText;
    public final SwitchButton defaultHeightToggle;
    public final SeekBar densitySeekBar;
    public final View densityLayout;

    private PrinterPrintSetBinding(View rootView) {
        this.rootView = rootView;
        this.copyCountInput = rootView.findViewById(R.id.printer_show_print_set_num_tv);
        this.heightInput = rootView.findViewById(R.id.print_set_height_input);
        this.heightHint = rootView.findViewById(R.id.print_set_height_hint);
        this.defaultHeightText = rootView.findViewById(R.id.print_set_default_height_text);
        this.defaultHeightToggle = rootView.findViewById(R.id.print_set_default_height_toggle);
        this.densitySeekBar = rootView.findViewById(R.id.print_set_density_seek);
        this.densityLayout = rootView.findViewById(R.id.print_set_density_layout);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterPrintSetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterPrintSetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A given parent only lends its layout params to the
        // root.
        View root = inflater.inflate(R.layout.printer_print_set, parent, false);
        // Passing true requires a non-null parent, since parent is used directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterPrintSetBinding(root);
    }
}
