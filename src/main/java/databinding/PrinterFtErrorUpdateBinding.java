/*
 * Inflates layout printer_ft_error_update and keeps direct references to its image, one editable
 * text field and two text views. These are looked up once in the constructor, so callers read
 * fields instead of searching the tree again. Instances come only from the inflate methods,
 * because the constructor is private.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_ft_error_update. */
public final class PrinterFtErrorUpdateBinding implements BindingHolder {

    private final View rootView;
    public final ImageView printerErrorUpdateImg;
    public final EditText printerErrorUpdateOtherEt;
    public final TextView printerErrorUpdateSubNameTv;
    public final TextView printerErrorUpdateSubTimeTv;

    /**
     * Each findViewById call searches rootView and its descendants. The generic result is cast to
     * the field's type, so a view of another type under one of these ids throws ClassCastException
     * here.
     */
    private PrinterFtErrorUpdateBinding(View rootView) {
        this.rootView = rootView;
        this.printerErrorUpdateImg = rootView.findViewById(R.id.printer_error_update_img);
        this.printerErrorUpdateOtherEt = rootView.findViewById(R.id.printer_error_update_other_et);
        this.printerErrorUpdateSubNameTv = rootView.findViewById(R.id.printer_error_update_sub_name_tv);
        this.printerErrorUpdateSubTimeTv = rootView.findViewById(R.id.printer_error_update_sub_time_tv);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PrinterFtErrorUpdateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrinterFtErrorUpdateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.printer_ft_error_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrinterFtErrorUpdateBinding(root);
    }
}
