/*
 * Wraps the play_draw layout: a title bar with its text and share and save images, a content area
 * holding a DrawPadView, and a play control area with start and stop views. Every id starts with
 * play_draw_ while the field names are shorter and sometimes reworded, so a field cannot be found
 * by searching for its id. The constructor is private and there is no bind, so inflate is the only
 * way in.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;

/** View binding of layout play_draw. */
public final class PlayDrawBinding implements BindingHolder {
    private final View rootView;
    public final View titleBar;
    public final TextView titleText;
    public final View contentLayout;
    public final DrawPadView drawPadView;
    public final View playControlLayout;
    public final View playStartView;
    public final View playStopView;
    public final ImageView titleShareImage;
    public final ImageView titleSaveImage;

    /**
     * Nine lookups run once from rootView. For example titleBar maps to play_draw_title_layout,
     * and drawPadView maps to play_draw_pad_view.
     */
    private PlayDrawBinding(View rootView) {
        this.rootView = rootView;
        this.titleBar = rootView.findViewById(R.id.play_draw_title_layout);
        this.titleText = rootView.findViewById(R.id.play_draw_title_txt);
        this.contentLayout = rootView.findViewById(R.id.play_draw_content_layout);
        this.drawPadView = rootView.findViewById(R.id.play_draw_pad_view);
        this.playControlLayout = rootView.findViewById(R.id.play_draw_control_layout);
        this.playStartView = rootView.findViewById(R.id.play_draw_play_start);
        this.playStopView = rootView.findViewById(R.id.play_draw_play_stop);
        this.titleShareImage = rootView.findViewById(R.id.play_draw_title_share_img);
        this.titleSaveImage = rootView.findViewById(R.id.play_draw_title_save_img);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PlayDrawBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayDrawBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when present, shapes the root's layout params without attaching it.
        View root = inflater.inflate(R.layout.play_draw, parent, false);
        // The root is added only when requested and a parent exists.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new PlayDrawBinding(root);
    }
}
