/*
 * Sets up the message list: a layout manager that stacks from the end, no item animator, and a
 * MessageItemDecoration with auto-hide. Scroll and touch events are passed to up to two
 * IScrollListener slots. mListener gets scroll positions with an at-bottom flag, state changes,
 * and a call on each scroll gesture. mScrollStateChangedListener gets a can-scroll-up flag and
 * state changes, and MessageItemDecoration registers itself there to drive the fade of its pinned
 * date header.
 */
package com.valratra.im.uikit.internal.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class  MessageRecyclerView extends RecyclerView {
    /**
     * The two slots let a caller and the decoration listen at once without replacing each other.
     * Each setter overwrites only its own slot.
     */
    private IScrollListener mListener;
    private IScrollListener mScrollStateChangedListener;

    public MessageRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setScrollListener(IScrollListener listener) {
        this.mListener = listener;
    }

    public void setScrollStateChangedListener(IScrollListener listener) {
        this.mScrollStateChangedListener = listener;
    }

    private void initView(@NonNull Context context) {
        // The layout manager is set here, before any adapter, so the list lays out from the
        // bottom.
        setLayoutManager(createLayoutManager(context));
        setItemAnimator(null);
        // This decoration is the one at index 0, the index that resetAddItemDecoration removes.
        addItemDecoration(new MessageItemDecoration(true));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The positions stay -1 when the layout manager is not a LinearLayoutManager.
                int first = -1;
                int last = -1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    first = linearLayoutManager.findFirstVisibleItemPosition();
                    last = linearLayoutManager.findLastVisibleItemPosition();
                }
                if (mListener != null) {
                    // 此方法可以反向判断已经滑动到了最底部 true 已滑动到最底部 false 不是最底部
                    mListener.onScrolled(dy, !recyclerView.canScrollVertically(1), first, last);
                }
                if (mScrollStateChangedListener != null) {
                    // This slot gets canScrollVertically(-1), the opposite sense from the bottom
                    // flag above: true while content lies above, false at the top.
                    mScrollStateChangedListener.onScrolled(dy, recyclerView.canScrollVertically(-1), first, last);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mListener != null) {
                    mListener.onScrollStateChanged(newState);
                }
                if (mScrollStateChangedListener != null) {
                    mScrollStateChangedListener.onScrollStateChanged(newState);
                }
            }
        });

        // Every scroll gesture the detector sees calls onGestureDetectorDown on mListener only,
        // not on the state-change slot.
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                if (mListener != null) {
                    mListener.onGestureDetectorDown();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        addOnItemTouchListener(new OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every touch event is fed to the detector, and its return value decides whether
                // RecyclerView intercepts the event.
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private LayoutManager createLayoutManager(Context context) {
        final MessageLinearLayoutManager layoutManager = new MessageLinearLayoutManager(context);
        // 设置从尾部开始查找
        layoutManager.setStackFromEnd(true);
        return layoutManager;
    }

    /**
     * 重新添加 ItemDecoration
     *
     * @param messageItemDecoration ItemDecoration
     */
    public void resetAddItemDecoration(MessageItemDecoration messageItemDecoration) {
        // Only the decoration at index 0 is removed, so any others added later stay, and the new
        // one is appended at the end.
        if (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        addItemDecoration(messageItemDecoration);
    }

    /**
     * Every method has an empty default, so each listener overrides only the callbacks it needs.
     */
    public interface IScrollListener {
        /**
         * Recycler 滚动状态监听
         *
         * @param scrollState SCROLL_STATE_SETTLING 松手 IDLE 空闲 DRAGGING 移动中
         */
        default void onScrollStateChanged(int scrollState) {
        }

        /**
         * Recycler 滚动监听
         *
         * @param distance        滚动距
         * @param isLastItem      是否最后一个Item
         * @param firstVisiblePos 可见的第一个Item
         * @param lastVisiblePos  可见的最后一个Item
         */
        default void onScrolled(int distance, boolean isLastItem, int firstVisiblePos, int lastVisiblePos) {
        }

        /**
         * Recycler 触摸监听
         */
        default void onGestureDetectorDown() {
        }
    }
}
