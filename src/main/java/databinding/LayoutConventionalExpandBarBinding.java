/*
 * Binds the layout_conventional_expand_bar layout, exposing four container views, font size
 * controls, indent images, an underline radio group with its three buttons, an align group and a
 * line-spacing recycler view. inflate builds the tree, attaches it when asked and a parent exists,
 * and calls bind; bind wraps any root holding these ids. The constructor resolves all fifteen
 * fields once, in declaration order, and none is re-queried.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.FontSizeBar;

/** View binding of layout layout_conventional_expand_bar. */
public final class LayoutConventionalExpandBarBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View layoutExpand;

    @NonNull
    public final View layoutWord;

    @NonNull
    public final View layoutUnderline;

    @NonNull
    public final View layoutAlign;

    @NonNull
    public final ImageView ivFontReduce;

    @NonNull
    public final ImageView ivFontAdd;

    @NonNull
    public final ImageView ivIndentLeft;

    @NonNull
    public final ImageView ivIndentRight;

    @NonNull
    public final FontSizeBar pbFontSize;

    @NonNull
    public final RadioGroup rgUnderline;

    /**
     * The three underline buttons are also children reachable through rgUnderline. Holding them
     * separately lets a caller check or toggle one without searching the group.
     */
    @NonNull
    public final RadioButton rbUnderlineDotted;

    @NonNull
    public final RadioButton rbUnderlineSolid;

    @NonNull
    public final RadioButton rbUnderlineWavy;

    @NonNull
    public final RadioGroup rgAlign;

    @NonNull
    public final RecyclerView rvLineSpacing;

    private LayoutConventionalExpandBarBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.layoutExpand = rootView.findViewById(R.id.layout_expand);
        this.layoutWord = rootView.findViewById(R.id.layout_word);
        this.layoutUnderline = rootView.findViewById(R.id.layout_underline);
        this.layoutAlign = rootView.findViewById(R.id.layout_align);
        this.ivFontReduce = rootView.findViewById(R.id.iv_font_reduce);
        this.ivFontAdd = rootView.findViewById(R.id.iv_font_add);
        this.ivIndentLeft = rootView.findViewById(R.id.iv_indent_left);
        this.ivIndentRight = rootView.findViewById(R.id.iv_indent_right);
        // pbFontSize must be a FontSizeBar in the layout; otherwise the implicit cast from
        // findViewById throws ClassCastException.
        this.pbFontSize = rootView.findViewById(R.id.pb_font_size);
        this.rgUnderline = rootView.findViewById(R.id.rg_underline);
        // Unlike the other fields, these buttons use long ids with a rb_conventional_expand_bar
        // prefix, so their field names do not equal their ids.
        this.rbUnderlineDotted = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_dotted);
        this.rbUnderlineSolid = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_solid);
        this.rbUnderlineWavy = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_wavy);
        this.rgAlign = rootView.findViewById(R.id.rg_align);
        this.rvLineSpacing = rootView.findViewById(R.id.rv_line_spacing);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutConventionalExpandBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutConventionalExpandBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent supplies layout params only and the addView below
        // is the single attach point.
        View root = inflater.inflate(R.layout.layout_conventional_expand_bar, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutConventionalExpandBarBinding bind(@NonNull View rootView) {
        return new LayoutConventionalExpandBarBinding(rootView);
    }
}
