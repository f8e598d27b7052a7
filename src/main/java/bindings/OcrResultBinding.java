/*
 * Holds the inflated ocr_result layout with its text field and its TextSeekBar, both found by id
 * once in the private constructor. The inflate overloads build the view and hand it to bind, which
 * is also the way in for a view that is already inflated.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.TextSeekBar;

/** View binding of layout ocr_result. */
public final class OcrResultBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final EditText ocrEditText;

    @NonNull
    public final TextSeekBar textSizeSeekBar;

    private OcrResultBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.ocrEditText = rootView.findViewById(R.id.printer_error_edit_yd_geocr_et);
        this.textSizeSeekBar = rootView.findViewById(R.id.printer_error_edit_yd_geocr_sb);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OcrResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OcrResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view afterwards keeps root pointing at the inflated layout,
        // which bind needs, while parent still shapes its layout params.
        View root = inflater.inflate(R.layout.ocr_result, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OcrResultBinding bind(@NonNull View rootView) {
        return new OcrResultBinding(rootView);
    }
}
