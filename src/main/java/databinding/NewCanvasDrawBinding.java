/*
 * Wraps the new_canvas_draw layout and exposes its drawing surface, undo and eraser images, and a
 * pen RadioGroup. The field names differ from the layout ids, which all carry a c_draw_ prefix, so
 * searching by field name will not find the ids. The constructor is private and there is no bind,
 * so inflate is the only way to create an instance.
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

/** View binding of layout new_canvas_draw. */
public final class NewCanvasDrawBinding implements BindingHolder {
    private final View rootView;
    public final DrawPadView drawCanvas;
    public final ImageView undoImage;
    public final ImageView eraserImage;
    public final RadioGroup penRadioGroup;

    /**
     * Field-to-id mapping, for example drawCanvas comes from c_draw_canvas and eraserImage from
     * c_draw_eraser_img.
     */
    private NewCanvasDrawBinding(View rootView) {
        this.rootView = rootView;
        this.drawCanvas = rootView.findViewById(R.id.c_draw_canvas);
        this.undoImage = rootView.findViewById(R.id.c_draw_undo_image);
        this.eraserImage = rootView.findViewById(R.id.c_draw_eraser_img);
        this.penRadioGroup = rootView.findViewById(R.id.c_draw_pen_group);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static NewCanvasDrawBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NewCanvasDrawBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only sets the root's layout params at this point.
        View root = inflater.inflate(R.layout.new_canvas_draw, parent, false);
        // Attaching needs both the flag and a non-null parent.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new NewCanvasDrawBinding(root);
    }
}
