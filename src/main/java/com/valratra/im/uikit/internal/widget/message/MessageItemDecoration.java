/*
 * Draws the date headers of a chat message list and sets the gaps between messages. getItemOffsets
 * reserves a tall gap above the first message of each day, a half-height gap under a message from
 * the same sender on the same day, and a normal gap otherwise. onDraw paints a centred date pill
 * into each day gap, and onDrawOver pins a pill for the top visible message's day that slides up
 * when the next day begins. The first onDraw hooks the MessageRecyclerView scroll callbacks, so
 * that scrolling fades the pinned pill in and going idle fades it out again.
 */
package com.valratra.im.uikit.internal.widget.message;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseAdapter;
import com.valratra.im.uikit.chat.adapter.MessageListAdapter;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

public class MessageItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The dp constants become pixels in the constructor. TEXT_SIZE and TEXT_PADDING are used as
     * raw pixels, and ALPHA_MAX_VALUE is the fully opaque end of the fade.
     */
    private static final int TEXT_SIZE = 35;
    private static final int GROUP_DIVIDER_HEIGHT = 48;
    private static final int GROUP_CONTENT_HEIGHT = 26;
    private static final int DEFAULT_DIVIDER_HEIGHT = 10;
    private static final int TEXT_PADDING = 30;
    private static final int ALPHA_MAX_VALUE = 255;
    private static final int FADE_IN_DURATION = 200;
    private static final int FADE_OUT_DURATION = 400;
    private static final int VALUE_TWO = 2;

    /**
     * mTextPaint and mDateGroupDrawable draw the in-list headers in onDraw. mTopTextPaint and
     * mTopContentBgDrawable draw the pinned header in onDrawOver, and only these two have their
     * alpha changed by performFadeAnimation.
     */
    private final Paint mTextPaint;
    private final Paint mDividerPaint;
    private final Paint mTopTextPaint;
    /**
     * Scratch rect that both draw passes reuse; it holds the bounds of the text measured last.
     */
    private final Rect mTextRect;
    private final Drawable mDateGroupDrawable;
    private final Drawable mTopContentBgDrawable;
    private final int mGroupDividerHeight;
    private final int mGroupContentHeight;
    private final int mDefaultDividerHeight;

    private final int mGroupPaddingTop;
    /**
     * Written by the scroll callback. While true, the idle state skips the fade-out so the top
     * date stays shown.
     */
    private boolean isScrollToTop;
    /**
     * Captured on the first onDraw; the fade animation invalidates it to repaint the pinned
     * header.
     */
    private RecyclerView mRecyclerView;
    /**
     * Set after an animator starts and cleared when its value reaches the end value; while it is
     * set, every new fade request is dropped.
     */
    private boolean isAnimationRunning;
    private boolean isAutoHide;

    public MessageItemDecoration(boolean isAutoHide) {
        this.isAutoHide = isAutoHide;
        mTextRect = new Rect();
        Context context = ContextHolder.getContext();
        int dateGroupDrawableRes = R.drawable.rc_message_group_date_bg;
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        int colorTextContent = ContextCompat.getColor(context, R.color.color_text_8);

        mTextPaint = new Paint();
        mTextPaint.setColor(colorTextContent);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(TEXT_SIZE);

        mDividerPaint = new Paint();
        mDividerPaint.setColor(Color.TRANSPARENT);

        mDateGroupDrawable = ContextCompat.getDrawable(context, dateGroupDrawableRes);

        mTopTextPaint = new Paint();
        mTopTextPaint.setColor(colorTextContent);
        mTopTextPaint.setTypeface(typeface);
        mTopTextPaint.setTextSize(TEXT_SIZE);

        mTopContentBgDrawable = ContextCompat.getDrawable(context, dateGroupDrawableRes);

        this.mGroupDividerHeight = ScreenUtil.dip2px(GROUP_DIVIDER_HEIGHT);
        this.mGroupContentHeight = ScreenUtil.dip2px(GROUP_CONTENT_HEIGHT);
        this.mDefaultDividerHeight = ScreenUtil.dip2px(DEFAULT_DIVIDER_HEIGHT);
        // Subtraction binds tighter than the shift, so this is half of (divider height minus
        // content height), the margin above and below the pill. For example, heights of 96 px and
        // 52 px give 22 px.
        this.mGroupPaddingTop = mGroupDividerHeight - mGroupContentHeight >> 1;
    }

    /**
     * Paints a date pill above each visible child that starts a new day, and fills the plain gap
     * above the other children.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!(parent.getAdapter() instanceof BaseAdapter)) {
            return;
        }
        // The decoration has no RecyclerView until it is drawn, so the list is kept and its scroll
        // listener is set only once, on the first pass.
        if (mRecyclerView == null) {
            mRecyclerView = parent;
            setScrollListener(mRecyclerView);
        }
        BaseAdapter<UiMessage> adapter = (BaseAdapter<UiMessage>) parent.getAdapter();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(view);
            // The pill spans mGroupContentHeight and ends mGroupPaddingTop above the child's top,
            // which centres it in the gap that getItemOffsets reserved. value is how far the gap's
            // top lies below the list's top padding.
            int topValue = view.getTop() - mGroupContentHeight - mGroupPaddingTop;
            int bottomValue = view.getTop() - mGroupPaddingTop;
            int value = view.getTop() - mGroupDividerHeight - parent.getPaddingTop();

            // A header whose gap has scrolled past the top padding is skipped here, because
            // onDrawOver draws the pinned copy.
            if (isDateGroupHeader(adapter, position) && value > 0) {
                // 是否需要绘制标题（是否时同一天）
                String drawText = getDrawText(adapter, position);
                mTextPaint.getTextBounds(drawText, 0, drawText.length(), mTextRect);
                // The pill is centred on the child with TEXT_PADDING on each side of the text. For
                // example, a width of 1080 and a text width of 200 give left 410 and right 670.
                int left = (view.getWidth() >> 1) - (mTextRect.width() >> 1) - TEXT_PADDING;
                int right = (view.getWidth() >> 1) + (mTextRect.width() >> 1) + TEXT_PADDING;
                mDateGroupDrawable.setBounds(left, topValue, right, bottomValue);
                mDateGroupDrawable.draw(c);
                int startX = (view.getWidth() >> 1) - (mTextRect.width() >> 1);
                // This baseline is the vertical middle of the pill plus half the text height, so
                // the glyphs sit roughly centred in it.
                int startY = view.getTop() - (mGroupContentHeight >> 1) + (mTextRect.height() >> 1) - mGroupPaddingTop;
                c.drawText(drawText, startX, startY, mTextPaint);
            } else {
                // mDividerPaint is transparent, so this fills the normal gap above the item
                // without a visible colour.
                if (value - parent.getPaddingTop() >= 0) {
                    // 当前position所在item的偏移范围，绘制分割线
                    c.drawRect(0,
                            view.getTop() - mDefaultDividerHeight,
                            view.getWidth(),
                            view.getTop(), mDividerPaint);
                }
            }
        }
    }

    /**
     * Draws the pinned header for the day of the first visible message at the top of the list,
     * over the items.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!(parent.getAdapter() instanceof BaseAdapter)) {
            return;
        }
        BaseAdapter<UiMessage> adapter = (BaseAdapter<UiMessage>) parent.getAdapter();
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // The holder is null when that position is not laid out, for example on an empty list, and
        // then nothing is drawn.
        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder == null) {
            return;
        }
        View itemView = viewHolder.itemView;
        String drawText = getDrawText(adapter, firstVisibleItemPosition);
        mTopTextPaint.getTextBounds(drawText, 0, drawText.length(), mTextRect);
        int left = (parent.getWidth() >> 1) - (mTextRect.width() >> 1) - TEXT_PADDING;
        int right = (parent.getWidth() >> 1) + (mTextRect.width() >> 1) + TEXT_PADDING;
        int paddingTop = parent.getPaddingTop();
        //是否需要绘制标题（是否时同一天）
        if (isDateGroupHeader(adapter, firstVisibleItemPosition + 1)) {
            // bottom is capped at the divider height. For example, with a height of 96 and the
            // item's bottom 60 below the padding, bottom is 60, so the header is drawn 36 px above
            // its resting place and slides off as the item leaves.
            int bottom = Math.min(mGroupDividerHeight, itemView.getBottom() - parent.getPaddingTop());
            c.drawRect(0, bottom - mGroupDividerHeight, parent.getWidth(), paddingTop + bottom, mDividerPaint);
            mTopContentBgDrawable.setBounds(left, paddingTop + bottom - mGroupDividerHeight + mGroupPaddingTop,
                    right, paddingTop + bottom - mGroupPaddingTop);
            mTopContentBgDrawable.draw(c);

            int x = (itemView.getWidth() >> 1) - (mTextRect.width() >> 1);
            int y = paddingTop + bottom - (mGroupDividerHeight >> 1) + (mTextRect.height() >> 1);
            c.drawText(drawText, x, y, mTopTextPaint);
        } else {
            // Otherwise the header rests in a band of one divider height just below the top
            // padding.
            int bottom = paddingTop + mGroupDividerHeight;
            c.drawRect(0, paddingTop, parent.getWidth(), bottom, mDividerPaint);
            mTopContentBgDrawable.setBounds(left, paddingTop + mGroupPaddingTop, right, bottom - mGroupPaddingTop);
            mTopContentBgDrawable.draw(c);

            int x = (itemView.getWidth() >> 1) - (mTextRect.width() >> 1);
            int y = bottom - (mGroupDividerHeight >> 1) + (mTextRect.height() >> 1);
            c.drawText(drawText, x, y, mTopTextPaint);
        }
    }

    /**
     * Only a MessageListAdapter gets offsets; with any other adapter the rect keeps whatever the
     * super call set.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (!(parent.getAdapter() instanceof MessageListAdapter)) {
            return;
        }
        BaseAdapter<UiMessage> adapter = (BaseAdapter<UiMessage>) parent.getAdapter();
        int position = parent.getChildLayoutPosition(view);
        int dividerTop;
        int dividerBottom = 0;
        // The last item also gets a normal gap under it, so it does not touch the list's bottom
        // edge.
        if (isLastItem(view, parent, state)) {
            dividerBottom = mDefaultDividerHeight;
        }
        // For example, with a 10dp default: a new day gets the full 48dp group gap, the same
        // sender on the same day gets 5dp, and anything else gets 10dp.
        if (isDateGroupHeader(adapter, position)) {
            dividerTop = mGroupDividerHeight;
        } else if (equalsLastMessageUser(adapter, position)) {
            dividerTop = mDefaultDividerHeight >> 1;
        } else {
            dividerTop = mDefaultDividerHeight;
        }
        // 设置距离每一个Item的偏移位置
        outRect.set(0, dividerTop, 0, dividerBottom);
    }

    /**
     * 判断元素是否在View的底部
     */
    private boolean isLastItem(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position, not the layout position, against the count in the current
        // layout state.
        int position = parent.getChildAdapterPosition(view);
        return position == state.getItemCount() - 1;
    }

    /**
     * 获取展示时间
     */
    private String getDrawText(BaseAdapter<UiMessage> adapter, int position) {
        // The text comes from the sent time of the message at that position, and the formatting is
        // left to RongDateUtil.
        return RongDateUtil.getFormatDate(getMessageSentTime(adapter, position), true);
    }

    /**
     * 判断是否在同一天
     */

    public boolean isDateGroupHeader(BaseAdapter<UiMessage> adapter, int position) {
        // Position 0 always starts a group, and so does any position at or past the data size.
        // Otherwise a position starts a group only when its message and the one before it were
        // sent on different days.
        boolean result = false;
        if (position == 0) {
            result = true;
        } else {
            List<UiMessage> messages = adapter.getData();
            if (position < messages.size()) {
                UiMessage message = messages.get(position);
                UiMessage lastMessage = messages.get(position - 1);
                long startTime = message.getSentTime();
                long endTime = lastMessage.getSentTime();
                if (!RongDateUtil.isSameDay(startTime, endTime)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取列表位置的对应Item的日期，用毫秒数表示
     */
    private long getMessageSentTime(BaseAdapter<UiMessage> adapter, int position) {
        List<UiMessage> lists = adapter.getData();
        // An empty list falls back to the current time, so the pinned header still has a date to
        // show.
        if (lists.isEmpty()) {
            return System.currentTimeMillis();
        }
        return lists.get(position).getSentTime();
    }

    /**
     * 是否为重复用户消息
     */
    private boolean equalsLastMessageUser(BaseAdapter<UiMessage> adapter, int position) {
        // Returns true only when this message and the one before it are not information or recall
        // notices, both have non-null user ids, the ids are equal, and they were sent on the same
        // day.
        List<UiMessage> lists = adapter.getData();
        UiMessage uiMessage = lists.get(position);
        if (uiMessage == null) {
            return false;
        }
        if (lists.isEmpty()) {
            return false;
        }
        if (uiMessage.getContent() instanceof InformationNotificationMessage) {
            return false;
        }
        if (uiMessage.getContent() instanceof RecallNotificationMessage) {
            return false;
        }
        // The previous message is found by the object's index in the list, so position 0 or an
        // object not found gives false.
        int indexOf = lists.indexOf(uiMessage);
        if (indexOf == -1 || indexOf == 0) {
            return false;
        }
        UiMessage lastUiMessage = lists.get(indexOf - 1);
        // The previous message is checked through getMessage().getContent(), while the current one
        // is checked through getContent() on the UiMessage.
        MessageContent messageContent = lastUiMessage.getMessage().getContent();
        if (messageContent instanceof RecallNotificationMessage) {
            return false;
        }
        if (messageContent instanceof InformationNotificationMessage) {
            return false;
        }

        UserInfo userInfo = uiMessage.getUserInfo();
        UserInfo lastUserInfo = lastUiMessage.getUserInfo();
        if (userInfo == null || lastUserInfo == null) {
            return false;
        }

        String userId = userInfo.getUserId();
        String lastUserId = lastUserInfo.getUserId();
        if (userId == null || lastUserId == null) {
            return false;
        }
        if (userId.equals(lastUserId)) {
            return RongDateUtil.isSameDay(uiMessage.getSentTime(), lastUiMessage.getSentTime());
        }
        return false;
    }

    private void setScrollListener(RecyclerView recyclerView) {
        // Fading needs the scroll callbacks of MessageRecyclerView; on any other list the pinned
        // header never fades.
        if (!(recyclerView instanceof MessageRecyclerView)) {
            return;
        }

        MessageRecyclerView rvList = (MessageRecyclerView) recyclerView;
        // This fills the state-change slot of MessageRecyclerView, so it replaces any listener
        // already set there.
        rvList.setScrollStateChangedListener(new MessageRecyclerView.IScrollListener() {
            @Override
            public void onScrolled(int dy, boolean canScrollUp, int firstVisiblePosition, int lastVisiblePosition) {
                // MessageRecyclerView passes canScrollVertically(-1) here, so the flag is false
                // when the list cannot scroll further up, i.e. it is at the top.
                isScrollToTop = !canScrollUp;
            }

            @Override
            public void onScrollStateChanged(int newState) {
                if(!isAutoHide){
                    return;
                }
                // Each fade starts from the paint's current alpha, so it continues from where the
                // last one stopped.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 如果用户滚动到顶部，首个Item显示日期
                        if (isScrollToTop) {
                            return;
                        }
                        performFadeAnimation(mTopTextPaint.getAlpha(), 0, FADE_OUT_DURATION);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        performFadeAnimation(mTopTextPaint.getAlpha(), ALPHA_MAX_VALUE, FADE_IN_DURATION);
                        break;
                }
            }
        });
    }

    /**
     * Animates the alpha of the pinned text and background from startValue to endValue over the
     * given milliseconds.
     */
    private void performFadeAnimation(final int startValue, final int endValue, long time) {
        if(isAnimationRunning){
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setDuration(time);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mTopTextPaint.setAlpha(value);
            mTopContentBgDrawable.setAlpha(value);
            // Redrawing only on even values halves the invalidations during the fade. The end
            // value always redraws, so the final alpha is painted.
            if (value % VALUE_TWO == 0) {
                mRecyclerView.invalidate();
            }
            if (value == endValue) {
                mRecyclerView.invalidate();
                isAnimationRunning = false;
            }
        });
        animator.start();
        // The flag is set after start() has returned.
        isAnimationRunning = true;
    }
}
