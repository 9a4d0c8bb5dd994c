/*
 * Wires the chat-list screen together: the module supplied by onCreateModule holds the views, the
 * ViewModel from onCreateViewModel holds the data, and onViewReady binds the header, the select
 * header and the list to the ViewModel's LiveData, using the view lifecycle owner for every
 * observer. Edit mode is driven by the ViewModel's edit-status LiveData. Cancel, any finished bulk
 * action and an empty selection all set it to false, and its observer switches the module's
 * header. The list component pages through the ViewModel, which is installed as its loader just
 * before init() starts the first fetch. The nested Builder puts its arguments into either a new
 * fragment or one supplied by the caller.
 */
package com.valratra.im.uikit.chatlist;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseModuleFragment;
import com.valratra.im.uikit.chatlist.action.DeleteMultiChatAction;
import com.valratra.im.uikit.chatlist.action.MuteMultiChatAction;
import com.valratra.im.uikit.chatlist.action.PinMultiChatAction;
import com.valratra.im.uikit.chatlist.action.ReadMultiChatAction;
import com.valratra.im.uikit.chatlist.component.ChatListHeaderComponent;
import com.valratra.im.uikit.chatlist.component.ChatListHeaderSelectComponent;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.notification.MessageNotificationManager;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

/**
 * 会话列表页
 */
public class ChatListFragment extends BaseModuleFragment<ChatListModule, ChatListViewModel> {

    @Override
    @NonNull
    protected ChatListModule onCreateModule(@NonNull Bundle bundle) {
        // The module is built from the context alone; the bundle is not read here.
        return new ChatListModule(requireContext());
    }

    @Override
    @NonNull
    protected ChatListViewModel onCreateViewModel() {
        // Scoping the provider to this fragment returns the same ViewModel instance for as long as
        // the fragment lives, including across configuration changes.
        return new ViewModelProvider(this).get(ChatListViewModel.class);
    }

    @Override
    protected void onBeforeViewReady(@NonNull ChatListModule module, @NonNull ChatListViewModel viewModel) {
    }

