/*
 * Inflates activity_lp_edit_img and resolves nine views into final fields, centred on an
 * LPEditView plus its surrounding layouts, a typeface button and an alpha SeekBar with its label.
 * There is no bind method, so instances come only from inflate and always own a freshly inflated
 * tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.printeredit.LPEditView;

/** View binding of layout activity_lp_edit_img. */
public final class ActivityLpEditImgBinding implements BindingHolder {
    private final View rootView;
    /**
     * rootLayout is looked up by id, while getRoot returns the inflated root. They are the same
     * object only if the layout root itself carries root_layout, because findViewById also matches
     * the view it is called on.
     */
    public final View rootLayout;
    public final LPEditView editView;
    public final View addTextLayout;
    public final View editLayout;
    public final View toolbarLayout;
    public final View mainPanel;
    public final View typefaceButton;
    /**
     * The binding does not connect alphaSeekBar to alphaLabel, so keeping the label in step with
     * the bar is up to the caller.
     */
    public final SeekBar alphaSeekBar;
    public final TextView alphaLabel;

    private ActivityLpEditImgBinding(View rootView) {
        this.rootView = rootView;
        this.rootLayout = rootView.findViewById(R.id.root_layout);
        this.editView = rootView.findViewById(R.id.edit_view);
        this.addTextLayout = rootView.findViewById(R.id.add_text_layout);
        this.editLayout = rootView.findViewById(R.id.edit_layout);
        this.toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        this.mainPanel = rootView.findViewById(R.id.main_panel);
        this.typefaceButton = rootView.findViewById(R.id.rb_text_typeface);
        this.alphaSeekBar = rootView.findViewById(R.id.alpha_seek_bar);
        this.alphaLabel = rootView.findViewById(R.id.alpha_label);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLpEditImgBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLpEditImgBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lp_edit_img, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // Calls the constructor directly, since this class has no bind step.
        return new ActivityLpEditImgBinding(root);
    }
}
