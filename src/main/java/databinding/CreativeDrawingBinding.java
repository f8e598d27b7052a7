/*
 * Inflates the creative_drawing layout and keeps references to its picture layers, scroll and
 * layout containers, and a text-style expand bar with word, underline and align panels. The expand
 * bar holds font size controls, bold, italic and strikethrough toggles, underline and align radio
 * groups, three underline style buttons and a line spacing list. There is no public bind, so
 * instances come only from inflate, which builds a new tree and then runs the constructor over it
 * once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;
import com.pritarel.alphaeggprinter.widget.FontSizeBar;

/** View binding of layout creative_drawing. */
public final class CreativeDrawingBinding implements BindingHolder {
    private final View rootView;
    public final ImageView ivBottomPic;
    public final ImageView ivMidPic;
    /**
     * The expand bar, its panels, and the close, mask and indent controls are typed View, which is
     * enough for visibility changes and click handling without casting.
     */
    public final View llExpandBar;
    public final View ivExpandBarClose;
    public final View vExpandBarMask;
    public final View llWordPanel;
    public final View llUnderlinePanel;
    public final View llAlignPanel;
    public final View ivIndentLeft;
    public final View ivIndentRight;
    public final ImageView ivTextWord;
    public final ImageView ivTextUnderline;
    public final ImageView ivTextAlign;
    public final ImageView ivFontReduce;
    public final ImageView ivFontAdd;
    public final CompoundButton cbBold;
    public final CompoundButton cbItalic;
    public final CompoundButton cbStrikethrough;
    public final FontSizeBar pbFontSize;
    public final RadioGroup rgUnderline;
    public final RadioGroup rgAlign;
    /**
     * These field names are shortened from ids that carry a rb_conventional_expand_bar prefix.
     * Renaming either side means changing the matching lookup in the constructor.
     */
    public final RadioButton rbUnderlineSolid;
    public final RadioButton rbUnderlineDotted;
    public final RadioButton rbUnderlineWavy;
    /**
     * As a RecyclerView, this list shows nothing until callers give it a layout manager and an
     * adapter.
     */
    public final RecyclerView rvLineSpacing;
    public final ScrollView svCreativeDrawing;
    public final RelativeLayout rlCreativeDrawing;
    public final FrameLayout flCreativeDrawing;

    /**
     * All twenty-seven lookups run once, each searching the whole tree below rootView. The fields
     * keep these views for the binding's lifetime, so if a view in the layout is replaced at
     * runtime, its field still points to the old one.
     */
    private CreativeDrawingBinding(View rootView) {
        this.rootView = rootView;
        this.ivBottomPic = rootView.findViewById(R.id.iv_bottom_pic);
        this.ivMidPic = rootView.findViewById(R.id.iv_mid_pic);
        this.llExpandBar = rootView.findViewById(R.id.ll_expand_bar);
        this.ivExpandBarClose = rootView.findViewById(R.id.iv_expand_bar_close);
        this.vExpandBarMask = rootView.findViewById(R.id.v_expand_bar_mask);
        this.llWordPanel = rootView.findViewById(R.id.ll_word_panel);
        this.llUnderlinePanel = rootView.findViewById(R.id.ll_underline_panel);
        this.llAlignPanel = rootView.findViewById(R.id.ll_align_panel);
        this.ivIndentLeft = rootView.findViewById(R.id.iv_indent_left);
        this.ivIndentRight = rootView.findViewById(R.id.iv_indent_right);
        this.ivTextWord = rootView.findViewById(R.id.iv_text_word);
        this.ivTextUnderline = rootView.findViewById(R.id.iv_text_underline);
        this.ivTextAlign = rootView.findViewById(R.id.iv_text_align);
        this.ivFontReduce = rootView.findViewById(R.id.iv_font_reduce);
        this.ivFontAdd = rootView.findViewById(R.id.iv_font_add);
        this.cbBold = rootView.findViewById(R.id.cb_bold);
        this.cbItalic = rootView.findViewById(R.id.cb_italic);
        this.cbStrikethrough = rootView.findViewById(R.id.cb_strikethrough);
        this.pbFontSize = rootView.findViewById(R.id.pb_font_size);
        this.rgUnderline = rootView.findViewById(R.id.rg_underline);
        this.rgAlign = rootView.findViewById(R.id.rg_align);
        this.rbUnderlineSolid = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_solid);
        this.rbUnderlineDotted = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_dotted);
        this.rbUnderlineWavy = rootView.findViewById(R.id.rb_conventional_expand_bar_underline_wavy);
        this.rvLineSpacing = rootView.findViewById(R.id.rv_line_spacing);
        this.svCreativeDrawing = rootView.findViewById(R.id.sv_creative_drawing);
        this.rlCreativeDrawing = rootView.findViewById(R.id.rl_creative_drawing);
        this.flCreativeDrawing = rootView.findViewById(R.id.fl_creative_drawing);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Example: inflate(inflater) is the same as inflate(inflater, null, false), which gives a
     * detached tree with no parent layout params.
     */
    public static CreativeDrawingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CreativeDrawingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's root, so the constructor
        // searches that root rather than parent. Attaching is done just below, when requested and
        // parent is non-null.
        View root = inflater.inflate(R.layout.creative_drawing, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new CreativeDrawingBinding(root);
    }
}
