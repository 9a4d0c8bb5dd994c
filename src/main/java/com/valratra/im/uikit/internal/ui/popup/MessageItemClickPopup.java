/*
 * Long-press menu for a chat message, centered horizontally on the pressed view and placed below
 * it, or above it when there is no room. obtainView builds rows for the actions whose filter
 * accepts the message. For the sender's own recent group messages with read receipts enabled, it
 * also adds a read-count header and a hidden reader list, which the check and back buttons swap
 * with the actions. The reader list first shows cached receipt data, then refreshes from the
 * server, writes the fresh data back into the message and notifies the read receipt listener. show
 * measures the content and positions it once the anchor has been laid out.
 */
package com.valratra.im.uikit.internal.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.ui.popup.adapter.MaxHeightLinearLayoutManager;
import com.valratra.im.uikit.internal.ui.popup.adapter.ReadDetailAdapter;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.VibratorUtil;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupMessageReader;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageItemClickPopup extends BasePopupView<MsgAction<UiMessage>> {
    /**
     * Sizes in dp for action rows: left and right padding, and row height.
     */
    private static final int PADDING_VALUE = 24;
    private static final int HEIGHT_VALUE = 42;
    private final List<MsgAction<UiMessage>> msgActions;
    private final UiMessage uiMessage;
    private MessageReadReceiptListener mReadReceiptListener; //已读消息回执监听

    private LinearLayout llReadDetail; // 已读详情布局
    private LinearLayout llOptContainer; // 弹窗操作项容器
    private TextView tvReadNum; // 已读列表的已读人数文本
    private TextView tvCheck; // 已读回执弹窗中的查看文本

    /**
     * Rebuilds the content once msgActions and uiMessage are set, because the base constructor's
     * obtainView call saw both as null.
     */
    public MessageItemClickPopup(@NonNull Context context, @NonNull List<MsgAction<UiMessage>> msgActions, UiMessage uiMessage) {
        super(context);
        this.msgActions = msgActions;
        this.uiMessage = uiMessage;
        setContentView(obtainView(context));
    }

    @Override
    protected View obtainView(Context context) {
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.rc_view_message_item_click_popup, null);
        // Empty-layout fallback, reached during the base constructor call; no rows and no read
        // views are set up.
        if (msgActions == null || uiMessage == null) {
            return contentView;
        }
        // Computed once and used for both the reader list and the header row, so the two always
        // appear together.
        boolean isShowReadReceipt = isShowReadReceipt();
        if (isShowReadReceipt) {
            initReadDetailView(context, contentView);
        }
        initOptView(context, contentView, isShowReadReceipt);
        return contentView;
    }

    private void initOptView(Context context, FrameLayout contentView, boolean isShowReadDetail) {
        llOptContainer = contentView.findViewById(R.id.ll_opt_container);
        LinearLayout llReadDetailTitle = llOptContainer.findViewById(R.id.ll_read_detail_title);
        llReadDetailTitle.setVisibility(isShowReadDetail ? View.VISIBLE : View.GONE);
        if (isShowReadDetail) {
            tvReadNum = llOptContainer.findViewById(R.id.tv_read_num);
            // Starts from the count cached on the message, or 0 when it has no receipt info; for
            // example, a cached readCount of 3 shows "3" and a visible check button.
            int readCount = 0;
            if (uiMessage.getMessage() != null && uiMessage.getMessage().getReadReceiptInfoV4() != null) {
                readCount = uiMessage.getMessage().getReadReceiptInfoV4().getReadCount();
            }
            tvReadNum.setText(String.valueOf(readCount));
            tvCheck = llOptContainer.findViewById(R.id.tv_check);
            // While no one has read the message there is nothing to view, so the check button
            // stays hidden until the server reply reports readers.
            tvCheck.setVisibility(readCount == 0 ? View.GONE : View.VISIBLE);
            // Swaps the action list for the reader list inside the same popup; the back button in
            // initReadDetailView swaps them back.
            tvCheck.setOnClickListener(v -> {
                if (llReadDetail == null || llOptContainer == null) {
                    return;
                }
                llReadDetail.setVisibility(View.VISIBLE);
                llOptContainer.setVisibility(View.GONE);
            });
        }
        for (int i = 0; i < msgActions.size(); i++) {
            final MsgAction<UiMessage> msgAction = msgActions.get(i);
            // Only actions whose filter accepts this message get a row, in list order.
            if (msgAction.filter(uiMessage)) {
                final TextView itemView = (TextView) View.inflate(context, R.layout.rc_view_message_item_action, null);
                itemView.setText(msgAction.obtainTitle(context));
                itemView.setCompoundDrawablesWithIntrinsicBounds(msgAction.obtainDrawable(context), null, null, null);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(ScreenUtil.dip2px(PADDING_VALUE), 0, ScreenUtil.dip2px(PADDING_VALUE), 0);
                itemView.setHeight(ScreenUtil.dip2px(HEIGHT_VALUE));
                itemView.setOnClickListener(v -> {
                    // The action runs with the row and the message before the listener hears of
                    // it.
                    msgAction.onClick(itemView, uiMessage);
                    if (onActionClickListener != null) {
                        onActionClickListener.onActionClick(msgAction, null);
                    }
                });
                llOptContainer.addView(itemView);
            }
        }
    }

    private void initReadDetailView(Context context, FrameLayout contentView) {
        llReadDetail = contentView.findViewById(R.id.ll_read_detail);
        llReadDetail.setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_back).setOnClickListener(v -> {
            if (llReadDetail == null || llOptContainer == null) {
                return;
            }
            llReadDetail.setVisibility(View.GONE);
            llOptContainer.setVisibility(View.VISIBLE);
        });
        RecyclerView rvReadDetail = contentView.findViewById(R.id.rv_read_detail);
        // The layout manager is built with the rc_size_410 dimension in pixels, read from the
        // application context's resources.
        rvReadDetail.setLayoutManager(new MaxHeightLinearLayoutManager(context, (int) ContextHolder.getContext().getResources().getDimension(R.dimen.rc_size_410)));
        ReadDetailAdapter readDetailAdapter = new ReadDetailAdapter(context);
        rvReadDetail.setAdapter(readDetailAdapter);
        Message message = uiMessage.getMessage();
        if (message == null) {
            return;
        }
        // 先从缓存中获取已读回执数据
        if (message.getReadReceiptInfoV4() != null && message.getReadReceiptInfoV4().getRespondUserIdList() != null) {
            List<GroupMessageReader> readReceiptInfos = message.getReadReceiptInfoV4().getRespondUserIdList();
            // Shown at once, so the list already has content while the request below is pending.
            setReadDetailAdapter(readDetailAdapter, readReceiptInfos);
        }
        // 获取最新已读回执详情列表
        ChannelClient.getInstance().getMessageReadReceiptV4(message.getTargetId(), message.getChannelId(), message.getUId(), new IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>>() {
            @Override
            public void onSuccess(Integer count, Integer totalCount, List<GroupMessageReader> readReceiptInfos) {
                setReadDetailAdapter(readDetailAdapter, readReceiptInfos);
                // The header shows the returned list's size, while the stored readCount takes the
                // separate count value.
                int readNum = readReceiptInfos.size();
                if (tvReadNum != null) {
                    tvReadNum.setText(String.valueOf(readNum));
                }
                // This only ever shows the check button; a zero result leaves its visibility as it
                // was.
                if (tvCheck != null && readNum > 0) {
                    tvCheck.setVisibility(View.VISIBLE);
                }
                // Writes the result back onto the message, creating receipt info if none exists,
                // so the next popup for this message starts from these cached values.
                ReadReceiptInfoV4 readReceiptInfoV4 = uiMessage.getMessage().getReadReceiptInfoV4();
                if (readReceiptInfoV4 == null) {
                    readReceiptInfoV4 = new ReadReceiptInfoV4();
                }
                readReceiptInfoV4.setReadCount(count);
                readReceiptInfoV4.setTotalCount(totalCount);
                readReceiptInfoV4.setRespondUserIdList(readReceiptInfos);
                uiMessage.getMessage().setReadReceiptInfoV4(readReceiptInfoV4);
                // The listener is read when the callback arrives, so one set after construction
                // still gets the update.
                if (mReadReceiptListener != null) {
                    mReadReceiptListener.onMessageReadReceipt(uiMessage);
                }
            }

            // Errors are ignored, and the cached list and count stay on screen.
            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {

            }
        });
    }

    /**
     * Builds one row per reader, looking up user info by id, then sorts with the newest read
     * first; for example, read times 100, 300 and 200 come out as 300, 200, 100. An empty input
     * still passes an empty list to setData.
     */
    private void setReadDetailAdapter(ReadDetailAdapter readDetailAdapter, List<GroupMessageReader> readReceiptInfos) {
        List<ReadDetailAdapter.ReadDetailData> readDetailDataList = new ArrayList<>();
        for (GroupMessageReader info : readReceiptInfos) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(info.getUserId());
            readDetailDataList.add(new ReadDetailAdapter.ReadDetailData(userInfo, info.getReadTime(), uiMessage.getMessage()));
        }
        if (!readDetailDataList.isEmpty()) {
            Collections.sort(readDetailDataList, (item1, item2) -> {
                return Long.compare(item2.getReadTime(), item1.getReadTime());
            });
        }
        readDetailAdapter.setData(readDetailDataList);
    }

    /**
     * 判断是否显示已读回执
     *
     * @return
     */
    private boolean isShowReadReceipt() {
        Message message = uiMessage.getMessage();
        boolean isGroupMessage = message.getConversationType() == Conversation.ConversationType.GROUP;
        boolean isSendMessage = message.getMessageDirection().equals(Message.MessageDirection.SEND);
        boolean hasUId = !TextUtils.isEmpty(message.getUId());
        boolean isEnable = isGroupMessage && isSendMessage && hasUId && ConfigCenter.getFeatureConfig().isReadReceiptEnabled();
        boolean isTimeOut = RongDateUtil.isOver30Days(uiMessage.getSentTime());
        return isEnable && !isTimeOut;
    }

    /**
     * 显示弹窗
     *
     * @param anchorView
     */
    public void show(View anchorView) {
        // Posted to the anchor's queue so positioning runs after pending layout, when the anchor's
        // size and screen location are known; the base showAtLocation then applies the optional
        // dim, and a vibration follows.
        anchorView.post(() -> {
            //计算弹窗出现的位置
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The content is measured without constraints because the popup is not showing yet and
            // has no size of its own.
            int popupWidth = getContentView().getMeasuredWidth();
            int popupHeight = getContentView().getMeasuredHeight();
            // 获取锚点控件在屏幕上的坐标
            int[] atLocation = new int[2];
            anchorView.getLocationOnScreen(atLocation);
            int anchorViewHeight = anchorView.getHeight();
            int screenHeight = ScreenUtil.getScreenHeight(anchorView.getContext());
            // 弹窗出现在锚点下面（默认）
            int gravity = Gravity.NO_GRAVITY;
            // Centers the popup on the anchor: an anchor at x 100 with width 200 and a popup width
            // of 160 give 100 + 100 - 80 = 120.
            int popUpX = atLocation[0] + (anchorView.getWidth() / 2) - (popupWidth / 2);
            // The popup's top edge sits at the anchor's bottom edge, or its bottom edge at the
            // anchor's top edge when it would run past the bottom of the screen.
            int popUpY = atLocation[1] + anchorViewHeight;
            // For example, with anchor top 1800, anchor height 100, popup height 300 and screen
            // height 2000, 1900 + 300 exceeds 2000, so y becomes 1800 - 300 = 1500.
            if (popUpY + popupHeight > screenHeight) {
                popUpY = atLocation[1] - popupHeight;
            }
            // 弹出窗口
            super.showAtLocation(anchorView, gravity, popUpX, popUpY);
            // 添加触感反馈
            VibratorUtil.startVibrator(VibratorUtil.VIBRATOR_PATTERN, -1);
        });
    }

    /**
     * 设置已读回执监听
     *
     * @param readReceiptListener
     */
    public void setMessageReadReceiptListener(MessageReadReceiptListener readReceiptListener) {
        mReadReceiptListener = readReceiptListener;
    }

    /**
     * 消息已读回执监听
     */
    public interface MessageReadReceiptListener {
        /**
         * Called once per successful refresh, after the message's receipt info has been replaced.
         */
        void onMessageReadReceipt(UiMessage uiMessage);
    }
}
