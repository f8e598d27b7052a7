/*
 * Inflates one picker layout and keeps direct references to its wheel and title views, so callers
 * skip findViewById. The private constructor looks the views up once, and the static inflate
 * methods are the only way to get an instance.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zyyoona7.wheel.WheelView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_ft_error_update_select_sub. */
public final class PrinterFtErrorUpdateSelectSubBinding implements BindingHolder {

    private final View rootView;
    public final WheelView<String> wheelView;
    public final TextView titleText;

    private PrinterFtErrorUpdateSelectSubBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null if the layout lacks the id, and the field then stays null with
        // no error raised here.
        this.wheelView = rootView.findViewById(R.id.printer_update_error_select_wheel);
        this.titleText = rootView.findViewById(R.id.printer_update_error_select_title);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterFtErrorUpdateSelectSubBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterFtErrorUpdateSelectSubBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false and added by hand, so the root stays the inflated view
        // even when attaching; attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.printer_ft_error_update_select_sub, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterFtErrorUpdateSelectSubBinding(root);
    }
}
