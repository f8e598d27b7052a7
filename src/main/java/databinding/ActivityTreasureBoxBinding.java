/*
 * Inflates or wraps the activity_treasure_box layout and keeps the tab indicator and the back,
 * save and print buttons found in it. The buttons are typed as plain View, so callers can set
 * click listeners on them but can't use widget-specific methods without casting. Every instance
 * comes from bind with one root, and getRoot hands that root back.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** View binding of layout activity_treasure_box. */
public final class ActivityTreasureBoxBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final View btnBack;

    @NonNull
    public final View btnSave;

    @NonNull
    public final View btnPrint;

    /**
     * The ids use underscores (magic_indicator, btn_back) while the field names are camel case. If
     * an id is renamed in the layout, the matching lookup here must change too.
     */
    private ActivityTreasureBoxBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.magicIndicator = rootView.findViewById(R.id.magic_indicator);
        this.btnBack = rootView.findViewById(R.id.btn_back);
        this.btnSave = rootView.findViewById(R.id.btn_save);
        this.btnPrint = rootView.findViewById(R.id.btn_print);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTreasureBoxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTreasureBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_treasure_box, parent, false);
        // Both conditions are needed: the root is attached only when asked and only when there is
        // a parent to attach to. Otherwise it stays detached.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTreasureBoxBinding bind(@NonNull View rootView) {
        return new ActivityTreasureBoxBinding(rootView);
    }
}
