/*
 * Inflates the ctbg_tu_ya layout and holds a drawing pad, an eraser image, an undo control and a
 * pen radio group. Instances come only from inflate, which builds a fresh tree, attaches it when
 * asked, and then looks each view up once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout ctbg_tu_ya. */
public final class CtbgTuYaBinding implements BindingHolder {

    private final View rootView;
    public final DrawPadView drawView;
    public final ImageView eraserImage;
    public final View undoImage;
    public final RadioGroup penGroup;

    /**
     * drawView has the project's DrawPadView type, so print_tuya_draw_view must name a view of
     * that class or the assignment throws ClassCastException.
     */
    private CtbgTuYaBinding(View rootView) {
        this.rootView = rootView;
        this.drawView = rootView.findViewById(R.id.print_tuya_draw_view);
        this.eraserImage = rootView.findViewById(R.id.print_tuya_eraser_img);
        this.undoImage = rootView.findViewById(R.id.print_tuya_undo_image);
        this.penGroup = rootView.findViewById(R.id.print_tuya_pen_group);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CtbgTuYaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CtbgTuYaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes root the layout's own root, which the constructor then searches
        // for the four views.
        View root = inflater.inflate(R.layout.ctbg_tu_ya, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CtbgTuYaBinding(root);
    }
}
