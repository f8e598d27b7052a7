/*
 * Wraps layout sticky_note: a LinearLayout, an EditText, three plain views and a nested
 * LayoutStickyNoteInputBinding. The constructor resolves the plain ids and then builds the nested
 * binding from the view under id inputPanel. One bind call therefore yields bindings for both the
 * outer layout and that inner part.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout sticky_note. */
public final class StickyNoteBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout noteContainer;

    @NonNull
    public final EditText editText;

    @NonNull
    public final View backButton;

    @NonNull
    public final View previewButton;

    @NonNull
    public final View clickBlocker;

    /**
     * This is a binding object, not a view, for the subtree under id inputPanel. Reach the panel's
     * views through this field rather than by searching the outer root.
     */
    @NonNull
    public final LayoutStickyNoteInputBinding inputPanel;

    private StickyNoteBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.noteContainer = rootView.findViewById(R.id.noteContainer);
        this.editText = rootView.findViewById(R.id.editText);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.previewButton = rootView.findViewById(R.id.previewButton);
        this.clickBlocker = rootView.findViewById(R.id.clickBlocker);
        // Runs after the outer lookups. Whatever findViewById returns for inputPanel is passed
        // unchanged to LayoutStickyNoteInputBinding.bind.
        this.inputPanel = LayoutStickyNoteInputBinding.bind(rootView.findViewById(R.id.inputPanel));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StickyNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StickyNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.sticky_note, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StickyNoteBinding bind(@NonNull View rootView) {
        return new StickyNoteBinding(rootView);
    }
}
