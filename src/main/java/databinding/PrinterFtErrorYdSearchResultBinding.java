/*
 * Wraps layout printer_ft_error_yd_search_result and exposes a plain view, a RadioGroup and a
 * BridgeWebView from the jsbridge library. Both inflate overloads end in bind, so a view inflated
 * elsewhere can be wrapped the same way without inflating it again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout printer_ft_error_yd_search_result. */
public final class PrinterFtErrorYdSearchResultBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View printLayout;

    @NonNull
    public final RadioGroup questionGroup;

    @NonNull
    public final BridgeWebView webView;

    private PrinterFtErrorYdSearchResultBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.printLayout = rootView.findViewById(R.id.print_layout);
        this.questionGroup = rootView.findViewById(R.id.printer_error_edit_yd_rgs);
        this.webView = rootView.findViewById(R.id.printer_error_edit_yd_web_view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PrinterFtErrorYdSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrinterFtErrorYdSearchResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.printer_ft_error_yd_search_result, parent, false);
        // Adds the view only when asked and when a parent exists. With a null parent the flag is
        // ignored, and the caller must place the root itself.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Does no inflation. It only looks up the three ids under rootView, so rootView must be this
     * layout's root or contain those ids.
     */
    @NonNull
    public static PrinterFtErrorYdSearchResultBinding bind(@NonNull View rootView) {
        return new PrinterFtErrorYdSearchResultBinding(rootView);
    }
}
