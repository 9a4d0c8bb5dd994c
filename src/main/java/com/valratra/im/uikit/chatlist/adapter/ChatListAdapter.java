/*
 * Binds BaseChatModel items to the conversation list. It takes its view providers from the
 * chat-list configuration in ConfigCenter and replaces and redraws the whole data set on each
 * update.
 */
package com.valratra.im.uikit.chatlist.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.base.BaseAdapter;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ConfigCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表数据适配器
 */
public class ChatListAdapter extends BaseAdapter<BaseChatModel> {

  public ChatListAdapter() {
    // mProviderManager is inherited from BaseAdapter and is assigned from the chat-list config
    // once, when the adapter is constructed.
    mProviderManager = ConfigCenter.getChatListConfig().getProviderManager();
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
  public void setDataCollection(List<BaseChatModel> dataList) {
    // A null list is replaced with an empty one, so passing null clears the rows.
    if (dataList == null) {
      dataList = new ArrayList<>();
    }
    super.setDataCollection(dataList);
    // The whole list is redrawn rather than diffed, which is why the NotifyDataSetChanged lint
    // warning is suppressed.
    notifyDataSetChanged();
  }

}
