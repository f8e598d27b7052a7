/*
 * Edits a sticky note drawn on one of 22 background styles, chosen by an index from the launching
 * intent or from saved state. After the first layout, the note container is resized to the
 * background image's aspect ratio and the text field gets that style's margins. Handwriting is
 * inserted as images, each covering the placeholder text "[12]", and the cursor seek bar and the
 * delete button step over a whole placeholder. Preview renders the container to a PNG and opens
 * PreviewPageActivity with its path. The layout callback reads stylePaddings, which initData
 * fills.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.stickynote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.pritarel.alphaeggprinter.widget.templatefac.HandWritingView;

import java.io.File;

import databinding.StickyNoteBinding;

public class StickyNoteActivity extends BaseActivity<StickyNoteBinding> {
    /**
     * Rest point of the cursor seek bar: each drag starts from it and the bar returns to it on
     * release, so only the direction of movement counts.
     */
    private static final int DEFAULT_PROGRESS = 50;
    /**
     * Background per style: 22 entries in the same order as the rows of stylePaddings. styleIndex
     * picks from both, so it must stay within 0..21.
     */
    private final int[] styleResIds = {
            R.mipmap.pic_sticky_note_style_01,
            R.mipmap.pic_sticky_note_style_02,
            R.mipmap.pic_sticky_note_style_03,
            R.mipmap.pic_sticky_note_style_04,
            R.mipmap.pic_sticky_note_style_05,
            R.mipmap.pic_sticky_note_style_06,
            R.mipmap.pic_sticky_note_style_07,
            R.mipmap.pic_sticky_note_style_08,
            R.mipmap.pic_sticky_note_style_09,
            R.mipmap.pic_sticky_note_style_10,
            R.mipmap.pic_sticky_note_style_11,
            R.mipmap.pic_sticky_note_style_12,
            R.mipmap.pic_sticky_note_style_13,
            R.mipmap.pic_sticky_note_style_14,
            R.mipmap.pic_sticky_note_style_15,
            R.mipmap.pic_sticky_note_style_16,
            R.mipmap.pic_sticky_note_style_17,
            R.mipmap.pic_sticky_note_style_18,
            R.mipmap.pic_sticky_note_style_19,
            R.mipmap.pic_sticky_note_style_20,
            R.mipmap.pic_sticky_note_style_21,
            R.mipmap.pic_sticky_note_style_22,
    };
    private int styleIndex;
    /**
     * One row per style holding the text field's left, top, right and bottom margins, in the order
     * setMargins takes them.
     */
    private int[][] stylePaddings;
    /**
     * Last progress seen during a drag, or -1 after a reset; the first user event after a reset is
     * only recorded and does not move the cursor.
     */
    private int lastProgress = -1;
    /**
     * 4, the number of characters each inserted image takes up in the text.
     */
    private final int imageTagLength = "[12]".length();

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Writes the snapshot to the same file name in the app's external Pictures directory each time
     * and passes its absolute path and a title as extras to PreviewPageActivity.
     */
    private void onPreviewClicked(View view) {
        File image = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sticky_note_print_preview.png");
        String imageAbsolutePath = image.getAbsolutePath();
        // 预览图会截取悬浮的光标，所以这里需要隐藏光标
        binding.editText.setCursorVisible(false);
        Bitmap bitmap = BitmapUtils.viewToBitmap(binding.noteContainer);
        boolean ok = BitmapUtils.saveBitmap(bitmap, imageAbsolutePath);
        // If saving fails, no preview opens and no message is shown.
        if (ok) {
            Intent intent = new Intent(this, PreviewPageActivity.class);
            intent.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            intent.putExtra("print_preview_pic_path", imageAbsolutePath);
            startActivity(intent);
        }
        // Runs on both outcomes, so the cursor reappears even when saving fails.
        binding.editText.setCursorVisible(true);
    }

    /**
     * Called by the handwriting view on each content change. The captured writing goes through
     * BitmapUtils.scaleBitmap and then insertImage, which drops it if it is null or if the text is
     * at its limit.
     */
    private void insertHandWriting(HandWritingView hw) {
        Bitmap bitmap = BitmapUtils.scaleBitmap(0.08f, 0.045f, BitmapUtils.getWritingBitmap(hw));
        insertImage(bitmap);
    }

    private void onSpaceClicked(View view) {
        insertSpace();
    }

    private void onNewlineClicked(View view) {
        insertNewline();
    }

    private void onDeleteClicked(View view) {
        deleteBackward();
    }

    private void onKeyboardClicked(View view) {
        showKeyboard(binding.editText, context);
    }

    private void onHideKeyboardClicked(View view) {
        hideSoftKeyboard();
    }

    @Override
    public void requestEditFocus() {
        binding.editText.setFocusable(true);
        binding.editText.requestFocus();
    }

    @Override
    public void initListeners() {
        binding.noteContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so it runs only once; setLayoutParams below requests another
                // layout pass, which would otherwise call it again.
                binding.noteContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int bgResId = styleResIds[styleIndex];
                // For style index 1, a separate background is used when LanguageUtils.isJapanese
                // is true; the margins still come from row 1 of stylePaddings.
                if (LanguageUtils.isJapanese(activity) && styleIndex == 1) {
                    bgResId = R.mipmap.pic_sticky_note_style_02_ja;
                }
                binding.noteContainer.setBackgroundResource(bgResId);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, with no pixels, to get the image's width and height
                // for the aspect ratio.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), bgResId, options);

                ViewGroup.LayoutParams layoutParams = binding.noteContainer.getLayoutParams();
                // Height = container width / image width * image height, computed in float.
                // Example: a 1080 px container and a 540 x 810 image give 1080 / 540 * 810 = 1620
                // px.
                layoutParams.height = Math.round((float) binding.noteContainer.getWidth() / options.outWidth * options.outHeight);
                binding.noteContainer.setLayoutParams(layoutParams);
                // Copies the text field's current width and height into new LinearLayout params so
                // that only the margins change.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(binding.editText.getLayoutParams());
                int[] itemValues = stylePaddings[styleIndex];
                layoutParams2.setMargins(itemValues[0], itemValues[1], itemValues[2], itemValues[3]);
                binding.editText.setLayoutParams(layoutParams2);
            }
        });
        binding.backButton.setOnClickListener(this::onBackClicked);
        // An empty listener makes the blocker take taps, so they do not reach the views behind it.
        binding.clickBlocker.setOnClickListener(v -> {});
        binding.previewButton.setOnClickListener(this::onPreviewClicked);

        binding.inputPanel.handWritingView.setOnContentChangeListener(this::insertHandWriting);
        binding.inputPanel.spaceButton.setOnClickListener(this::onSpaceClicked);
        binding.inputPanel.newlineButton.setOnClickListener(this::onNewlineClicked);
        binding.inputPanel.deleteButton.setOnClickListener(this::onDeleteClicked);
        binding.inputPanel.keyboardButton.setOnClickListener(this::onKeyboardClicked);
        binding.inputPanel.hideKeyboardButton.setOnClickListener(this::onHideKeyboardClicked);

        ScreenUtil.initWindow(getWindow());
        // Swaps the bottom panel between two modes. While the soft keyboard is up, the handwriting
        // area and the space, newline, delete and keyboard buttons are hidden and only the
        // hide-keyboard button shows. When the keyboard goes down, this is reversed.
        KeyboardHelper.with(this).setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // 键盘弹起
                ScreenUtil.setVisible(binding.inputPanel.handWritingContainer, false);
                if (binding != null && binding.inputPanel.handWritingView != null) {
                    binding.inputPanel.handWritingView.setVisibility(View.GONE);
                    binding.inputPanel.spaceButton.setVisibility(View.GONE);
                    binding.inputPanel.newlineButton.setVisibility(View.GONE);
                    binding.inputPanel.deleteButton.setVisibility(View.GONE);
                    binding.inputPanel.keyboardButton.setVisibility(View.GONE);
                    binding.inputPanel.hideKeyboardButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // 键盘收起
                ScreenUtil.setVisible(binding.inputPanel.handWritingContainer, true);
                if (binding != null && binding.inputPanel.handWritingView != null) {
                    binding.inputPanel.handWritingView.setVisibility(View.VISIBLE);
                    binding.inputPanel.spaceButton.setVisibility(View.VISIBLE);
                    binding.inputPanel.newlineButton.setVisibility(View.VISIBLE);
                    binding.inputPanel.deleteButton.setVisibility(View.VISIBLE);
                    binding.inputPanel.keyboardButton.setVisibility(View.VISIBLE);
                    binding.inputPanel.hideKeyboardButton.setVisibility(View.GONE);
                }
            }
        });

        // Works as a jog control rather than a position: every user change moves the cursor one
        // step, either one character or one whole "[12]", however far the thumb moved. Example:
        // after a reset the first user value, say 52, is only recorded; a move to 49 then steps
        // back once, and a move to 51 steps forward once.
        binding.inputPanel.cursorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the resets to DEFAULT_PROGRESS, arrive with
                // fromUser false and clear lastProgress, so the jump back to the middle never
                // counts as a step.
                if (fromUser) {
                    if (lastProgress != -1 && lastProgress != progress) {
                        // true backward，false forward
                        moveCursorBy(lastProgress > progress);
                    }
                    lastProgress = progress;
                } else {
                    // 防止回弹到中点时，seekBar跳动
                    lastProgress = -1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动时移动到中点
                seekBar.setProgress(DEFAULT_PROGRESS);
            }

            // Resetting on release leaves the bar in the middle for the next drag, and because
            // fromUser is false this also clears lastProgress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(DEFAULT_PROGRESS);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On a fresh start the style comes from the intent extra "sticky_note_style", or 0 when
        // the extra or the intent is missing.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                styleIndex = intent.getIntExtra("sticky_note_style", 0);
            }
        } else {
            // On re-creation the style is read back under the key that onSaveInstanceState writes,
            // so the same background and margins return.
            styleIndex = savedInstanceState.getInt("mStickyNoteStyle");
        }

        // Built on every create, fresh or restored, from values passed through DensityUtils.dp2px
        // with this Activity.
        stylePaddings = new int[][] {
                {
                        DensityUtils.dp2px(this, 35),
                        DensityUtils.dp2px(this, 90),
                        DensityUtils.dp2px(this, 35),
                        DensityUtils.dp2px(this, 50)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 200),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 20)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 250),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 60)
                },
                {
                        DensityUtils.dp2px(this, 50),
                        DensityUtils.dp2px(this, 80),
                        DensityUtils.dp2px(this, 50),
                        DensityUtils.dp2px(this, 80)
                },
                {
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 75),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 65)
                },
                {
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 90),
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 85)
                },
                {
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 150),
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 80)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 140),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 40)
                },
                {
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 80),
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 15)
                },
                {
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 80),
                        DensityUtils.dp2px(this, 40),
                        DensityUtils.dp2px(this, 130)
                },
                {
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 62),
                        DensityUtils.dp2px(this, 15),
                        DensityUtils.dp2px(this, 62)
                },
                {
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 70),
                        DensityUtils.dp2px(this, 17),
                        DensityUtils.dp2px(this, 35)
                },
                {
                        DensityUtils.dp2px(this, 22),
                        DensityUtils.dp2px(this, 60),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 25)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 15)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 50),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 55)
                },
                {
                        DensityUtils.dp2px(this, 65),
                        DensityUtils.dp2px(this, 75),
                        DensityUtils.dp2px(this, 60),
                        DensityUtils.dp2px(this, 60)
                },
                {
                        DensityUtils.dp2px(this, 41),
                        DensityUtils.dp2px(this, 35),
                        DensityUtils.dp2px(this, 67),
                        DensityUtils.dp2px(this, 41)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 115),
                        DensityUtils.dp2px(this, 10),
                        DensityUtils.dp2px(this, 10)
                },
                {
                        DensityUtils.dp2px(this, 35),
                        DensityUtils.dp2px(this, 90),
                        DensityUtils.dp2px(this, 30),
                        DensityUtils.dp2px(this, 65)
                },
                {
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 60),
                        DensityUtils.dp2px(this, 20),
                        DensityUtils.dp2px(this, 80)
                },
                {
                        DensityUtils.dp2px(this, 90),
                        DensityUtils.dp2px(this, 52),
                        DensityUtils.dp2px(this, 25),
                        DensityUtils.dp2px(this, 60)
                },
                {
                        DensityUtils.dp2px(this, 55),
                        DensityUtils.dp2px(this, 55),
                        DensityUtils.dp2px(this, 50),
                        DensityUtils.dp2px(this, 105)
                },
        };
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the style index so that initData can restore it after re-creation.
        outState.putInt("mStickyNoteStyle", styleIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public StickyNoteBinding createBinding() {
        return StickyNoteBinding.inflate(getLayoutInflater());
    }

    /**
     * 图片插入输入框
     */
    public void insertImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Editable et = binding.editText.getEditableText();
        // The limit counts the trimmed text, where each image adds 4 placeholder characters. At
        // 600 or more, nothing is inserted and a warning toast is shown. Because the check runs
        // before insertion, text at 599 can still reach 603.
        if (!TextUtils.isEmpty(et.toString()) && et.toString().trim().length() >= 600) {
            getPresenter().showToast(getString(R.string.pt_template_text_max_hint), ToastDialog.Type.WARN);
            return;
        }
        int curPosition = binding.editText.getSelectionStart();
        // The image is an ImageSpan over the literal "[12]", so the field shows the picture while
        // the string holds the placeholder that moveCursorBy and deleteBackward look for.
        ImageSpan imageSpan = new ImageSpan(this, bitmap);
        SpannableString spannableString = new SpannableString("[12]");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the image out of the
        // span.
        spannableString.setSpan(imageSpan, 0, imageTagLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // At the end of the text the image is appended; anywhere else it goes in at the cursor.
        if (curPosition >= et.length()) {
            et.append(spannableString);
        } else {
            et.insert(curPosition, spannableString);
        }
    }

    /**
     * 换行
     */
    public void insertNewline() {
        // Inserts at the selection start, so a selected range is kept and the newline goes in
        // front of it. Unlike insertImage, this checks no length limit.
        int curPosition = binding.editText.getSelectionStart();

        binding.editText.getText().insert(curPosition, "\n");
    }

    /**
     * 空格
     */
    public void insertSpace() {
        // Same as insertNewline, but with one space.
        int curPosition = binding.editText.getSelectionStart();

        binding.editText.getText().insert(curPosition, " ");
    }

    /**
     * 移动光标，图片标识整体跳过，包含边界处理
     * @param backward true - 向后移动，false - 向前移动
     */
    private void moveCursorBy(boolean backward) {
        // A placeholder counts only when the exact text "[12]" touches the cursor, so a typed
        // "[12]" is also jumped as a whole, and a partial tag such as "[1" is walked one character
        // at a time.
        int curPosition = binding.editText.getSelectionStart();
        String text = binding.editText.getText().toString();
        if (backward) {
            // Backward: takes the last '[' before the cursor, and if the text from it to the
            // cursor is exactly "[12]", jumps to that '['. Example: in "ab[12]" a cursor at 6 goes
            // to 2; at 5 the text "[12" does not match, so it goes to 4.
            String textBackward = text.substring(0, curPosition);
            // 最后一个标识符
            int lastImageTagIndex = textBackward.lastIndexOf("[");
            if (lastImageTagIndex == -1 || !"[12]".contentEquals(textBackward.subSequence(lastImageTagIndex, curPosition))) {
                int length = textBackward.length();
                // At position 0 the cursor stays put.
                if (length - 1 >= 0) {
                    binding.editText.setSelection(length - 1);
                }
            } else {
                binding.editText.setSelection(lastImageTagIndex);
            }
        } else {
            // Forward: takes the first ']' after the cursor, and if the text up to it is exactly
            // "[12]", jumps past it. Example: in "[12]c" a cursor at 0 goes to 4; in "x[12]" it
            // goes to 1, since "x[12]" is not the tag.
            String textForward = text.substring(curPosition);

            int firstImageTagIndex = textForward.indexOf("]");
            if (firstImageTagIndex == -1 || !"[12]".contentEquals(textForward.subSequence(0, firstImageTagIndex + 1))) {
                int position = curPosition + 1;
                // At the end of the text the cursor stays put.
                if (position <= text.length()) {
                    binding.editText.setSelection(position);
                }
            } else {
                binding.editText.setSelection(curPosition + firstImageTagIndex + 1);
            }
        }
    }

    /**
     * 删除字符
     */
    private void deleteBackward() {
        Editable et = binding.editText.getEditableText();
        int curPosition = binding.editText.getSelectionStart();
        // Nothing is deleted at position 0.
        if (curPosition > 0) {
            String textBackward = et.toString().substring(0, curPosition);
            // 最后一个标识符
            int lastImageTagIndex = textBackward.lastIndexOf("[");
            // Uses the same test as moving backward: a "[12]" ending at the cursor is deleted with
            // its image as one unit, and anything else loses one character. Example: "ab[12]" with
            // the cursor at 6 becomes "ab"; with the cursor at 5 it becomes "ab[1]".
            if (lastImageTagIndex == -1 || !"[12]".contentEquals(textBackward.subSequence(lastImageTagIndex, curPosition))) {
                et.delete(textBackward.length() - 1, curPosition);
            } else {
                et.delete(lastImageTagIndex, curPosition);
            }
        }
    }
}
