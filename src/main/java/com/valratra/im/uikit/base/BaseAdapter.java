/*
 * A RecyclerView adapter with no row layout of its own: it asks its ProviderManager for each
 * item's view type, has the provider of that type create the holder, and has the same provider
 * bind it, passing the whole list and the shared listener. The rows live in the adapter's own
 * list, filled by setDataCollection. Notifying the RecyclerView after a change is left to
 * subclasses.
 */
package com.valratra.im.uikit.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.base.provider.ProviderManager;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.interfaces.OnItemClickListener;
import com.valratra.im.uikit.interfaces.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are created and bound by the providers of a {@link ProviderManager}. Row
 * clicks and long clicks on the whole item view go to the item listeners.
 */
public class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The no-argument constructor leaves this null; getItemViewType and the holder calls
     * dereference it, so a subclass must set it before any row is shown.
     */
    protected ProviderManager<T> mProviderManager;
    /**
     * The adapter's own copy of the rows; setDataCollection copies into it and never keeps the
     * caller's list, so subclasses can diff it against a new list before calling super.
     */
    protected final List<T> mDataList = new ArrayList<>();
    private IViewProviderListener<T> mListener;
    private OnItemClickListener<T> mItemClickListener;
    private OnItemLongClickListener<T> mItemLongClickListener;

    public BaseAdapter() {
    }

    public BaseAdapter(IViewProviderListener<T> listener, ProviderManager<T> providerManager) {
        mListener = listener;
        mProviderManager = providerManager;
    }

    @Override
    public int getItemViewType(int position) {
        return mProviderManager.getItemViewType(mDataList.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = mProviderManager.getProvider(viewType).onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured when the holder is made, because a
            // holder is reused for other rows; NO_POSITION means the row is being removed or not
            // yet laid out, and the click is dropped.
            int position = holder.getBindingAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(v, position, mDataList.get(position));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return mItemLongClickListener.onItemLongClick(v, position, mDataList.get(position));
            }
            // When there is no listener or no position, the long press is reported as not
            // consumed.
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Uses the view type recorded on the holder, so the provider that created this holder is
        // also the one that binds it.
        mProviderManager.getProvider(holder.getItemViewType())
                .bindViewHolder(holder, mDataList.get(position), position, mDataList, mListener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Copies the rows into the adapter's own list. It does not notify; subclasses do.
     */
    public void setDataCollection(List<T> dataCollection) {
        mDataList.clear();
        if (dataCollection != null) {
            mDataList.addAll(dataCollection);
        }
    }

    public List<T> getData() {
        return mDataList;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }
}
