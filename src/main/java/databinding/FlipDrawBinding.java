/*
 * Wraps the flip_draw layout and keeps typed references to its draw pad, eraser image, undo image
 * and radio group. The three-argument inflate builds the tree and passes its root to the private
 * constructor, which resolves each child once by id. The one-argument form delegates with no
 * parent. With no bind method, only a freshly inflated tree can be wrapped.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;

/** View binding of layout flip_draw. */
public final class FlipDrawBinding implements BindingHolder {
    private final View rootView;
    public final DrawPadView drawPadView;
    public final ImageView drawEraserImg;
    public final ImageView drawUndoImage;
    public final RadioGroup drawFunGroup;

    private FlipDrawBinding(View rootView) {
        this.rootView = rootView;
        this.drawPadView = rootView.findViewById(R.id.draw_pad_view);
        this.drawEraserImg = rootView.findViewById(R.id.draw_eraser_img);
        this.drawUndoImage = rootView.findViewById(R.id.draw_undo_image);
        this.drawFunGroup = rootView.findViewById(R.id.draw_fun_group);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FlipDrawBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FlipDrawBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params and the attach happens
        // below; it is skipped when parent is null even if attachToParent is true.
        View root = inflater.inflate(R.layout.flip_draw, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new FlipDrawBinding(root);
    }
}
