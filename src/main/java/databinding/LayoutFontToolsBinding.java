/*
 * Binds the layout_font_tools layout: two panel views, reduce and add images, and a FontSizeBar
 * named sbFontSize. inflate creates and optionally attaches the tree, then calls bind, which wraps
 * any root. The constructor resolves the five children once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.FontSizeBar;

/** View binding of layout layout_font_tools. */
public final class LayoutFontToolsBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View fontSizePanel;

    @NonNull
    public final View fontToolsPanel;

    @NonNull
    public final ImageView ivFontReduce;

    @NonNull
    public final ImageView ivFontAdd;

    @NonNull
    public final FontSizeBar sbFontSize;

    private LayoutFontToolsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.fontSizePanel = rootView.findViewById(R.id.font_size_panel);
        this.fontToolsPanel = rootView.findViewById(R.id.font_tools_panel);
        // The ids iv_font_reduce and iv_font_add also appear in layout_conventional_expand_bar.
        // Each binding searches only its own root, so the two sets of fields never refer to the
        // same view unless one tree contains the other.
        this.ivFontReduce = rootView.findViewById(R.id.iv_font_reduce);
        this.ivFontAdd = rootView.findViewById(R.id.iv_font_add);
        // sbFontSize must be a FontSizeBar, or the implicit cast throws ClassCastException here.
        this.sbFontSize = rootView.findViewById(R.id.sb_font_size);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFontToolsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFontToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_font_tools, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFontToolsBinding bind(@NonNull View rootView) {
        return new LayoutFontToolsBinding(rootView);
    }
}
