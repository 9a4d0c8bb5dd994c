/*
 * Binds LabelModel items to the aggregated label list. It takes its view providers from the
 * label-list configuration in ConfigCenter and replaces and redraws the whole data set on each
 * update.
 */
package com.valratra.im.uikit.chatlist.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.base.BaseAdapter;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话聚合列表数据适配器
 */
public class LabelListAdapter extends BaseAdapter<LabelModel> {

  public LabelListAdapter() {
    // The inherited mProviderManager comes from the label-list config, not the chat-list config,
    // and is set once at construction.
    mProviderManager = ConfigCenter.getLabelListConfig().getProviderManager();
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


  /**
   * 刷新数据
   *
   * @param dataList 需要刷新的数据
   */
  @Override
  @SuppressLint("NotifyDataSetChanged")
  public void setDataCollection(List<LabelModel> dataList) {
    // A null list is replaced with an empty one, so passing null clears the rows.
    if (dataList == null) {
      dataList = new ArrayList<>();
    }
    super.setDataCollection(dataList);
    // Every update redraws all rows, which is why the NotifyDataSetChanged lint warning is
    // suppressed.
    notifyDataSetChanged();
  }

}
