/*
 * Renders the header of a single conversation, with back button, portrait, title and connection
 * status on the left and one icon per chat action on the right. Only the actions-list constructor
 * builds these views: initView returns early during the base constructor because chatActions is
 * still null, then runs again once the list is set. addChatData stores the conversation identifier
 * and fills title and portrait from cached user or group info. A user-data observer registered
 * while the view is attached refreshes them when matching info changes.
 */
package com.valratra.im.uikit.internal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.action.chat.MoreChatAction;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.core.chat.handler.ChatStatusHandler;
import com.valratra.im.uikit.internal.ui.popup.ChatHeaderMorePopup;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;
import com.valratra.im.uikit.internal.utils.RongKitUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class ChatHeaderView extends BaseHeaderView {

    private AppCompatImageButton btnBack;
    private AppCompatTextView tvTitleView;
    private AppCompatTextView tvTitleStatus;
    private ImageView imgPortrait;
    @Nullable
    private OnActionClickListener<ChatAction<ConversationIdentifier>, Void> onChatActionListener;
    @Nullable
    private List<ChatAction<ConversationIdentifier>> chatActions;
    /**
     * Stored by notifyNotificationLevel and read only when the more popup is built, so each popup
     * gets the latest value; null until first set.
     */
    private IRongCoreEnum.PushNotificationLevel notificationLevel;
    @Nullable
    private View.OnClickListener onBackClickListener;
    /**
     * Conversation whose user or group info fills the title and portrait; null until addChatData,
     * which makes every refresh a no-op until then.
     */
    private ConversationIdentifier mIdentifier;


    /**
     * The base constructor gets null attrs, so no XML slot layouts apply; its initView call
     * returns early, and the call below builds the views now that chatActions is set.
     */
    public ChatHeaderView(@NonNull Context context, @NonNull List<ChatAction<ConversationIdentifier>> actions) {
        super(context, null);
        this.chatActions = actions;
        initView(LayoutInflater.from(context));
    }

    /**
     * Constructors taking attrs leave chatActions null, so initView never builds the left views or
     * action icons for these instances.
     */
    public ChatHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("Range")
    protected void initView(@NonNull LayoutInflater inflater) {
        if (chatActions == null) {
            return;
        }
        View leftView = inflater.inflate(R.layout.rc_view_header_chat_left, llLeftContainer, true);
        btnBack = leftView.findViewById(R.id.btn_back);
        imgPortrait = leftView.findViewById(R.id.img_portrait);
        tvTitleView = leftView.findViewById(R.id.tv_title);
        tvTitleStatus = leftView.findViewById(R.id.tv_title_status);
        tvTitleStatus.setVisibility(ConfigCenter.isShowConnectingStatus() ? VISIBLE : GONE);

        assert btnBack != null;
        btnBack.setOnClickListener((v) -> {
            if (onBackClickListener != null) {
                onBackClickListener.onClick(v);
            }
        });

        if (chatActions != null) {
            for (int i = 0; i < chatActions.size(); i++) {
                ChatAction<ConversationIdentifier> chatAction = chatActions.get(i);
                if (chatAction.isLocationMoreWindow()) {
                    continue;
                }
                ImageView itemView = (ImageView) inflater.inflate(R.layout.rc_view_item_header_chat_list_select_right, null);
                itemView.setImageDrawable(chatAction.obtainDrawable(getContext(), null));
                itemView.setPadding(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
                itemView.setTag(chatAction.getClass().getSimpleName());
                itemView.setOnClickListener((v) -> {
                    // MoreChatAction opens the popup instead of reaching onChatActionListener;
                    // every other action is forwarded with null data.
                    if (chatAction instanceof MoreChatAction) {
                        showMorePopup(itemView);
                        return;
                    }
                    if (onChatActionListener != null) {
                        onChatActionListener.onActionClick(chatAction, null);
                    }
                });
                // -1 appends at the end. The icon was inflated without a parent, so it only has
                // layout params after this add, when the LinearLayout supplies its own
                // LinearLayout.LayoutParams; the cast below depends on that order.
                addRightView(itemView, -1);
                LinearLayout.LayoutParams itemViewParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // The margin test uses the index in chatActions, not the number of icons added:
                // with actions [more-window item, A, B], A at i=1 also gets the 10dp left margin.
                if (i != 0) {
                    itemViewParams.leftMargin = ScreenUtil.dip2px(10);
                }
                itemViewParams.gravity = Gravity.CENTER;
                itemView.setLayoutParams(itemViewParams);
            }
        }
    }

    public void addChatData(ConversationIdentifier model) {
        if (model == null) {
            return;
        }
        mIdentifier = model;
        updateUserInfo();
    }

    public void switchStatus(@NonNull ChatStatusHandler.Status status) {
        if (tvTitleStatus != null) {
            tvTitleStatus.setText(status.getDescription());
            // A description equal to the plain chat-list title string hides the status line; any
            // other description is shown or hidden by the config flag.
            if (TextUtils.equals(status.getDescription(), StringUtil.getString(R.string.rc_chat_list_title))) {
                tvTitleStatus.setVisibility(GONE);
            } else {
                tvTitleStatus.setVisibility(ConfigCenter.isShowConnectingStatus() ? VISIBLE : GONE);
            }
        }
    }

    public void notifyNotificationLevel(@NonNull IRongCoreEnum.PushNotificationLevel notificationLevel) {
        this.notificationLevel = notificationLevel;
    }


    public void setOnChatActionListener(OnActionClickListener<ChatAction<ConversationIdentifier>, Void> listener) {
        onChatActionListener = listener;
    }

    public void setOnBackClickListener(@Nullable OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    private void showMorePopup(View attachView) {
        ChatHeaderMorePopup morePopup = new ChatHeaderMorePopup(getContext(), chatActions, notificationLevel);
        morePopup.setBackgroundShadow(true);
        morePopup.setActionClickListener((action, data) -> {
            morePopup.dismiss();
            if (onChatActionListener != null) {
                onChatActionListener.onActionClick(action, data);
            }
        });
        // Shifts the popup left by the dimension minus the anchor width, truncated to int: a 300px
        // dimension and a 60px-wide anchor give xoff 240, shown at -240, so a popup that wide ends
        // at the anchor's right edge.
        int xoff = 0;
        if (attachView != null) {
            xoff = (int) (getResources().getDimension(R.dimen.rc_size_127) - attachView.getWidth());
        }
        morePopup.showAsDropDown(attachView, -xoff, 0);
    }

    private void observeUserInfoChange() {
        RongUserInfoManager.getInstance().addUserDataObserver(userDataObserver);
    }

    /**
     * Declared with an initializer, so it is assigned only after the base constructor finishes; it
     * is used only from the attach and detach callbacks, by which time it exists.
     */
    private final RongUserInfoManager.UserDataObserver userDataObserver = new RongUserInfoManager.UserDataObserver() {
        @Override
        public void onUserUpdate(UserInfo info) {
            // Both callbacks compare against the target id regardless of conversation type, so a
            // user and a group sharing that id each trigger a refresh.
            if (mIdentifier != null && TextUtils.equals(mIdentifier.getTargetId(), info.getUserId())) {
                updateUserInfo();
            }
        }

        @Override
        public void onGroupUpdate(Group group) {
            if (mIdentifier != null && TextUtils.equals(mIdentifier.getTargetId(), group.getId())) {
                updateUserInfo();
            }
        }

        @Override
        public void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo) {

        }
    };

    private void updateUserInfo() {
        if (mIdentifier == null) {
            return;
        }
        // Starts from the type-specific default portrait; cached info, when found, replaces both
        // title and portrait, otherwise the raw target id becomes the title.
        boolean isGroup = Conversation.ConversationType.GROUP.equals(mIdentifier.getType());
        Uri portrait = RongKitUtil.getUriFromDrawableRes(isGroup ? R.drawable.rc_default_group_portrait : R.drawable.rc_default_portrait);
        String title;
        String targetId = mIdentifier.getTargetId();
        Conversation.ConversationType type = mIdentifier.getType();
        if (isGroup) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            title = group == null ? targetId : group.getName();
            // If the group or user exists but has no portrait URI, portrait becomes null and the
            // load below is skipped, leaving the previous image in place.
            portrait = group != null ? group.getPortraitUri() : portrait;
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
            title = userInfo == null ? targetId : userInfo.getName();
            portrait = userInfo != null ? userInfo.getPortraitUri() : portrait;
        }
        tvTitleView.setText(title);
        if (portrait != null) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadChatHeaderPortrait(getContext(), portrait.toString(), imgPortrait, type);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so the manager holds this observer only while
        // the view is attached.
        observeUserInfoChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the observer added in onAttachedToWindow.
        RongUserInfoManager.getInstance().removeUserDataObserver(userDataObserver);
    }
}
