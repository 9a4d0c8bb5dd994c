/*
 * Renders one LabelModel as a label chip in a list. onCreateViewHolder inflates the item layout,
 * and bindViewHolder styles the chip from the model's selection flag. Because isItemViewType
 * accepts every item, this provider handles the whole list on its own.
 */
package com.valratra.im.uikit.internal.core.chatlist.provider;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.interfaces.IViewProvider;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;

import java.util.List;

public class LabelListItemProvider implements IViewProvider<LabelModel> {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rc_item_label_list, parent, false);
        return BaseViewHolder.createViewHolder(parent.getContext(), view);
    }

    @Override
    public boolean isItemViewType(LabelModel item) {
        // Accepts every LabelModel, so no other provider has to claim an item.
        return true;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, LabelModel labelModel, int position, List<LabelModel> data, IViewProviderListener<LabelModel> listener) {

        Drawable background;
        int textColor;

        // Selected and unselected labels differ only in background drawable and text color; the
        // text and margin are set the same way for both.
        if (labelModel.isSelected()) {
            background = ContextCompat.getDrawable(holder.getContext(), R.drawable.rc_label_selected_background);
            textColor = ContextCompat.getColor(holder.getContext(), R.color.color_text_8);
        } else {
            background = ContextCompat.getDrawable(holder.getContext(), R.drawable.rc_label_default_background);
            textColor = ContextCompat.getColor(holder.getContext(), R.color.color_text_1);
        }

        // Only the first item gets a leading margin, taken in pixels from the dimension resource;
        // every later item gets 0, so the gap appears once before the row. The int cast truncates,
        // so 16.5 becomes 16.
        float start = position == 0 ? holder.getContext().getResources().getDimension(R.dimen.rc_label_item_margin_start) : 0;

        // The model's TagInfo must be set before binding, because its tag name is read directly.
        holder.setBackgroundDrawable(R.id.rc_label_content, background)
                .setTextColor(R.id.rc_label_content, textColor)
                .setText(R.id.rc_label_content, labelModel.getTagInfo().getTagName())
                .setMarginStart(R.id.rc_label_content, (int) start);

    }

}
