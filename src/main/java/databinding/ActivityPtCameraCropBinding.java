/*
 * Inflates activity_pt_camera_crop and resolves fifteen views into final fields. They are two
 * image surfaces (a CropImageView and a DrawPadView), two SeekBars, a set of panels and bars,
 * three colour buttons and an ImageView. Several field names differ from their layout ids, so the
 * constructor's mapping is the place to check when an id changes. Instances come only from
 * inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout activity_pt_camera_crop. */
public final class ActivityPtCameraCropBinding implements BindingHolder {

    private final View rootView;
    public final CropImageView cropImageView;
    public final DrawPadView editPadView;
    public final SeekBar eraserSizeSeekBar;
    public final SeekBar adjustSeekBar;
    public final View adjustPanel;
    public final View colorPanel;
    public final View cropModeBar;
    public final View cropModeImage;
    public final View editTopBar;
    public final View editBottomBar;
    public final View eraserToolBar;
    public final View colorRedButton;
    public final View colorBlueButton;
    public final View colorAllButton;
    public final ImageView functionIcon;

    private ActivityPtCameraCropBinding(View rootView) {
        this.rootView = rootView;
        this.cropImageView = rootView.findViewById(R.id.pt_cam_crop_image);
        this.editPadView = rootView.findViewById(R.id.pt_cam_crop_edit_pad);
        // The two SeekBars come from different areas, the bottom eraser bar and the adjust panel,
        // so swapping these ids would wire each control to the other slider.
        this.eraserSizeSeekBar = rootView.findViewById(R.id.pt_cam_crop_bottom_eraser_size_sb);
        this.adjustSeekBar = rootView.findViewById(R.id.pt_cam_crop_adjust_sb);
        this.adjustPanel = rootView.findViewById(R.id.pt_cam_crop_adjust_panel);
        this.colorPanel = rootView.findViewById(R.id.pt_cam_crop_color_panel);
        this.cropModeBar = rootView.findViewById(R.id.pt_cam_crop_mode_bar);
        // cropModeImage maps to pt_cam_crop_mode_top, not to an id named after the field.
        this.cropModeImage = rootView.findViewById(R.id.pt_cam_crop_mode_top);
        this.editTopBar = rootView.findViewById(R.id.pt_cam_crop_edit_top);
        this.editBottomBar = rootView.findViewById(R.id.pt_cam_crop_edit_bottom);
        this.eraserToolBar = rootView.findViewById(R.id.pt_cam_crop_eraser_bar);
        this.colorRedButton = rootView.findViewById(R.id.pt_cam_crop_bottom_color_red);
        this.colorBlueButton = rootView.findViewById(R.id.pt_cam_crop_bottom_color_blue);
        this.colorAllButton = rootView.findViewById(R.id.pt_cam_crop_bottom_color_all);
        // functionIcon maps to pt_cam_crop_edit_bottom_print. Renaming that id must be mirrored
        // here, since the field name does not follow it.
        this.functionIcon = rootView.findViewById(R.id.pt_cam_crop_edit_bottom_print);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityPtCameraCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPtCameraCropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pt_camera_crop, parent, false);
        // Only the flag is tested, so attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Constructs directly; this binding has no bind method.
        return new ActivityPtCameraCropBinding(root);
    }
}
