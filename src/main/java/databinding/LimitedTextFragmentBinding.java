/*
 * Wraps the limited-text fragment layout: a rich-text field with its preview, a count label,
 * several tool and overlay views, an italic toggle, an orientation radio group, and a nested
 * binding for the expandable horizontal tool bar. The private constructor resolves every child
 * from the root once, and both inflate and bind end there. The tool bar is not kept as a raw view.
 * Its root is found by id and passed to LayoutHorizontalToolBarBinding.bind, so its children are
 * reached through expandBar's own fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.treasurebox.RichEditText;
import com.pritarel.alphaeggprinter.widget.treasurebox.TextPreviewView;

/** View binding of layout limited_text_fragment. */
public final class LimitedTextFragmentBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RichEditText etContent;

    @NonNull
    public final TextPreviewView previewView;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final ImageView ivWord;

    @NonNull
    public final View viewMask;

    @NonNull
    public final View toolBar;

    @NonNull
    public final View extraTool;

    @NonNull
    public final CompoundButton cbItalic;

    @NonNull
    public final RadioGroup rgOrientation;

    /**
     * Built from the view with id expand_bar inside this same tree, so it refers to part of this
     * hierarchy rather than a separately inflated one.
     */
    @NonNull
    public final LayoutHorizontalToolBarBinding expandBar;

    private LimitedTextFragmentBinding(@NonNull View rootView) {
        // rootView is stored first; the lookups that follow only read from it.
        this.rootView = rootView;
        this.etContent = rootView.findViewById(R.id.et_content);
        this.previewView = rootView.findViewById(R.id.preview_view);
        this.tvCount = rootView.findViewById(R.id.tv_count);
        this.ivWord = rootView.findViewById(R.id.iv_word);
        this.viewMask = rootView.findViewById(R.id.view_mask);
        this.toolBar = rootView.findViewById(R.id.tool_bar);
        this.extraTool = rootView.findViewById(R.id.extra_tool);
        this.cbItalic = rootView.findViewById(R.id.cb_italic);
        this.rgOrientation = rootView.findViewById(R.id.rg_orientation);
        // The lookup result goes straight into LayoutHorizontalToolBarBinding.bind. A layout
        // without expand_bar would therefore pass null into it instead of leaving a null field.
        this.expandBar = LayoutHorizontalToolBarBinding.bind(rootView.findViewById(R.id.expand_bar));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LimitedTextFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LimitedTextFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params here, because attachToRoot is fixed
        // to false.
        View root = inflater.inflate(R.layout.limited_text_fragment, parent, false);
        // Attaching needs both the flag and a non-null parent; otherwise the caller gets a
        // detached root.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LimitedTextFragmentBinding bind(@NonNull View rootView) {
        return new LimitedTextFragmentBinding(rootView);
    }
}
