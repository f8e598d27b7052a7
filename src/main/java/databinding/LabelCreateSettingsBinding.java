/*
 * Gives typed access to the controls of the label_create_settings screen: a back image and header
 * texts, three edit fields, three radio groups and a done text. inflate builds the tree, attaches
 * it only when asked and a parent is present, and calls bind; bind also wraps an existing root.
 * Every field is resolved once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout label_create_settings. */
public final class LabelCreateSettingsBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView deviceText;

    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final EditText widthEdit;

    @NonNull
    public final EditText heightEdit;

    @NonNull
    public final RadioGroup paperTypeGroup;

    @NonNull
    public final RadioGroup gapIntervalGroup;

    @NonNull
    public final RadioGroup rotateGroup;

    @NonNull
    public final TextView doneButton;

    private LabelCreateSettingsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.iv_label_create_settings_back);
        this.titleText = rootView.findViewById(R.id.tv_label_create_settings_title);
        this.deviceText = rootView.findViewById(R.id.tv_label_create_settings_device);
        // Field names do not match ids. Each field is looked up by its label_create_settings id,
        // for example nameEdit by et_label_create_settings_name and doneButton by
        // tv_label_create_settings, so renaming an id in the layout must be mirrored here.
        this.nameEdit = rootView.findViewById(R.id.et_label_create_settings_name);
        this.widthEdit = rootView.findViewById(R.id.et_label_create_settings_width);
        this.heightEdit = rootView.findViewById(R.id.et_label_create_settings_height);
        this.paperTypeGroup = rootView.findViewById(R.id.rg_label_create_settings_paper_type);
        this.gapIntervalGroup = rootView.findViewById(R.id.rg_label_create_settings_gap);
        this.rotateGroup = rootView.findViewById(R.id.rg_label_create_settings_rotate);
        this.doneButton = rootView.findViewById(R.id.tv_label_create_settings);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LabelCreateSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LabelCreateSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent only to get layout params. With attachToParent true
        // and parent null, nothing is attached and the returned root has no parent.
        View root = inflater.inflate(R.layout.label_create_settings, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LabelCreateSettingsBinding bind(@NonNull View rootView) {
        return new LabelCreateSettingsBinding(rootView);
    }
}
