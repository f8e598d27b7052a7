/*
 * Wraps an inflated error_search_result layout and exposes three of its child views as fields,
 * each looked up once by id in the private constructor. Callers get an instance either by
 * inflating the layout through one of the inflate overloads or by wrapping an existing view with
 * bind, and both paths end in that same constructor.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout error_search_result. */
public final class ErrorSearchResultBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View printPanel;

    @NonNull
    public final RadioGroup answerRadioGroup;

    @NonNull
    public final WebView webView;

    private ErrorSearchResultBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.printPanel = rootView.findViewById(R.id.print_panel);
        this.answerRadioGroup = rootView.findViewById(R.id.printer_error_edit_yd_rgs);
        this.webView = rootView.findViewById(R.id.printer_error_edit_aft_web_view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ErrorSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets the parent supply only layout params. The view
        // is then added by hand when asked, so root stays the inflated view itself rather than the
        // parent that inflate would return after attaching.
        View root = inflater.inflate(R.layout.error_search_result, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorSearchResultBinding bind(@NonNull View rootView) {
        return new ErrorSearchResultBinding(rootView);
    }
}
