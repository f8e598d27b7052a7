/*
 * Wraps one inflated copy of the sticky-note input layout and keeps typed references to its
 * handwriting area, its editing buttons and its cursor seek bar, so callers read fields instead of
 * searching the view tree. An instance comes either from inflate, which builds the tree first, or
 * from bind, which wraps a tree that already exists. Both paths end in the private constructor,
 * which does every child lookup once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.templatefac.HandWritingView;

/** View binding of layout layout_sticky_note_input. */
public final class LayoutStickyNoteInputBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final HandWritingView handWritingView;

    @NonNull
    public final View handWritingContainer;

    @NonNull
    public final View spaceButton;

    @NonNull
    public final View newlineButton;

    @NonNull
    public final View deleteButton;

    @NonNull
    public final View keyboardButton;

    @NonNull
    public final View hideKeyboardButton;

    @NonNull
    public final SeekBar cursorSeekBar;

    /**
     * findViewById searches rootView and all of its descendants and returns null when no view has
     * the id, so every field depends on the layout containing that id.
     */
    private LayoutStickyNoteInputBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.handWritingView = rootView.findViewById(R.id.handWritingView);
        this.handWritingContainer = rootView.findViewById(R.id.handWritingContainer);
        this.spaceButton = rootView.findViewById(R.id.spaceButton);
        this.newlineButton = rootView.findViewById(R.id.newlineButton);
        this.deleteButton = rootView.findViewById(R.id.deleteButton);
        this.keyboardButton = rootView.findViewById(R.id.keyboardButton);
        this.hideKeyboardButton = rootView.findViewById(R.id.hideKeyboardButton);
        this.cursorSeekBar = rootView.findViewById(R.id.cursorSeekBar);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutStickyNoteInputBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes have nothing to resolve against, and the
        // view is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutStickyNoteInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A non-null parent is still passed so the inflater can
        // build layout params for the root from that parent, and attaching is done separately
        // below.
        View root = inflater.inflate(R.layout.layout_sticky_note_input, parent, false);
        // The root is attached only when the caller asks for it and a parent exists. A true flag
        // with a null parent leaves the view detached without an error.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutStickyNoteInputBinding bind(@NonNull View rootView) {
        return new LayoutStickyNoteInputBinding(rootView);
    }
}
