/*
 * Batch-action header for the chat list's multi-select mode. onCreateView builds the view from the
 * default action list after passing it through the subclass hook. It wires cancel and action taps
 * to listener fields that are read only at tap time, so those listeners can be set before or after
 * the view exists. notifyStatus must be called on every selection change: it stores the
 * conversations that each action's filter sees and redraws the view.
 */
package com.valratra.im.uikit.chatlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chatlist.action.DeleteMultiChatAction;
import com.valratra.im.uikit.chatlist.action.MoreMultiChatAction;
import com.valratra.im.uikit.chatlist.action.MuteMultiChatAction;
import com.valratra.im.uikit.chatlist.action.PinMultiChatAction;
import com.valratra.im.uikit.chatlist.action.ReadMultiChatAction;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.ui.ChatListHeaderSelectView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list header shown while conversations are multi-selected: wraps ChatListHeaderSelectView and
 * hands each batch action on with the option it applies, taken from the action's filter over the
 * current selection.
 */
public class ChatListHeaderSelectComponent extends BaseComponent {

    @Nullable
    private ChatListHeaderSelectView headerSelectView;

    /**
     * The current selection, never null. It is replaced on each notifyStatus call and stays empty
     * until the first one, so an action tapped before that filters an empty list.
     */
    @NonNull
    private List<Conversation> conversations = new ArrayList<>();

    /**
     * Receives the tapped action together with the Boolean its filter returned for the current
     * selection.
     */
    @Nullable
    private OnActionClickListener<ChatAction<List<Conversation>>, Boolean> onChatActionListener;

    @Nullable
    private View.OnClickListener onCancelClickListener;

    public ChatListHeaderSelectComponent(@NonNull Context context) {
        super(context);
    }

    public ChatListHeaderSelectComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater layoutInflater,
            @NonNull ViewGroup viewGroup,
            @Nullable AttributeSet attrs) {
        // The hook sees the five default actions in their fixed order and may reorder, drop or add
        // actions. The view is built from whatever list the hook returns.
        headerSelectView = new ChatListHeaderSelectView(context, beforeCreateChatActionView(initChatAction()));
        // The lambda reads the field when the tap happens rather than capturing a listener now, so
        // setOnCancelClickListener also works after the view is created.
        headerSelectView.setOnCancelClickListener(v -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            }
        });
        // The view hands on no option, so it is worked out here from the selection.
        headerSelectView.setChatActionListener((chatAction, data) -> {
            if (onChatActionListener != null) {
                // For example, with two conversations selected, the action's filter gets those two
                // and the listener receives the action along with the filter's Boolean answer.
                onChatActionListener.onActionClick(chatAction, chatAction.filter(conversations));
            }
        });
        return headerSelectView;
    }

    public void setOnCancelClickListener(@Nullable View.OnClickListener listener) {
        onCancelClickListener = listener;
    }

    public void setOnChatActionListener(
            @Nullable OnActionClickListener<ChatAction<List<Conversation>>, Boolean> listener) {
        onChatActionListener = listener;
    }

    /**
     * Passes the selected conversations to the view, which redraws its icons and count.
     */
    public void notifyStatus(@NonNull List<BaseChatModel> chatModels) {
        // Builds a new list rather than clearing the old one, so a list already given to the view
        // or to a filter is left as it was.
        List<Conversation> selected = new ArrayList<>();
        for (BaseChatModel chatModel : chatModels) {
            // Keeps the order of chatModels and takes each model's mCore as it is now. A later
            // onConversationUpdate is not seen here until the next call.
            selected.add(chatModel.mCore);
        }
        conversations = selected;
        // Before onCreateView there is no view, so the selection is only stored. onCreateView does
        // not push it to the view afterwards, so a call made after creation is needed for the view
        // to show it.
        if (headerSelectView != null) {
            headerSelectView.notifyStatus(selected);
        }
    }

    /**
     * Hook for subclasses; it must return a non-null list. The default returns its input unchanged.
     */
    @NonNull
    protected List<ChatAction<List<Conversation>>> beforeCreateChatActionView(
            @NonNull List<ChatAction<List<Conversation>>> chatActions) {
        return chatActions;
    }

    /**
     * Default actions: Read and Mute on the bar, More opening the popup with Pin and Delete.
     */
    @NonNull
    private List<ChatAction<List<Conversation>>> initChatAction() {
        // Creates a new list on every call, so the hook can change it freely without affecting any
        // other view.
        List<ChatAction<List<Conversation>>> chatActions = new ArrayList<>();
        chatActions.add(new ReadMultiChatAction());
        chatActions.add(new MuteMultiChatAction());
        chatActions.add(new MoreMultiChatAction());
        chatActions.add(new PinMultiChatAction());
        chatActions.add(new DeleteMultiChatAction());
        return chatActions;
    }
}
