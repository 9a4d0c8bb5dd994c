/*
 * Shows a list of members that a user can pick from to mention someone, placed inside a drag
 * layout that slides the panel open and closed. onCreateView inflates the layout and connects the
 * adapter. notifyDataChange replaces the list, openPanel and closePanel toggle both visibility and
 * the drag state, and clickPanel sets who receives item taps.
 */
package com.valratra.im.uikit.chat.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.interfaces.OnItemClickListener;
import com.valratra.im.uikit.internal.core.feature.mention.MentionMemberAdapter;
import com.valratra.im.uikit.internal.interfaces.IChatMentionMemberPanel;
import com.valratra.im.uikit.internal.interfaces.IComponent;
import com.valratra.im.uikit.internal.widget.FixedLinearLayoutManager;
import com.valratra.im.uikit.internal.widget.drag.SmartDragLayout;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * @ 群人员列表
 * <p>
 * Shows the member list used when mentioning someone, inside a drag layout that opens and closes
 * it.
 */
public class MentionMemberComponent extends BaseComponent implements IComponent, IChatMentionMemberPanel {
    protected final String TAG = "MentionMemberComponent";
    // 拖动层
    protected SmartDragLayout mDragLayout;
    protected RecyclerView rvMemberList;
    protected OnItemClickListener<UserInfo> mClickListener;
    /**
     * Stays null until onCreateView runs, so notifyDataChange does nothing before then.
     */
    private MentionMemberAdapter mMemberListAdapter;

    public MentionMemberComponent(@NonNull Context context) {
        super(context);
    }

    public MentionMemberComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull Context context, @NonNull LayoutInflater inflater,
                             @NonNull ViewGroup container, @Nullable AttributeSet attrs) {
        // Inflated without a parent, so it is not attached here; the returned root is handed back
        // to the base component.
        View root = inflater.inflate(R.layout.rc_mention_member_list_component, null, false);
        mDragLayout = root.findViewById(R.id.smart_drag_layout);
        rvMemberList = root.findViewById(R.id.rc_member_list);
        rvMemberList.setLayoutManager(new FixedLinearLayoutManager(context));
        mMemberListAdapter = new MentionMemberAdapter(getContext());
        rvMemberList.setAdapter(mMemberListAdapter);
        // The adapter listener reads mClickListener at tap time, so clickPanel can be called
        // before or after the view is created.
        mMemberListAdapter.setOnItemClickListener((view, position, data) -> {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, position, data);
            }
        });
        return root;
    }

    @Override
    public void notifyDataChange(@NonNull List<UserInfo> users) {
        if (mMemberListAdapter != null) {
            mMemberListAdapter.setData(users);
            // Redraws the whole list for each update, because no diff of old and new data is
            // computed.
            mMemberListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openPanel() {
        // Visibility changes even when the drag layout is missing; only the open animation is
        // skipped then.
        setVisibility(View.VISIBLE);
        if (mDragLayout == null) return;
        mDragLayout.open();
    }

    @Override
    public void closePanel() {
        // The view is set to GONE before the drag layout is closed.
        setVisibility(View.GONE);
        if (mDragLayout == null) return;
        mDragLayout.close();
    }

    @Override
    public void clickPanel(@NonNull OnItemClickListener<UserInfo> listener) {
        // Replaces any earlier listener; only one receives taps.
        mClickListener = listener;
    }
}
