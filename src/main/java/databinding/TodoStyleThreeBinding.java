package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout todo_style_three. */
public final class TodoStyleThreeBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout llContainer;

    @NonNull
    public final ImageView ivFirstIcon;

    @NonNull
    public final ImageView ivSecondIcon;

    @NonNull
    public final ImageView ivThirdIcon;

    @NonNull
    public final ImageView ivBackground;

    @NonNull
    public final TextView tvTitle;

    /**
     * The six ids are resolved once, in this order, against this root alone. The fields then keep
     * those views for the binding's lifetime.
     */
    private TodoStyleThreeBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.llContainer = rootView.findViewById(R.id.llContainer);
        this.ivFirstIcon = rootView.findViewById(R.id.ivFirstIcon);
        this.ivSecondIcon = rootView.findViewById(R.id.ivSecondIcon);
        this.ivThirdIcon = rootView.findViewById(R.id.ivThirdIcon);
        this.ivBackground = rootView.findViewById(R.id.ivBackground);
        this.tvTitle = rootView.findViewById(R.id.tvTitle);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TodoStyleThreeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TodoStyleThreeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.todo_style_three, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TodoStyleThreeBinding bind(@NonNull View rootView) {
        return new TodoStyleThreeBinding(rootView);
    }
}
