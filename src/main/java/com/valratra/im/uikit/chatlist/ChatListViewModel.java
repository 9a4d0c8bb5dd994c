/*
 * Holds the chat-list state as LiveData and forwards user actions to a collection handler. The
 * handler reports labels, chats, selections and UI events back through the wrapper built in the
 * constructor. A separate connection status handler posts status changes into its own LiveData.
 * init() starts both handlers and onCleared() stops them. Results for labels, chats and UI events
 * are set directly on the main thread and posted from any other thread.
 */
package com.valratra.im.uikit.chatlist;

import android.os.Looper;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.internal.core.chatlist.event.ChatUiEvent;
import com.valratra.im.uikit.internal.core.chatlist.handler.ChatListCollectionHandler;
import com.valratra.im.uikit.internal.core.chatlist.handler.ConnectStatusHandler;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;
import com.valratra.im.uikit.internal.core.wrappers.IChatListCollectionWrapper;
import com.valratra.im.uikit.internal.interfaces.IChatListDataLoader;
import com.valratra.im.uikit.internal.livedata.LiveDataEx;

import java.util.List;

/**
 * 会话列表页 ViewModel
 */
public class ChatListViewModel extends ViewModel implements IChatListDataLoader {


    private final MediatorLiveData<List<BaseChatModel>> mChatListLiveData;
    private final LiveDataEx<List<LabelModel>> mLabelListLiveData;
    private final LiveDataEx<Boolean> mChatEditStatusLiveData;
    private final LiveDataEx<List<BaseChatModel>> mSelectChatListLiveData;
    private final LiveDataEx<ChatUiEvent> mChatUiEventLiveData;

    private final ConnectStatusHandler mConnectStatusHandler;

    private final ChatListCollectionHandler mCollectionHandler;

    /**
     * Protected rather than private, so subclasses can reach the status LiveData directly.
     */
    protected LiveDataEx<ConnectStatusHandler.ConnectStatus> mConnectStatusLiveData;

    public ChatListViewModel() {
        mChatListLiveData = new MediatorLiveData<>();
        mLabelListLiveData = new LiveDataEx<>();
        mChatEditStatusLiveData = new LiveDataEx<>();
        mSelectChatListLiveData = new LiveDataEx<>();
        mChatUiEventLiveData = new LiveDataEx<>();
        mConnectStatusLiveData = new LiveDataEx<>();
        // The collection handler reports everything through this wrapper; each callback routes its
        // result to the matching LiveData.
        mCollectionHandler = new ChatListCollectionHandler(new IChatListCollectionWrapper() {
            @Override
            public void onLabelListLoaded(List<LabelModel> labelModels) {
                refreshLabelList(labelModels);
            }

            @Override
            public void onChatListLoaded(List<BaseChatModel> chatModels) {
                refreshChatListData(chatModels);
            }

            @Override
            public void onSelectedChatListLoaded(List<BaseChatModel> baseChatModels) {
                // Unlike the other three callbacks, this one calls setValue without a thread
                // check.
                mSelectChatListLiveData.setValue(baseChatModels);
            }

            @Override
            public void onSendChatUiState(ChatUiEvent event) {
                refreshChatUiState(event);
            }

        });
        mConnectStatusHandler = new ConnectStatusHandler();
        // Status changes are always posted, so the handler may report from any thread.
        mConnectStatusHandler.addDataChangeListener(mConnectStatusLiveData::postValue);
    }

    @Override
    public void init() {
        mConnectStatusHandler.init();
        // fetchChatList's two flags map as follows: (false, false) is a fresh load for init and
        // reload, (false, true) loads previous and (true, true) loads next.
        mCollectionHandler.fetchChatList(false, false);
    }

    @Override
    public void onLoadPrevious() {
        mCollectionHandler.fetchChatList(false, true);
    }

    @Override
    public void onLoadNext() {
        mCollectionHandler.fetchChatList(true, true);
    }

    @Override
    public void onReload() {
        mCollectionHandler.fetchChatList(false, false);
    }

    @Override
    public void onUpdateChatListEditStatus(boolean isEdit) {
        // The flag is published for the fragment's header first, then the handler's own edit state
        // is updated.
        mChatEditStatusLiveData.setValue(isEdit);
        mCollectionHandler.updateChatListEditStatus(isEdit);
    }

    @Override
    public void onSelectChatClick(BaseChatModel multiChatModel) {
        mCollectionHandler.selectChatClick(multiChatModel);
    }

    @Override
    public void onDeleteSelectedChatList() {
        mCollectionHandler.deleteSelectedChatList();
    }

    @Override
    public void onTopSelectedChatList(boolean isTop) {
        mCollectionHandler.topSelectedChatList(isTop);
    }

    @Override
    public void onUpdateSelectedChatListReadStatus(boolean isRead) {
        mCollectionHandler.updateSelectedChatListReadStatus(isRead);
    }

    @Override
    public void onUpdateSelectedChatListNotificationStatus(boolean unmute) {
        mCollectionHandler.updateSelectedChatListNotificationStatus(unmute);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both handlers are stopped so that they no longer report into this cleared ViewModel.
        mCollectionHandler.stop();
        mConnectStatusHandler.stop();
    }

    public MediatorLiveData<List<BaseChatModel>> getChatListLiveData() {
        return mChatListLiveData;
    }

    public LiveDataEx<List<LabelModel>> getLabelListLiveData() {
        return mLabelListLiveData;
    }

    public LiveDataEx<ConnectStatusHandler.ConnectStatus> getConnectStatusLiveData() {
        return mConnectStatusLiveData;
    }

    public LiveDataEx<ChatUiEvent> getChatUiEventLiveData() {
        return mChatUiEventLiveData;
    }

    public LiveDataEx<Boolean> getChatEditStatusLiveData() {
        return mChatEditStatusLiveData;
    }

    public LiveDataEx<List<BaseChatModel>> getSelectChatListLiveData() {
        return mSelectChatListLiveData;
    }

    private void refreshLabelList(List<LabelModel> labelModels) {
        // Same thread choice as refreshChatListData.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            mLabelListLiveData.setValue(labelModels);
        } else {
            mLabelListLiveData.postValue(labelModels);
        }
    }

    private void refreshChatListData(List<BaseChatModel> chatModels) {
        // On the main thread, setValue delivers to observers immediately; from another thread,
        // postValue hands the value to the main thread for later delivery.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            mChatListLiveData.setValue(chatModels);
        } else {
            mChatListLiveData.postValue(chatModels);
        }
    }

    private void refreshChatUiState(ChatUiEvent event) {
        // Same thread choice as refreshChatListData.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            mChatUiEventLiveData.setValue(event);
        } else {
            mChatUiEventLiveData.postValue(event);
        }
    }
}
