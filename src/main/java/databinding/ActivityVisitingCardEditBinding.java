/*
 * Inflates or wraps the activity_visiting_card_edit layout and exposes its back and print buttons,
 * QR code and logo images, seven text fields and the default-style container. The text fields are
 * typed EditText, so callers read and fill the card's entries through them directly. Construction
 * runs only through bind. The private constructor looks each view up once, and the final fields
 * keep those references for the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_visiting_card_edit. */
public final class ActivityVisitingCardEditBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final View btnBack;

    @NonNull
    public final View btnPrint;

    @NonNull
    public final ImageView ivQrCode;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etPosition;

    @NonNull
    public final EditText etCompany;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final EditText etUrl;

    @NonNull
    public final EditText etEmail;

    @NonNull
    public final EditText etAddress;

    @NonNull
    public final View layoutDefaultStyle;

    /**
     * Each id matches its field name exactly, and each lookup searches rootView and all its
     * descendants.
     */
    private ActivityVisitingCardEditBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.btnBack = rootView.findViewById(R.id.btnBack);
        this.btnPrint = rootView.findViewById(R.id.btnPrint);
        this.ivQrCode = rootView.findViewById(R.id.ivQrCode);
        this.ivLogo = rootView.findViewById(R.id.ivLogo);
        this.etName = rootView.findViewById(R.id.etName);
        this.etPosition = rootView.findViewById(R.id.etPosition);
        this.etCompany = rootView.findViewById(R.id.etCompany);
        this.etPhone = rootView.findViewById(R.id.etPhone);
        this.etUrl = rootView.findViewById(R.id.etUrl);
        this.etEmail = rootView.findViewById(R.id.etEmail);
        this.etAddress = rootView.findViewById(R.id.etAddress);
        this.layoutDefaultStyle = rootView.findViewById(R.id.layoutDefaultStyle);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVisitingCardEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the tree is built detached and without parent
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVisitingCardEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Example: inflate(inflater, container, true) builds the tree with container's layout
        // params, adds it as container's last child, then binds it. With false, the same tree is
        // built but container is left unchanged.
        View root = inflater.inflate(R.layout.activity_visiting_card_edit, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVisitingCardEditBinding bind(@NonNull View rootView) {
        return new ActivityVisitingCardEditBinding(rootView);
    }
}
