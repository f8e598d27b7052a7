/*
 * Wraps the printer_ft_error layout and exposes a RecyclerView and an empty-hint label. Only
 * inflate creates instances, since the constructor is private and no bind method exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_ft_error. */
public final class PrinterFtErrorBinding implements BindingHolder {

    private final View rootView;
    public final RecyclerView recyclerView;
    public final TextView emptyHint;

    /**
     * The fields map to printer_ft_error_list and printer_ft_error_empty; either is null if its id
     * is absent.
     */
    private PrinterFtErrorBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.printer_ft_error_list);
        this.emptyHint = rootView.findViewById(R.id.printer_ft_error_empty);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterFtErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterFtErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent contributes layout params only at this point.
        View root = inflater.inflate(R.layout.printer_ft_error, parent, false);
        // Callers must give a non-null parent when passing true, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterFtErrorBinding(root);
    }
}
