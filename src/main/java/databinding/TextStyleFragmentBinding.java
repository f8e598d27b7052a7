/*
 * Wraps layout text_style_fragment: a RichEditText, a LinearLayout, a HorizontalScrollView, two
 * plain views, an ImageView, a RadioGroup, two CompoundButtons and a nested
 * LayoutFontToolsBinding. All are resolved once in the private constructor. Both inflate overloads
 * end in bind, which can also wrap a root inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.treasurebox.RichEditText;

/** View binding of layout text_style_fragment. */
public final class TextStyleFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RichEditText etContent;

    @NonNull
    public final LinearLayout verticalTextContainer;

    @NonNull
    public final HorizontalScrollView scrollContainer;

    @NonNull
    public final View viewOverlay;

    @NonNull
    public final View bottomPanel;

    @NonNull
    public final ImageView ivTextWord;

    @NonNull
    public final RadioGroup rgVerticalDirection;

    /**
     * Typed as CompoundButton, so the view under cb_bold may be any CompoundButton subtype, such
     * as a CheckBox or a Switch. Only the base type's methods are reachable through this field.
     */
    @NonNull
    public final CompoundButton cbBold;

    @NonNull
    public final CompoundButton cbItalic;

    /**
     * This is a binding object, not a view. Its views live in the subtree under id font_tools.
     */
    @NonNull
    public final LayoutFontToolsBinding fontTools;

    private TextStyleFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // et_content must be a RichEditText in this layout. A view of another type under that id
        // fails the cast at this assignment.
        this.etContent = rootView.findViewById(R.id.et_content);
        this.verticalTextContainer = rootView.findViewById(R.id.vertical_text_container);
        this.scrollContainer = rootView.findViewById(R.id.scroll_container);
        this.viewOverlay = rootView.findViewById(R.id.view_overlay);
        this.bottomPanel = rootView.findViewById(R.id.bottom_panel);
        this.ivTextWord = rootView.findViewById(R.id.iv_text_word);
        this.rgVerticalDirection = rootView.findViewById(R.id.rg_vertical_direction);
        this.cbBold = rootView.findViewById(R.id.cb_bold);
        this.cbItalic = rootView.findViewById(R.id.cb_italic);
        // Built after all other fields, from the view found under id font_tools. That result goes
        // to LayoutFontToolsBinding.bind unchanged.
        this.fontTools = LayoutFontToolsBinding.bind(rootView.findViewById(R.id.font_tools));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TextStyleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextStyleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_style_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextStyleFragmentBinding bind(@NonNull View rootView) {
        return new TextStyleFragmentBinding(rootView);
    }
}
