/*
 * Collects replace-card details in a form and turns them into a printable picture. cardStyle comes
 * from the launching intent or is restored after recreation, and it picks one of three card
 * layouts. The preview button inflates that layout off screen and copies the trimmed form text and
 * the two checkbox states into it. It then renders the layout to a bitmap, saves it as a PNG in
 * the app's pictures folder and opens PreviewPageActivity on that file.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.replacecard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.io.File;

import databinding.ReplaceCardEditBinding;

public class ReplaceCardEditActivity extends BaseActivity<ReplaceCardEditBinding> {

    private int cardStyle;

    /**
     * Indexed by cardStyle, so 0, 1 and 2 pick styles 01, 02 and 03; any other value makes the
     * lookup in onPreviewClick throw ArrayIndexOutOfBoundsException.
     */
    private final int[] layoutIds = {
            R.layout.layout_replace_card_template_style_01, R.layout.layout_replace_card_template_style_02, R.layout.layout_replace_card_template_style_03
    };

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public ReplaceCardEditBinding createBinding() {
        return ReplaceCardEditBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindListeners() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnPreview.setOnClickListener(this::onPreviewClick);
    }

    @Override
    public void initData(Bundle bundle) {
        if(isFirstCreate){
            Intent intent = getIntent();
            // A missing extra gives style 0, the first layout.
            if(intent != null) cardStyle = intent.getIntExtra("replace_card_style",0);
        }else {
            // Reads the key written in onSaveInstanceState.
            cardStyle = bundle.getInt("mReplaceCardStyle");
        }
    }

    private void onBackClick(View view){
        finish();
    }

    private void onPreviewClick(View view){
        // Every preview writes the same file name, so it overwrites the picture from the previous
        // preview.
        String path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "replace_card_print_preview.png").getAbsolutePath();
        boolean res = BitmapUtils.saveBitmap(createCardBitmap(layoutIds[cardStyle]),path);
        // If saving fails, no preview opens and the user gets no message.
        if(res){
            Intent scanIntent = new Intent(this, PreviewPageActivity.class);
            // No print_preview_pic_show extra is set, so the preview screen decodes this saved
            // file.
            scanIntent.putExtra("print_preview_title",getString(R.string.pt_template_print_preview_title));
            scanIntent.putExtra("print_preview_pic_path",path);
            startActivity(scanIntent);
        }
    }

    private Bitmap createCardBitmap(int layoutId){
        // Inflated with no parent and never shown; it only serves as the source that viewToBitmap
        // renders.
        View view = LayoutInflater.from(this).inflate(layoutId,null,false);

        TextView tv_taobao_id = view.findViewById(R.id.tv_taobao_id);
        TextView tv_order_number = view.findViewById(R.id.tv_order_number);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_contact = view.findViewById(R.id.tv_contact);
        ImageView iv_return = view.findViewById(R.id.iv_return);
        ImageView iv_replace = view.findViewById(R.id.iv_replace);
        TextView tv_replace_reason = view.findViewById(R.id.tv_replace_reason);
        TextView tv_address = view.findViewById(R.id.tv_address);

        tv_taobao_id.setText(getTrimmedText(binding.etTaobaoId));
        tv_order_number.setText(getTrimmedText(binding.etOrderNumber));
        tv_name.setText(getTrimmedText(binding.etName));
        tv_contact.setText(getTrimmedText(binding.etContact));
        // The checkbox states become selected or empty box images on the card.
        iv_return.setImageResource(binding.cbReturn.isChecked() ? R.mipmap.ic_box_selected : R.mipmap.ic_box_normal);
        iv_replace.setImageResource(binding.cbReplace.isChecked() ? R.mipmap.ic_box_selected : R.mipmap.ic_box_normal);
        tv_replace_reason.setText(getTrimmedText(binding.etReplaceReason));
        tv_address.setText(getTrimmedText(binding.etAddress));

        return BitmapUtils.viewToBitmap(view);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("mReplaceCardStyle",cardStyle);
        super.onSaveInstanceState(outState);
    }
}
