/*
 * Holds typed references to the HSV colour-editing layout: a picker, six slider bars for hue,
 * saturation, value, red, green and blue, old and new colour swatches, three switchable sections,
 * a mode group, a colour list and six value labels. The constructor is private and there is no
 * bind method, so inflate is the only way to create this class. Every instance therefore wraps a
 * tree it inflated itself. getRoot returns that tree's root so the caller can place it in a window
 * or parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.colorpicker.ColorBar;
import com.pritarel.alphaeggprinter.widget.colorpicker.ColorPicker;

/** View binding of layout lp_edit_color_hsv. */
public final class LpEditColorHsvBinding implements BindingHolder {
    /**
     * Root of the inflated tree; every public field below is a descendant found from it.
     */
    private final View rootView;
    public final ColorPicker colorPicker;
    public final ColorBar hueBar;
    public final ColorBar saturationBar;
    public final ColorBar valueBar;
    public final ColorBar redBar;
    public final ColorBar greenBar;
    public final ColorBar blueBar;
    public final View oldColorView;
    public final View newColorView;
    public final View rgbLayout;
    public final View hsbLayout;
    public final View normalLayout;
    public final RadioGroup modeGroup;
    public final RecyclerView colorList;
    public final TextView rValueText;
    public final TextView gValueText;
    public final TextView bValueText;
    public final TextView hValueText;
    public final TextView sValueText;
    public final TextView vValueText;

    /**
     * All twenty child lookups happen here, once. Any id absent from lp_edit_color_hsv leaves its
     * field null.
     */
    private LpEditColorHsvBinding(View rootView) {
        this.rootView = rootView;
        this.colorPicker = rootView.findViewById(R.id.color_picker);
        this.hueBar = rootView.findViewById(R.id.hue_bar);
        this.saturationBar = rootView.findViewById(R.id.saturation_bar);
        this.valueBar = rootView.findViewById(R.id.value_bar);
        this.redBar = rootView.findViewById(R.id.red_bar);
        this.greenBar = rootView.findViewById(R.id.green_bar);
        this.blueBar = rootView.findViewById(R.id.blue_bar);
        this.oldColorView = rootView.findViewById(R.id.old_color_view);
        this.newColorView = rootView.findViewById(R.id.new_color_view);
        this.rgbLayout = rootView.findViewById(R.id.rgb_layout);
        this.hsbLayout = rootView.findViewById(R.id.hsb_layout);
        this.normalLayout = rootView.findViewById(R.id.normal_layout);
        this.modeGroup = rootView.findViewById(R.id.mode_group);
        this.colorList = rootView.findViewById(R.id.color_list);
        this.rValueText = rootView.findViewById(R.id.r_value_text);
        this.gValueText = rootView.findViewById(R.id.g_value_text);
        this.bValueText = rootView.findViewById(R.id.b_value_text);
        this.hValueText = rootView.findViewById(R.id.h_value_text);
        this.sValueText = rootView.findViewById(R.id.s_value_text);
        this.vValueText = rootView.findViewById(R.id.v_value_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent: the view is neither attached nor given layout params derived from a
     * parent.
     */
    public static LpEditColorHsvBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LpEditColorHsvBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is consulted only for layout params at this point. attachToRoot stays false,
        // so the caller's flag alone decides whether the view is attached.
        View root = inflater.inflate(R.layout.lp_edit_color_hsv, parent, false);
        // The root is added only when requested and when a parent exists to add it to.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // Constructs the binding directly; this is the only place an instance is created.
        return new LpEditColorHsvBinding(root);
    }
}
