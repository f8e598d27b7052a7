/*
 * Inflates activity_scan_file_word_detail and resolves nine views into final fields. They are a
 * TitleBar, two TextViews, a CheckBox, two RadioGroups, two option layouts and a PDFView. Field
 * names are shorter than their layout ids, which all end in word_detail, so the constructor is the
 * single place where the two are matched. Instances come only from inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.github.barteksc.pdfviewer.PDFView;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_scan_file_word_detail. */
public final class ActivityScanFileWordDetailBinding implements BindingHolder {
    private final View rootView;
    public final TitleBar titleBar;
    public final TextView tvPrintTotal;
    public final CheckBox cbCurrentPage;
    public final RadioGroup rgMenu;
    public final RadioGroup rgPageRange;
    public final View layoutPageOptions;
    public final View layoutFontOptions;
    public final TextView tvPageRange;
    public final PDFView pdfView;

    private ActivityScanFileWordDetailBinding(View rootView) {
        this.rootView = rootView;
        this.titleBar = rootView.findViewById(R.id.titleBar);
        this.tvPrintTotal = rootView.findViewById(R.id.tv_scan_file_detail_print_total_word_detail);
        // The CheckBox maps to the id containing current, not one named after the field.
        this.cbCurrentPage = rootView.findViewById(R.id.cb_scan_file_detail_current_word_detail);
        this.rgMenu = rootView.findViewById(R.id.rg_scan_file_detail_menu_word_detail);
        // rgPageRange maps to the setting id, not to one containing page_range, while tvPageRange
        // below does map to a page_range id.
        this.rgPageRange = rootView.findViewById(R.id.rg_scan_file_detail_setting_word_detail);
        this.layoutPageOptions = rootView.findViewById(R.id.ll_scan_file_detail_page_word_detail);
        // layoutPageOptions and layoutFontOptions are plain Views, so only View methods such as
        // visibility changes are usable without a cast.
        this.layoutFontOptions = rootView.findViewById(R.id.ll_scan_file_detail_font_word_detail);
        this.tvPageRange = rootView.findViewById(R.id.tv_scan_file_detail_page_range_word_detail);
        // A view of another class under pdf_view_word_detail throws ClassCastException at this
        // assignment.
        this.pdfView = rootView.findViewById(R.id.pdf_view_word_detail);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityScanFileWordDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityScanFileWordDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent supplies LayoutParams only; false keeps the returned view the layout root.
        View root = inflater.inflate(R.layout.activity_scan_file_word_detail, parent, false);
        // Both conditions must hold, so a null parent never reaches addView.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityScanFileWordDetailBinding(root);
    }
}
