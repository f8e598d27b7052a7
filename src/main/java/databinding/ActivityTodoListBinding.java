/*
 * Inflates or wraps the activity_todo_list layout and exposes its list, back and preview views,
 * head and foot images, print area and a nested binding for the input section. Every path goes
 * through bind, which builds the object from one root view. The fields are assigned once and never
 * change afterwards.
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
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/** View binding of layout activity_todo_list. */
public final class ActivityTodoListBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final SwipeRecyclerView recyclerView;

    @NonNull
    public final View back;

    @NonNull
    public final View preview;

    @NonNull
    public final ImageView ivHead;

    @NonNull
    public final ImageView ivFoot;

    @NonNull
    public final View printArea;

    @NonNull
    public final LayoutTodoInputBinding inputLayout;

    private ActivityTodoListBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.back = rootView.findViewById(R.id.back);
        this.preview = rootView.findViewById(R.id.preview);
        this.ivHead = rootView.findViewById(R.id.ivHead);
        this.ivFoot = rootView.findViewById(R.id.ivFoot);
        this.printArea = rootView.findViewById(R.id.printArea);
        // The view with id inputLayout is handed to the nested binding's bind, so it has to be the
        // root of the included input layout. That binding then looks up its own children beneath
        // it.
        this.inputLayout = LayoutTodoInputBinding.bind(rootView.findViewById(R.id.inputLayout));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTodoListBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for no parent and no attaching. The root is built without parent layout params
        // and stays detached, ready to be passed to something like setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTodoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the call returns the inflated root. With true it would return
        // parent, and getRoot would then hand back parent instead of this layout's root.
        View root = inflater.inflate(R.layout.activity_todo_list, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTodoListBinding bind(@NonNull View rootView) {
        return new ActivityTodoListBinding(rootView);
    }
}
