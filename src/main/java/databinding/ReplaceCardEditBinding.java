/*
 * Wraps layout replace_card_edit, a form with two button views, six EditTexts and two CheckBoxes,
 * all resolved once in the private constructor. Both inflate overloads funnel into bind, which is
 * also the entry point for a root inflated by other code. Each field holds whatever findViewById
 * returned for its id, so the layout must contain every id for the fields to be usable.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout replace_card_edit. */
public final class ReplaceCardEditBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View btnBack;

    @NonNull
    public final View btnPreview;

    @NonNull
    public final EditText etTaobaoId;

    @NonNull
    public final EditText etOrderNumber;

    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etContact;

    @NonNull
    public final EditText etReplaceReason;

    @NonNull
    public final EditText etAddress;

    @NonNull
    public final CheckBox cbReturn;

    @NonNull
    public final CheckBox cbReplace;

    /**
     * Lookups run in declaration order, and each one searches the whole subtree of rootView. The
     * first match for an id wins, so a duplicate id deeper in the tree would not be the one bound.
     */
    private ReplaceCardEditBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.btnBack = rootView.findViewById(R.id.btnBack);
        this.btnPreview = rootView.findViewById(R.id.btnPreview);
        this.etTaobaoId = rootView.findViewById(R.id.etTaobaoId);
        this.etOrderNumber = rootView.findViewById(R.id.etOrderNumber);
        this.etName = rootView.findViewById(R.id.etName);
        this.etContact = rootView.findViewById(R.id.etContact);
        this.etReplaceReason = rootView.findViewById(R.id.etReplaceReason);
        this.etAddress = rootView.findViewById(R.id.etAddress);
        this.cbReturn = rootView.findViewById(R.id.cbReturn);
        this.cbReplace = rootView.findViewById(R.id.cbReplace);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ReplaceCardEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReplaceCardEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent so its layout params apply, but never lets the inflater attach. Attaching
        // is decided by the check below.
        View root = inflater.inflate(R.layout.replace_card_edit, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReplaceCardEditBinding bind(@NonNull View rootView) {
        return new ReplaceCardEditBinding(rootView);
    }
}
