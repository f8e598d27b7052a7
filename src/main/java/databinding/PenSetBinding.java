/*
 * Wraps the pen_set layout, which has two SeekBars for size and alpha, a pen preview view and a
 * value label. All ids share the draw_pen_set_ prefix while the field names drop it. Creation goes
 * only through inflate, since the constructor is private and no bind method exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.drawpadview.PenPreviewView;

/** View binding of layout pen_set. */
public final class PenSetBinding implements BindingHolder {
    private final View rootView;
    public final SeekBar sizeSeekBar;
    public final SeekBar alphaSeekBar;
    public final PenPreviewView penPreview;
    public final TextView valueText;

    /**
     * Each lookup maps a prefixed id to a shorter field; for example sizeSeekBar comes from
     * draw_pen_set_seekBar_size. An absent id leaves the field null.
     */
    private PenSetBinding(View rootView) {
        this.rootView = rootView;
        this.sizeSeekBar = rootView.findViewById(R.id.draw_pen_set_seekBar_size);
        this.alphaSeekBar = rootView.findViewById(R.id.draw_pen_set_seekBar_alpha);
        this.penPreview = rootView.findViewById(R.id.draw_pen_set_preview);
        this.valueText = rootView.findViewById(R.id.draw_pen_set_value_tv);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PenSetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PenSetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent helps build layout params; attaching is decided afterwards.
        View root = inflater.inflate(R.layout.pen_set, parent, false);
        // A true flag with a null parent leaves the root unattached.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new PenSetBinding(root);
    }
}
