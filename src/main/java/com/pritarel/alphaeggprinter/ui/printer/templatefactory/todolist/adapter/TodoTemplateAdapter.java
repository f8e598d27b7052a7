package com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.TodoStyleOneBinding;
import databinding.TodoStyleTwoBinding;
import databinding.TodoStyleThreeBinding;

import com.pritarel.alphaeggprinter.binding.BindingHolder;

public class TodoTemplateAdapter extends BaseRecyclerAdapter<BindingHolder, String, TodoTemplateAdapter.TodoTemplateViewHolder> {
    /**
     * Set once in the constructor with no setter here, so createBinding and bindViews see the same
     * value for every holder.
     */
    private int style; //风格
    private float imageScale = 1f;
    /**
     * Drawable resource ids, where 0 means unset and bind skips the matching view.
     */
    private int firstIconRes = 0, secondIconRes = 0, thirdIconRes = 0, backgroundRes = 0;

    public TodoTemplateAdapter(int style) {
        this.style = style;
    }

    @Override
    protected BindingHolder createBinding(ViewGroup parent) {
        BindingHolder binding = null;
        if (style == 1) {
            binding = createStyleOneBinding(parent);
        } else if (style == 2) {
            binding = createStyleTwoBinding(parent);
        } else {
            binding = createDefaultBinding(parent);
        }
        return binding;
    }

    protected TodoStyleOneBinding createDefaultBinding(ViewGroup parent) {
        return TodoStyleOneBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    protected TodoStyleTwoBinding createStyleOneBinding(ViewGroup parent) {
        return TodoStyleTwoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    protected TodoStyleThreeBinding createStyleTwoBinding(ViewGroup parent) {
        return TodoStyleThreeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TodoTemplateViewHolder createViewHolder(ViewGroup parent) {
        return new TodoTemplateViewHolder(createBinding(parent));
    }

    /**
     * Positions outside 0..size-1 are ignored. After removal, notifyItemRangeChanged rebinds the
     * rows that moved up so they get their new positions. For example, with 5 items, removing
     * position 1 leaves 4 and refreshes the range starting at 1 with count 3.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= getData().size()) {
            return;
        }
        getData().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getData().size() - position);
    }

    class TodoTemplateViewHolder extends BaseViewHolder2<BindingHolder, String> {
        LinearLayout container;
        ImageView firstIcon, secondIcon, thirdIcon, backgroundIcon;
        TextView titleText;
        Context context;
        TodoStyleOneBinding styleOneBinding;
        TodoStyleTwoBinding styleTwoBinding;
        TodoStyleThreeBinding styleThreeBinding;

        public TodoTemplateViewHolder(BindingHolder binding) {
            super(binding);
            bindViews(binding);
            context = binding.getRoot().getContext();
            // The container height follows the first icon if it is set, otherwise the second; the
            // third icon is never consulted. Nothing is resized at the default scale of 1 or when
            // neither icon is set.
            int referenceIcon = 0;
            if (firstIconRes != 0) {
                referenceIcon = firstIconRes;
            } else if (secondIconRes != 0) {
                referenceIcon = secondIconRes;
            }
            if (referenceIcon != 0 && imageScale != 1f) {
                // 获取图片大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so outHeight is filled without allocating the
                // bitmap's pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), referenceIcon, options);

                // 按缩放比例设置容器高度
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                // The height is rounded up. An icon decoded 101 high at scale 1.5 gives 151.5, so
                // the container becomes 152.
                layoutParams.height = (int) Math.ceil((double) imageScale * options.outHeight);
                container.setLayoutParams(layoutParams);
            }
        }

        private void bindViews(BindingHolder binding) {
            if (style == 1) {
                styleTwoBinding = (TodoStyleTwoBinding) binding;
                container = styleTwoBinding.llContainer;
                firstIcon = styleTwoBinding.ivFirstIcon;
                secondIcon = styleTwoBinding.ivSecondIcon;
                thirdIcon = styleTwoBinding.ivThirdIcon;
                titleText = styleTwoBinding.tvTitle;
                backgroundIcon = styleTwoBinding.ivBackground;
            } else if (style == 2) {
                styleThreeBinding = (TodoStyleThreeBinding) binding;
                container = styleThreeBinding.llContainer;
                firstIcon = styleThreeBinding.ivFirstIcon;
                secondIcon = styleThreeBinding.ivSecondIcon;
                thirdIcon = styleThreeBinding.ivThirdIcon;
                titleText = styleThreeBinding.tvTitle;
                backgroundIcon = styleThreeBinding.ivBackground;
            } else {
                styleOneBinding = (TodoStyleOneBinding) binding;
                container = styleOneBinding.llContainer;
                firstIcon = styleOneBinding.ivFirstIcon;
                secondIcon = styleOneBinding.ivSecondIcon;
                thirdIcon = styleOneBinding.ivThirdIcon;
                titleText = styleOneBinding.tvTitle;
                backgroundIcon = styleOneBinding.ivBackground;
            }
        }

        @Override
        protected void bind(int position, String data) {
            if (firstIconRes != 0) {
                firstIcon.setImageDrawable(ContextCompat.getDrawable(context, firstIconRes));
            }
            if (secondIconRes != 0) {
                secondIcon.setImageDrawable(ContextCompat.getDrawable(context, secondIconRes));
            }
            if (thirdIconRes != 0) {
                thirdIcon.setImageDrawable(ContextCompat.getDrawable(context, thirdIconRes));
            }
            if (backgroundRes != 0) {
                backgroundIcon.setBackground(ContextCompat.getDrawable(context, backgroundRes));
            }
            titleText.setText(data);
        }
    }

    /**
     * Read only in the view holder constructor, so it must be set before holders are created to
     * change their container height.
     */
    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public void setIconResIds(int firstIconRes, int secondIconRes, int thirdIconRes, int backgroundRes) {
        this.firstIconRes = firstIconRes;
        this.secondIconRes = secondIconRes;
        this.thirdIconRes = thirdIconRes;
        this.backgroundRes = backgroundRes;
    }
}
