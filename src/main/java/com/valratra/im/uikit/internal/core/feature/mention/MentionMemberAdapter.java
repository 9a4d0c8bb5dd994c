/*
 * Shows a list of users as mention candidates in a RecyclerView. Each row is inflated from
 * rc_item_mention_member and shows the user's name and a portrait loaded through the configured
 * kit image engine. A tap hands the row's view, position and UserInfo to the listener set with
 * setOnItemClickListener.
 */
package com.valratra.im.uikit.internal.core.feature.mention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.OnItemClickListener;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MentionMemberAdapter
        extends RecyclerView.Adapter<MentionMemberAdapter.MentionMemberViewHolder> {
    private final Context mContext;
    private List<UserInfo> mUserInfoList = new ArrayList<>();
    private OnItemClickListener<UserInfo> mListener;

    public MentionMemberAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener<UserInfo> listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy and triggers no refresh, so the caller
     * must call a notify method afterwards; a null list makes getItemCount throw.
     */
    public void setData(List<UserInfo> userInfoList) {
        mUserInfoList = userInfoList;
    }

    @NonNull
    @Override
    public MentionMemberViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new MentionMemberViewHolder(
                LayoutInflater.from(mContext)
                        .inflate(R.layout.rc_item_mention_member, parent, false));
    }

    @Override
    public void onBindViewHolder(
            @NonNull MentionMemberViewHolder holder, int position) {
        UserInfo userInfo = mUserInfoList.get(position);
        if (userInfo != null) {
            holder.name.setText(userInfo.getName());
            // With a null portrait URI nothing is loaded, and the row shows the default portrait.
            if (userInfo.getPortraitUri() != null) {
                ConfigCenter.getFeatureConfig()
                        .getKitImageEngine()
                        .loadImage(
                                mContext,
                                userInfo.getPortraitUri().toString(),
                                holder.portrait);
            } else {
                holder.portrait.setImageResource(R.drawable.rc_default_portrait);
            }
        }
        // The listener is read at click time, so one set after binding still receives clicks;
        // position is the value captured at bind time, and userInfo is null if the list holds a
        // null entry.
        holder.itemView.setOnClickListener(
                view -> {
                    if (mListener != null) {
                        mListener.onItemClick(view, position, userInfo);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mUserInfoList.size();
    }

    static class MentionMemberViewHolder extends RecyclerView.ViewHolder {

        ImageView portrait;
        TextView name;

        public MentionMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.rc_user_portrait);
            name = itemView.findViewById(R.id.rc_user_name);
        }
    }
}
