/*
 * Shows a read-receipt list. setData swaps in a list of ReadDetailData and redraws everything.
 * onBindViewHolder turns each entry into a row, loading the portrait through the kit's image
 * engine with the message passed along and formatting the read time with RongDateUtil.
 * ReadDetailViewHolder looks up its three views once per inflated row.
 */
package com.valratra.im.uikit.internal.ui.popup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.utils.RongDateUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a group message's readers: portrait, name and read time, in the order given.
 */
public class ReadDetailAdapter extends RecyclerView.Adapter<ReadDetailAdapter.ReadDetailViewHolder> {
    private final Context mContext;
    /**
     * Starts empty so that getItemCount returns 0 before setData is called.
     */
    private List<ReadDetailData> mData = new ArrayList<>();

    public ReadDetailAdapter(Context context) {
        this.mContext = context;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(@NonNull List<ReadDetailData> data) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes appear
        // only after another notify.
        mData = data;
        // The whole list is rebound because nothing tracks which rows changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReadDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context rather than the parent's, and not attached, so
        // RecyclerView adds the row itself.
        return new ReadDetailViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.rc_item_read_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReadDetailViewHolder holder, int position) {
        ReadDetailData data = mData.get(position);
        UserInfo userInfo = data.userInfo;
        // An unknown reader (no UserInfo yet) shows the default portrait and no name.
        holder.name.setText(userInfo != null ? userInfo.getName() : "");
        // A known user without a portrait Uri also gets the default image; setting it explicitly
        // clears a portrait left over from a recycled row.
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            ConfigCenter.getFeatureConfig()
                    .getKitImageEngine()
                    .loadChatMessagePortrait(mContext, userInfo.getPortraitUri().toString(),
                            holder.portrait, data.message);
        } else {
            holder.portrait.setImageResource(R.drawable.rc_default_portrait);
        }
        holder.time.setText(RongDateUtil.getMessageFormatDate(data.readTime));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ReadDetailViewHolder extends RecyclerView.ViewHolder {
        final ImageView portrait;
        final TextView name;
        final TextView time;

        ReadDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.rc_read_detail_portrait);
            name = itemView.findViewById(R.id.rc_read_detail_name);
            time = itemView.findViewById(R.id.rc_read_detail_time);
        }
    }

    /**
     * One reader of the message.
     */
    public static class ReadDetailData {
        @Nullable private final UserInfo userInfo;
        private final long readTime;
        /**
         * Passed to the image engine along with the portrait load; it is not shown in the row.
         */
        private final Message message;

        public ReadDetailData(@Nullable UserInfo userInfo, long readTime, Message message) {
            this.userInfo = userInfo;
            this.readTime = readTime;
            this.message = message;
        }

        public long getReadTime() {
            return readTime;
        }
    }
}
