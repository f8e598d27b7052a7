/*
 * Inflates or wraps the conventional_expand_bar_fragment layout and exposes a rich text editor,
 * word, underline and align icons, bold, italic and strikethrough toggles, a mask view, the tool
 * bar and a nested binding for the expand bar. The toggles are CompoundButton, so callers can read
 * or set their checked state and listen for changes. bind creates the object, and the constructor
 * fills every field from the one root, handing the expand bar to its own binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.treasurebox.RichEditText;

/** View binding of layout conventional_expand_bar_fragment. */
public final class ConventionalExpandBarFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RichEditText etContent;

    @NonNull
    public final ImageView ivWord;

    @NonNull
    public final ImageView ivUnderline;

    @NonNull
    public final ImageView ivAlign;

    @NonNull
    public final CompoundButton cbBold;

    @NonNull
    public final CompoundButton cbItalic;

    @NonNull
    public final CompoundButton cbStrikethrough;

    @NonNull
    public final View viewMask;

    @NonNull
    public final View toolBar;

    @NonNull
    public final LayoutConventionalExpandBarBinding expandBar;

    /**
     * The three toggles are typed CompoundButton, so any checkable widget the layout places under
     * those ids fits, such as a CheckBox or a ToggleButton.
     */
    private ConventionalExpandBarFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.etContent = rootView.findViewById(R.id.et_content);
        this.ivWord = rootView.findViewById(R.id.iv_word);
        this.ivUnderline = rootView.findViewById(R.id.iv_underline);
        this.ivAlign = rootView.findViewById(R.id.iv_align);
        this.cbBold = rootView.findViewById(R.id.cb_bold);
        this.cbItalic = rootView.findViewById(R.id.cb_italic);
        this.cbStrikethrough = rootView.findViewById(R.id.cb_strikethrough);
        this.viewMask = rootView.findViewById(R.id.view_mask);
        this.toolBar = rootView.findViewById(R.id.tool_bar);
        // The view with id expand_bar must be the root of the included expand bar layout. The
        // nested bind treats the passed view as its root and searches beneath it.
        this.expandBar = LayoutConventionalExpandBarBinding.bind(rootView.findViewById(R.id.expand_bar));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ConventionalExpandBarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConventionalExpandBarFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps root as the layout's own root view, so getRoot never returns
        // parent.
        View root = inflater.inflate(R.layout.conventional_expand_bar_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConventionalExpandBarFragmentBinding bind(@NonNull View rootView) {
        return new ConventionalExpandBarFragmentBinding(rootView);
    }
}
