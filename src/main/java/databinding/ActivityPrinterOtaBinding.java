/*
 * Inflates or wraps activity_printer_ota and resolves seven views by id: three buttons typed only
 * as View, one ImageView and three TextViews. Every entry point ends in bind and the private
 * constructor. The host therefore gets either a fresh tree or a wrapper around an existing one,
 * with the same fixed references either way.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_printer_ota. */
public final class ActivityPrinterOtaBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    /**
     * The three buttons are plain View, so click listeners attach directly, but subtype-specific
     * calls need a cast.
     */
    @NonNull
    public final View backButton;

    @NonNull
    public final View cancelButton;

    @NonNull
    public final View doneButton;

    @NonNull
    public final ImageView btIcon;

    /**
     * The binding sets no text on these TextViews; filling them is up to the host.
     */
    @NonNull
    public final TextView addressText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView versionText;

    private ActivityPrinterOtaBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.backButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.doneButton = rootView.findViewById(R.id.doneButton);
        this.btIcon = rootView.findViewById(R.id.btIcon);
        this.addressText = rootView.findViewById(R.id.addressText);
        this.nameText = rootView.findViewById(R.id.nameText);
        this.versionText = rootView.findViewById(R.id.versionText);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPrinterOtaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPrinterOtaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With false the inflater returns the layout root, which bind requires; with true it would
        // return parent.
        View root = inflater.inflate(R.layout.activity_printer_ota, parent, false);
        // Both conditions must hold, so a null parent with the flag set yields a detached view.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Public so an already-inflated activity_printer_ota tree can be wrapped without inflating it
     * again.
     */
    @NonNull
    public static ActivityPrinterOtaBinding bind(@NonNull View rootView) {
        return new ActivityPrinterOtaBinding(rootView);
    }
}
