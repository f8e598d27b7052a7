package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout layout_todo_input. */
public final class LayoutTodoInputBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final EditText etInput;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final View inputBar;

    /**
     * Lookups start from rootView, so bind must receive the root of this layout and not a child;
     * views outside the given subtree would come back null.
     */
    private LayoutTodoInputBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.etInput = rootView.findViewById(R.id.etInput);
        this.tvConfirm = rootView.findViewById(R.id.tvConfirm);
        this.tvCount = rootView.findViewById(R.id.tvCount);
        this.inputBar = rootView.findViewById(R.id.inputBar);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTodoInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTodoInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for the
        // root from the parent's type without adding the root yet.
        View root = inflater.inflate(R.layout.layout_todo_input, parent, false);
        // A parent is needed for attaching; with attachToParent true and a null parent the root
        // simply stays detached.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTodoInputBinding bind(@NonNull View rootView) {
        return new LayoutTodoInputBinding(rootView);
    }
}
