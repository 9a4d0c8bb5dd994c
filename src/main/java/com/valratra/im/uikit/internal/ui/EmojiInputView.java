/*
 * Shows a sticker picker: a horizontal tab row with one icon per package, over a 4-column grid
 * that lists every package as a header cell followed by its stickers. addStickerPackages flattens
 * the packages into the shared stickers list and records each header's index in headerPositions.
 * The tab click, the span lookup and the scroll listener all read that list. Tapping a tab scrolls
 * the grid to that package's header. A grid scroll that starts dragging or comes to rest
 * highlights the tab of the package at the top. Tapping a sticker hands it to the MessageSender.
 */
package com.valratra.im.uikit.internal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.sticker.Sticker;
import com.valratra.im.uikit.chat.sticker.StickerPackage;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.interfaces.OnItemClickListener;
import com.valratra.im.uikit.internal.utils.RecyclerViewScrollUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiInputView extends FrameLayout {

    /**
     * Zero serves both as the first header's index in headerPositions and as the pixel offset for
     * scrollToPositionWithOffset.
     */
    private static final int SCROLL_OFFSET = 0;
    // 包解析
    private final List<StickerPackage> stickerPackages = new ArrayList<>();
    // 当前表情包
    private RecyclerView rvEmojiDetail;
    private final List<Sticker> stickers = new ArrayList<>();
    // 包标题
    private final List<Integer> headerPositions = new ArrayList<>();
    private TabAdapter tabAdapter;
    private DetailAdapter detailAdapter;

    @Nullable
    private MessageSender sendMessageHandler;

    public EmojiInputView(@NonNull Context context) {
        this(context, null);
    }

    public EmojiInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated root is added only after the adapters and listeners in onCreateView are set
        // up.
        addView(onCreateView(context, attrs, this));
    }

    @SuppressLint("ClickableViewAccessibility")
    protected View onCreateView(@NonNull Context context, @Nullable AttributeSet attrs, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.rc_input_emoji_view, parent, false);
        RecyclerView rvEmojiTab = rootView.findViewById(R.id.rv_emoji_tab);
        final FixedLinearLayoutManager tabLayoutManager = new FixedLinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false);
        rvEmojiTab.setLayoutManager(tabLayoutManager);
        tabAdapter = new TabAdapter(stickerPackages);
        rvEmojiTab.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener((view, position, data) -> {
            if (isScrollSmoothly()) {
                // Tab position i maps to headerPositions.get(i), so with [0, 4, 7] tab 1 scrolls
                // the grid until index 4 is at the top.
                RecyclerViewScrollUtil.smoothScrollToPosition(rvEmojiDetail, LinearSmoothScroller.SNAP_TO_START, headerPositions.get(position));
            } else {
                tabLayoutManager.scrollToPositionWithOffset(headerPositions.get(position), SCROLL_OFFSET);
            }
            // Selection is set at once; the scroll listener ignores the settling state, so it
            // resets the highlight only when the scroll ends idle.
            tabAdapter.setSelectedPosition(position);
        });
        rvEmojiDetail = rootView.findViewById(R.id.rv_emoji_detail);
        // 1. 创建表情网格布局的布局管理器 GridLayoutManager
        final GridLayoutManager detailLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        rvEmojiDetail.setLayoutManager(detailLayoutManager);
        // 2、添加Grid格局的Item间距 GridSpaceItemDecoration
        rvEmojiDetail.addItemDecoration(new GridSpaceItemDecoration(4, ScreenUtil.dip2px(9), 0));
        // 3、配置动态调整item占用网格数 SpanSizeLookup
        detailLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take all 4 spans and so fill their own row, while stickers take one cell
                // each. The final total-count entry never matches a real position.
                return headerPositions.contains(position) ? 4 : 1;
            }
        });
        detailAdapter = new DetailAdapter(stickers);
        // data is the tapped Sticker. Header cells get no click listener, so they never reach this
        // callback.
        detailAdapter.setOnItemClickListener((view, position, data) -> {
            if (sendMessageHandler != null) {
                sendMessageHandler.onSendStickerMessage(data);
            }
        });
        rvEmojiDetail.setAdapter(detailAdapter);
        rvEmojiDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Called only when the scroll state changes, not on every scrolled frame, so the
                // tab highlight moves at drag start or at rest.
                int firstPosition = detailLayoutManager.findFirstVisibleItemPosition();
                // Each pair of consecutive entries bounds one package's index range. With [0, 4,
                // 7] and a first visible index of 5, only i = 1 matches, since 4 <= 5 < 7.
                for (int i = 0; i < headerPositions.size() - 1; i++) {
                    if (headerPositions.get(i) <= firstPosition &&
                            headerPositions.get(i + 1) > firstPosition) {
                        // 说明 滚动到某个item 那么此item所属包就可以高亮了
                        // 并且DETAIL处于拖拽或静止状态, 否则不用设置高亮
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                                newState == RecyclerView.SCROLL_STATE_IDLE) {
                            tabAdapter.setSelectedPosition(i);
                        }
                    }
                }
            }
        });
        return rootView;
    }


    /**
     * 设置聊天消息发送处理者
     *
     * @param messageSender 发送聊天消息的处理者
     */
    void setMessageSender(@NonNull MessageSender messageSender) {
        this.sendMessageHandler = messageSender;
    }

    // 平滑移动
    private boolean isScrollSmoothly() {
        return true;
    }

    /**
     * 添加贴图表情包 解析 Package 到 EmojiView
     *
     * @param stickerPackages 贴图表情包集合
     */
    void addStickerPackages(@NonNull List<StickerPackage> stickerPackages) {
        // Packages are appended, so repeated calls add to the earlier packages, and the grid list
        // is rebuilt from all of them.
        this.stickerPackages.addAll(stickerPackages);
        stickers.clear();
        headerPositions.clear();
        //第一列是 tab初始化对应的Item index
        headerPositions.add(SCROLL_OFFSET);
        for (int i = 0; i < this.stickerPackages.size(); i++) {
            StickerPackage curStickerPackage = this.stickerPackages.get(i);
            //每个分组添加一个Header
            stickers.add(new HeadSticker());
            stickers.addAll(curStickerPackage.getStickers());
            //下一个分组 Header 对应的 Item index
            headerPositions.add(stickers.size());
        }
        if (tabAdapter != null) {
            tabAdapter.setStickerPackages(this.stickerPackages);
        }
        if (detailAdapter != null) {
            // Both adapters already hold these same list objects, so these calls mainly trigger a
            // full redraw.
            detailAdapter.setStickers(stickers);
        }
    }

    /**
     * An empty marker that DetailAdapter checks with instanceof to pick the header layout.
     */
    static class HeadSticker extends Sticker {

    }

    /**
     * Caches findViewById results per id, so repeated getView calls during rebinding skip the tree
     * search. An id that isn't found is cached as null and searched again next time.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews;
        private final View mConvertView;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            mViews = new SparseArray<>();
            mConvertView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }
    }

    static class TabViewHolder extends BaseViewHolder {
        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Shows one icon per package; position equals the package index and the index into
     * headerPositions.
     */
    static class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {

        private List<StickerPackage> stickerPackages;
        // 1、选择对应包的位置
        private int selectedPosition;
        private OnItemClickListener<Void> onItemClickListener;

        void setOnItemClickListener(OnItemClickListener<Void> onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        TabAdapter(List<StickerPackage> stickerPackages) {
            this.stickerPackages = stickerPackages;
        }

        void setStickerPackages(List<StickerPackage> stickerPackages) {
            this.stickerPackages = stickerPackages;
            this.notifyDataSetChanged();
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // A full data-set change rebinds every tab, clearing the old highlight and setting the
            // new one.
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rc_view_item_input_emoji_tab, parent, false);
            return new TabViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            boolean isSelect = position == selectedPosition;
            holder.getView(R.id.iv_emoji).setSelected(isSelect);
            final StickerPackage stickerPackage = stickerPackages.get(position);
            ScreenUtil.displayImageViewByBase64(holder.getView(R.id.iv_emoji), stickerPackage.getIcon());
            holder.getView(R.id.iv_emoji).setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // data is always null for tabs; the receiver needs only the position.
                    onItemClickListener.onItemClick(holder.itemView, position, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerPackages.size();
        }
    }

    /**
     * Renders the flat list built by addStickerPackages. The HeadSticker marker decides the view
     * type, and only sticker cells are bound with an icon and a click handler.
     */
    static class DetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private List<Sticker> stickers;
        private OnItemClickListener<Sticker> onItemClickListener;

        DetailAdapter(List<Sticker> stickers) {
            this.stickers = stickers;
        }

        void setStickers(List<Sticker> stickers) {
            this.stickers = stickers;
            this.notifyDataSetChanged();
        }

        void setOnItemClickListener(OnItemClickListener<Sticker> onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private static final int TYPE_HEAD = 1;
        private static final int TYPE_ITEM = 2;

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rc_view_item_input_emoji_detail_header, parent, false);
                return new HeaderViewHolder(root);
            } else {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rc_view_item_input_emoji_detail, parent, false);
                // Sticker cells reuse TabViewHolder, which adds nothing to BaseViewHolder beyond
                // its view cache.
                return new TabViewHolder(root);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Header cells are left as inflated, since nothing about a header needs binding.
            int itemType = getItemViewType(holder.getBindingAdapterPosition());
            if (itemType == TYPE_ITEM) {
                final Sticker sticker = stickers.get(position);
                ScreenUtil.displayImageViewByBase64(holder.getView(R.id.iv_emoji), sticker.getIcon());
                holder.getView(R.id.iv_emoji).setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.itemView, position, sticker);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the class of the entry decides the type; a header's position in headerPositions
            // plays no part here.
            if (stickers.get(position) instanceof HeadSticker) {
                return TYPE_HEAD;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        // 每行的格子数
        private int spanCount;
        // 行间距
        private float rowSpace;
        // 列间距
        private float columnSpacing;

        GridSpaceItemDecoration(int spanCount, float rowSpace, float columnSpacing) {
            this.spanCount = spanCount;
            this.rowSpace = rowSpace;
            this.columnSpacing = columnSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Column and row come from the span lookup, so with [H, s, s, s, H, s, s] the groups
            // are 0, 1, 2, 3. Only the first header gets no top spacing.
            int position = parent.getChildAdapterPosition(view);
            // Column and row come from the span lookup, so full-width header rows count as rows.
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
            int column = lookup.getSpanIndex(position, spanCount);
            // Each column gets left = column*spacing/spanCount and right = spacing -
            // (column+1)*spacing/spanCount, so every cell loses the same total width. With spacing
            // 12 and 4 columns, column 1 gets 3 and 6, summing to 9 like every column. This view
            // passes 0 spacing, so the insets are all zero.
            outRect.left = (int) (column * columnSpacing / spanCount);
            outRect.right = (int) (columnSpacing - (column + 1) * columnSpacing /
                    spanCount);
            // Every row but the first visual row gets the row spacing.
            if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
                // 非首行的格子都设置行间距
                outRect.top = (int) rowSpace;
            }
        }
    }
}