    @Override
    protected void onViewReady(@NonNull ChatListModule module, @NonNull ChatListViewModel viewModel) {
        // 注意这里绑定生命周期请一定使用getViewLifecycleOwner()，复用fragment时会出现leak
        onBindHeaderComponent(module, module.getHeaderComponent(), viewModel);
        onBindHeaderSelectComponent(module, module.getHeaderSelectComponent(), viewModel);
        onBindLabelComponent(module, viewModel);
        // List binding runs last because it ends with viewModel.init(), so the header and
        // selection observers are registered before the first fetch starts.
        onBindChatListComponent(module, viewModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the config flag is set, pending message notifications are cleared on every resume,
        // not just the first.
        if (ConfigCenter.getChatListConfig().isWipeOutNotificationMessage()) {
            MessageNotificationManager.getInstance().clearAllNotification();
        }
    }

    /**
     * 头部组件绑定
     *
     * @param module       module
     * @param headerComponent headerComponent
     * @param viewModel    viewModel
     */
    protected void onBindHeaderComponent(@NonNull ChatListModule module, @NonNull ChatListHeaderComponent headerComponent,
                                         @NonNull ChatListViewModel viewModel) {
        // Search clicks go through performSearch so a subclass can replace the default toast.
        headerComponent.setSearchClickListener(view -> performSearch());
        // Connection status updates from the ViewModel drive the header's status display.
        viewModel.getConnectStatusLiveData().observeAlways(getViewLifecycleOwner(), headerComponent::notifyConnectStatus);
    }

    /**
     * @param headerSelectComponent headerSelectModule
     * @param viewModel    viewModel
     */
    protected void onBindHeaderSelectComponent(@NonNull ChatListModule module,
                                               @NonNull ChatListHeaderSelectComponent headerSelectComponent,
                                               @NonNull ChatListViewModel viewModel) {

        // Cancel switches the header back at once and also resets the ViewModel, so the handler
        // leaves edit mode and the edit-status observer below sees false.
        headerSelectComponent.setOnCancelClickListener(view -> {
            getModule().switchHeaderMode(false);
            getViewModel().onUpdateChatListEditStatus(false);
        });
        // opt carries the on/off value for pin, read and mute; delete ignores it. An action of any
        // other type falls through to the edit-mode reset below.
        headerSelectComponent.setOnChatActionListener((action, opt) -> {
            if (action instanceof DeleteMultiChatAction) {
                viewModel.onDeleteSelectedChatList();
            } else if (action instanceof PinMultiChatAction) {
                viewModel.onTopSelectedChatList(opt);
            } else if (action instanceof ReadMultiChatAction) {
                viewModel.onUpdateSelectedChatListReadStatus(opt);
            } else if (action instanceof MuteMultiChatAction) {
                //免打扰设置
                viewModel.onUpdateSelectedChatListNotificationStatus(opt);
            }
            // Edit mode is closed after every bulk action, whichever branch ran.
            getViewModel().onUpdateChatListEditStatus(false);
        });

        // This observer is the route by which edit-status changes made in the ViewModel, for
        // example from the selection observer below, reach the header.
        viewModel
                .getChatEditStatusLiveData()
                .observeAlways(getViewLifecycleOwner(), isEdit -> {
                    // 切换会话编辑状态
                    getModule().switchHeaderMode(isEdit);
                });
        // Null is ignored, so nothing happens before the first selection arrives. When the last
        // selected chat is deselected, the empty list ends edit mode; otherwise the select header
        // refreshes its count from the list.
        viewModel.getSelectChatListLiveData().observeAlways(getViewLifecycleOwner(), baseChatModels -> {
                    if (baseChatModels == null) {
                        return;
                    }
                    // 如果选择会话没有则关闭头部编辑
                    if (baseChatModels.isEmpty()) {
                        getViewModel().onUpdateChatListEditStatus(false);
                    } else {
                        // 刷新选择数量
                        getModule().getHeaderSelectComponent().notifyStatus(baseChatModels);
                    }
                });
    }

    private void onBindLabelComponent(ChatListModule module, ChatListViewModel viewModel) {
    }

    protected void onBindChatListComponent(@NonNull ChatListModule module, ChatListViewModel viewModel) {
        // Unlike the other bindings, this one uses plain observe. An empty list still goes to the
        // list component and also shows the page status view; any non-empty list hides it.
        viewModel.getChatListLiveData().observe(getViewLifecycleOwner(), baseChatModels -> {
            getModule().getChatListComponent().setChatListData(baseChatModels);
            if (baseChatModels.isEmpty()) {
                getModule().getPageStatusComponent().show();
            } else {
                getModule().getPageStatusComponent().hide();
            }
        });
        // UI events reported by the collection handler are forwarded unchanged to the list
        // component.
        viewModel.getChatUiEventLiveData().observeAlways(getViewLifecycleOwner(),
                event -> getModule().getChatListComponent().setChatListUiState(event));
        viewModel.getChatEditStatusLiveData().observeAlways(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });

        // The ViewModel implements the loader interface, so the list component's previous, next
        // and reload requests go straight to the collection handler.
        module.getChatListComponent().setPagedDataLoader(viewModel);
        // init starts the connection status handler and requests the first page.
        viewModel.init();
    }

    @Override
    protected void onConfigureParams(@NonNull ChatListModule module, @NonNull Bundle bundle) {

    }

    /**
     * The default only shows the search string as a toast; override to open a real search.
     */
    protected void performSearch() {
        ToastUtils.show(StringUtil.getString(R.string.rc_search));
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean onBackPressed() {
        // 处理手机的返回事件
        return true;
    }

    /**
     * Collects arguments and an optional fragment instance; build() always attaches the collected
     * bundle to whichever fragment it returns.
     */
    public static class Builder {

        @NonNull
        private final Bundle bundle;
        @Nullable
        private ChatListFragment customFragment;

        public Builder() {
            bundle = new Bundle();
        }

        @NonNull
        public Builder withArguments(@NonNull Bundle bundle) {
            // Entries are copied into the builder's own bundle, so repeated calls merge and a
            // later value replaces an earlier one under the same key.
            this.bundle.putAll(bundle);
            return this;
        }

        @NonNull
        public <T extends ChatListFragment> Builder setCustomFragment(T fragment) {
            this.customFragment = fragment;
            return this;
        }


        @NonNull
        public ChatListFragment build() {
            ChatListFragment fragment;
            // A custom fragment, for example a subclass, takes the place of the default one and
            // gets the same arguments.
            if (customFragment != null) {
                fragment = customFragment;
            } else {
                fragment = new ChatListFragment();
            }
            fragment.setArguments(this.bundle);
            return fragment;
        }
    }
}
