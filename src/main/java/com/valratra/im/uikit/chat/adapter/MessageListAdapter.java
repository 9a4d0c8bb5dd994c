/*
 * Binds the chat's message list to a RecyclerView through the view provider from the chat config,
 * and turns each new message list into fine-grained change notifications. setDataCollection runs
 * the inner MessageDiffCallBack to compare the list it receives with the adapter's current
 * mDataList. It then stores the new list and dispatches the calculated inserts, removals and
 * changes. The diff callback reads the outer mDataList directly, so the diff must be calculated
 * before the stored list is replaced.
 */
package com.valratra.im.uikit.chat.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.valratra.im.uikit.base.BaseAdapter;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter<UiMessage> {

    private final MessageDiffCallBack mDiffCallback = new MessageDiffCallBack();

    public MessageListAdapter(IViewProviderListener<UiMessage> itemClickSupport) {
        super(itemClickSupport, ConfigCenter.getChatConfig().getMessageListProvider());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setDataCollection(List<UiMessage> dataCollection) {
        // A null list is treated as empty, so passing null follows the same path as clearing the
        // chat with an empty list.
        if (dataCollection == null) {
            dataCollection = new ArrayList<>();
        }
        // 如果之前数据集为空，或者最新数据为空，则直接调用父类方法并整体刷新
        boolean isDataListEmpty = mDataList.isEmpty() && !dataCollection.isEmpty();
        boolean isDataEmpty = !mDataList.isEmpty() && dataCollection.isEmpty();
        if (isDataListEmpty || isDataEmpty) {
            super.setDataCollection(dataCollection);
            notifyDataSetChanged();
            return;
        }
        mDiffCallback.setNewList(dataCollection);
        // Moves are not detected, so a message that changes position is reported as a removal plus
        // an insertion.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(mDiffCallback, false);
        // Replacing the data only after calculateDiff keeps mDataList as the old list while the
        // callback compares against it.
        super.setDataCollection(dataCollection);
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                MessageListAdapter.this.notifyItemRangeInserted(position, count);
                // Besides the inserted range, the row just before it is rebound too. For example,
                // inserting 3 messages at position 5 notifies positions 5 to 7 as inserted and
                // position 4 as changed.
                if (position > 0) {
                    MessageListAdapter.this.notifyItemChanged(position - 1);
                }
            }

            @Override
            public void onRemoved(int position, int count) {
                MessageListAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                MessageListAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, @Nullable Object payload) {
                // The payload is dropped, so changed rows are fully rebound rather than partially
                // updated.
                MessageListAdapter.this.notifyItemRangeChanged(position, count, null);
            }
        });
    }

    private class MessageDiffCallBack extends DiffUtil.Callback {

        private final List<UiMessage> mNewList = new ArrayList<>();

        @Override
        public int getOldListSize() {
            return mDataList.size();
        }

        @Override
        public int getNewListSize() {
            return mNewList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two rows count as the same item when their message ids match.
            return mDataList.get(oldItemPosition).getMessageId()
                    == mNewList.get(newItemPosition).getMessageId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            UiMessage newMessage = mNewList.get(newItemPosition);
            // Content equality ignores the old row and relies only on the new message's isChange
            // flag, so any message flagged as changed is rebound.
            return !newMessage.isChange();
        }

        public void setNewList(@NonNull List<UiMessage> newList) {
            mNewList.clear();
            mNewList.addAll(newList);
        }
    }
}
