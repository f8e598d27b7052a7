/*
 * Inflates layout printer_ft_error_set and keeps the RecyclerView found under id
 * printer_ft_error_set_list. Callers get an instance from inflate, fill the list through the field
 * and host getRoot().
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_ft_error_set. */
public final class PrinterFtErrorSetBinding implements BindingHolder {

    private final View rootView;
    public final RecyclerView recyclerView;

    private PrinterFtErrorSetBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.printer_ft_error_set_list);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterFtErrorSetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterFtErrorSetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the result is the layout's own root. A given
        // parent only lends its layout params.
        View root = inflater.inflate(R.layout.printer_ft_error_set, parent, false);
        // When attachToParent is true, parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterFtErrorSetBinding(root);
    }
}
