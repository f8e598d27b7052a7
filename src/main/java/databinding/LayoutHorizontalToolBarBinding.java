/*
 * Binds the layout_horizontal_tool_bar layout and exposes four plain View containers. The inflate
 * overloads build the tree, attach it only when attachToParent is true and parent is non-null, and
 * end in bind. bind wraps any root, and the constructor resolves the four views once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout layout_horizontal_tool_bar. */
public final class LayoutHorizontalToolBarBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View layoutExpand;

    @NonNull
    public final View layoutWord;

    @NonNull
    public final View layoutFontSize;

    @NonNull
    public final View layoutFontStyle;

    private LayoutHorizontalToolBarBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // layout_expand and layout_word are ids shared with layout_conventional_expand_bar.
        // Lookups are scoped to rootView, so each binding finds only the views inside its own
        // tree.
        this.layoutExpand = rootView.findViewById(R.id.layout_expand);
        this.layoutWord = rootView.findViewById(R.id.layout_word);
        this.layoutFontSize = rootView.findViewById(R.id.layout_font_size);
        this.layoutFontStyle = rootView.findViewById(R.id.layout_font_style);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutHorizontalToolBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutHorizontalToolBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_horizontal_tool_bar, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutHorizontalToolBarBinding bind(@NonNull View rootView) {
        return new LayoutHorizontalToolBarBinding(rootView);
    }
}
