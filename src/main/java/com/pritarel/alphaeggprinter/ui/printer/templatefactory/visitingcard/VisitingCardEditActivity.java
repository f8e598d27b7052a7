/*
 * Lets the user fill in a visiting card and print it. The text comes from edit boxes, while a QR
 * code and a logo are each chosen through an image picker, cropped square by UCrop into a fixed
 * file, and decoded into a bitmap held by the activity. pickTarget records which of the two is
 * being picked, because the picker and crop results come back later through onActivityResult. It
 * is saved with the instance state together with the style and flags for which pictures exist.
 * Printing inflates the layout for the chosen style off-screen, fills it, renders it to a PNG and
 * opens the preview screen with its path.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.visitingcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.FileNameUtils;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Objects;

import databinding.ActivityVisitingCardEditBinding;

public class VisitingCardEditActivity extends BaseActivity<ActivityVisitingCardEditBinding> {
    private static final String TAG = "VisitingCardEditActivity";
    /**
     * Values of pickTarget; any value other than PICK_LOGO is handled as the QR code.
     */
    private static final int PICK_QR_CODE = 0;
    private static final int PICK_LOGO = 1;
    /** Each target's fixed crop output file under Pictures, read back on recreation. */
    private static final String QR_CODE_CROP_FILE = "visiting_card_qrcode.jpg";
    private static final String LOGO_CROP_FILE = "visiting_card_logo.jpg";
    /**
     * styleIndex indexes layoutIds, so it must be 0 to 2 by the time printing runs; pickTarget
     * starts at PICK_QR_CODE.
     */
    private int styleIndex, pickTarget = 0;
    /**
     * Card layouts in style-index order; each one must contain every view id that renderCard looks
     * up.
     */
    private int[] layoutIds = new int[] {
            R.layout.layout_visiting_card_template_style_01,
            R.layout.layout_visiting_card_template_style_02,
            R.layout.layout_visiting_card_template_style_03,
    };
    /**
     * Null until a crop finishes or its file is read back; in that case the card is rendered with
     * that image view empty.
     */
    private Bitmap qrCodeBitmap, logoBitmap;

    @Override
    public void initFragments() {

    }

    @Override
    public ActivityVisitingCardEditBinding createBinding() {
        return ActivityVisitingCardEditBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public void bindListeners() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnPrint.setOnClickListener(this::onPrintClick);
        binding.ivQrCode.setOnClickListener(this::onQrCodeClick);
        binding.ivLogo.setOnClickListener(this::onLogoClick);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                // Started without extras, the first style is used.
                styleIndex = intent.getIntExtra("visiting_card_style", 0);
            }
        } else {
            styleIndex = savedInstanceState.getInt("mVistingCardStyle");
            // The crop under way keeps its target, and the pictures already cropped are read back
            // from their crop files.
            pickTarget = savedInstanceState.getInt("mVistingCardPickTarget");
            File basePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (savedInstanceState.getBoolean("mVistingCardQrCode")) {
                // decodeFile returns null if the crop file is missing or unreadable, which leaves
                // the view empty.
                qrCodeBitmap = BitmapFactory.decodeFile(new File(basePath, QR_CODE_CROP_FILE).getAbsolutePath());
                binding.ivQrCode.setImageBitmap(qrCodeBitmap);
            }
            if (savedInstanceState.getBoolean("mVistingCardLogo")) {
                logoBitmap = BitmapFactory.decodeFile(new File(basePath, LOGO_CROP_FILE).getAbsolutePath());
                binding.ivLogo.setImageBitmap(logoBitmap);
            }
        }
        // Only the first style hands its on-screen layout to the presenter; the other styles do
        // not set a target view here.
        if (styleIndex == 0) {
            getPresenter().setTargetView(binding.layoutDefaultStyle);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onPrintClick(View v) {
        // The preview file has a fixed name, so each print overwrites the last one. If saving
        // fails, no preview is opened.
        File basePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String picPath = new File(basePath, "visiting_card_print_preview.png").getAbsolutePath();
        Bitmap bitmap = renderCard(layoutIds[styleIndex]);
        boolean result = BitmapUtils.saveBitmap(bitmap, picPath);
        if (result) {
            Intent intent = new Intent(this, PreviewPageActivity.class);
            intent.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            intent.putExtra("print_preview_pic_path", picPath);
            startActivity(intent);
        }
    }

    private Bitmap renderCard(int cardLayoutId) {
        // Inflated without a parent, so the card is never shown on screen and exists only to be
        // drawn into a bitmap.
        View card = LayoutInflater.from(this).inflate(cardLayoutId, null, false);
        ImageView qrCodeIv = card.findViewById(R.id.iv_qr_code);
        CircleImageView logoCiv = card.findViewById(R.id.civ_logo);
        TextView nameTv = card.findViewById(R.id.tv_name);
        TextView positionTv = card.findViewById(R.id.tv_positon);
        TextView compnayTv = card.findViewById(R.id.tv_company);
        TextView phoneTv = card.findViewById(R.id.tv_phone);
        TextView urlTv = card.findViewById(R.id.tv_url);
        TextView emailTv = card.findViewById(R.id.tv_email);
        TextView addressTv = card.findViewById(R.id.tv_address);

        qrCodeIv.setImageBitmap(qrCodeBitmap);
        logoCiv.setImageBitmap(logoBitmap);
        // The text is read from the edit boxes at the moment of printing, so the card reflects the
        // current input.
        nameTv.setText(getTrimmedText(binding.etName));
        positionTv.setText(getTrimmedText(binding.etPosition));
        compnayTv.setText(getTrimmedText(binding.etCompany));
        phoneTv.setText(getTrimmedText(binding.etPhone));
        urlTv.setText(getTrimmedText(binding.etUrl));
        emailTv.setText(getTrimmedText(binding.etEmail));
        addressTv.setText(getTrimmedText(binding.etAddress));

        return BitmapUtils.viewToBitmap(card);
    }

    private void onQrCodeClick(View v) {
        pickTarget = PICK_QR_CODE;
        exportCard();
    }

    private void onLogoClick(View v) {
        pickTarget = PICK_LOGO;
        exportCard();
    }

    private void exportCard() {
        // Only shows the picker. The chosen image arrives in the 6001/6002 branch of
        // onActivityResult, where the pickTarget set by the caller decides its destination.
        new ImagePickerHelper(activity).showDialog();
    }

    private void startCrop(@NonNull Uri uri) {
        final int white = ContextCompat.getColor(this, R.color.white);
        final int black = ContextCompat.getColor(this, R.color.black);
        final int transparent = ContextCompat.getColor(this, R.color.transparent);
        // Each target crops into its own file, so a new crop replaces that target's previous
        // picture on disk and leaves the other target's file untouched.
        String destinationFileName = QR_CODE_CROP_FILE;
        if (this.pickTarget == PICK_LOGO) {
            destinationFileName = LOGO_CROP_FILE;
        }
        UCrop.Options options = new UCrop.Options();
        final UCrop crop = UCrop.of(uri, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), destinationFileName)));
        //设置图片长宽比
        crop.withAspectRatio(1, 1);
        options.setAllowedGestures(3, 0, 3);
        options.setToolbarTitle(getString(R.string.ucrop_pic));
        options.setCropGridStrokeWidth(2);
        options.setCropFrameStrokeWidth(5);
        options.setMaxScaleMultiplier(3);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setToolbarWidgetColor(white);
        options.setDimmedLayerColor(transparent);
        options.setToolbarColor(black);
        options.setCropGridColor(white);
        options.setCropFrameColor(white);
        crop.withOptions(options);
        // Starts UCrop's own activity, whose result comes back to onActivityResult with request
        // code 69.
        crop.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择返回
        if (requestCode == 6001 || requestCode == 6002) {
            // A cancelled pick or a missing result intent ends here without cropping. The return
            // keeps picker results out of the crop branches below.
            if (resultCode == RESULT_OK && data != null) {
                Uri dataUri = ImagePickerHelper.getResultUri(requestCode, data);
                if (dataUri != null) {
                    startCrop(dataUri);
                }
            }
            return;
        }
        // 裁剪完成
        if (requestCode == 69 && resultCode == RESULT_OK) {
            // The output uri points at the destination file chosen in startCrop. The decoded
            // bitmap fills the slot that pickTarget selects.
            Uri uri = UCrop.getOutput(data);
            String path = FileNameUtils.getFilePath(uri);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (this.pickTarget == PICK_QR_CODE) {
                this.qrCodeBitmap = bitmap;
                binding.ivQrCode.setImageBitmap(bitmap);
            } else {
                this.logoBitmap = bitmap;
                binding.ivLogo.setImageBitmap(bitmap);
            }
            return;
        }
        // 裁剪出错
        if (96 == resultCode) {
            // Checks only the result code, 96 being UCrop's error result; Objects.toString turns a
            // missing error into the text "null".
            getPresenter().showToast(Objects.toString(UCrop.getError(data)));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in initViews on recreation.
        outState.putInt("mVistingCardStyle", styleIndex);
        // Only flags are saved for the pictures, not the bitmaps; initViews reloads each flagged
        // picture from its crop file.
        outState.putInt("mVistingCardPickTarget", pickTarget);
        outState.putBoolean("mVistingCardQrCode", qrCodeBitmap != null);
        outState.putBoolean("mVistingCardLogo", logoBitmap != null);
        super.onSaveInstanceState(outState);
    }
}
