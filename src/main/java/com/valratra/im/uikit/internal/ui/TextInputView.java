/*
 * Builds a chat input bar around one EditText, with emoji and keyboard toggles, plus action
 * buttons made from two InputAction lists placed into left and right containers. Each text edit
 * goes through mTextWatcher, which saves an empty draft when the field clears, notifies the edit
 * listener, feeds MentionHelper, and swaps the send button with the voice DragLayout. Tapping send
 * trims the text, attaches mention data and hands it to MessageSender as a plain or reference
 * message. Voice drag states become RecordMode calls on the audio handler and input-mode
 * notifications. ivSend and dlVoice exist only after setInputAction passes a SendInputAction;
 * until then the watcher skips their visibility.
 */
package com.valratra.im.uikit.internal.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.action.input.KeyboardInputAction;
import com.valratra.im.uikit.chat.action.input.MoreInputAction;
import com.valratra.im.uikit.chat.action.input.SendInputAction;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.InputAction;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.interfaces.OnInputModeClickListener;
import com.valratra.im.uikit.interfaces.OnOperateChangeListener;
import com.valratra.im.uikit.internal.consts.InputMode;
import com.valratra.im.uikit.internal.consts.RecordMode;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.manager.MentionHelper;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.interfaces.IEditTextListener;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;
import com.valratra.im.uikit.internal.utils.InputUtil;
import com.valratra.im.uikit.internal.utils.PermissionUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;
import com.valratra.im.uikit.internal.widget.drag.DragLayout;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

public class TextInputView extends FrameLayout {

    /**
     * Compared against the untrimmed String length in UTF-16 units; longer text shows a toast and
     * stays in the field.
     */
    private static final int MAX_MESSAGE_LENGTH_TO_SEND = 5000;
    private ImageButton ivAdd;
    private ImageButton ivEmoji;
    /**
     * Assigned in onCreateView during construction, yet every use still checks for null.
     */
    @Nullable private EditText etInput;
    private AppCompatImageButton ivSend;
    private AppCompatImageButton ivKeyboard;
    private FrameLayout flKeyboard;
    private DragLayout dlVoice;

    @Nullable private MessageSender sendMessageHandler;
    @Nullable private IAudioHandler audioHandler;
    @Nullable private OnInputModeClickListener onInputModeClickListener;
    @Nullable private View.OnClickListener onSendMessageClickListener;
    @Nullable private OnOperateChangeListener<Boolean> onDragListener;

    private IEditTextListener iEditTextListener;
    /**
     * When true, gaining focus in the text field also sends an analytics report.
     */
    private boolean isOriginalComponent;
    /**
     * Created after onCreateView returns; the key and text listeners that use it only run on later
     * input events.
     */
    private final MentionHelper mentionHelper;
    private View rootView;
    /**
     * Set together with isReferenceMode by notifyReferenceMessage; sendMessage picks
     * onSendReferenceMessage while the mode is on.
     */
    private UiMessage referenceMessage;
    private boolean isReferenceMode;

    public TextInputView(@NonNull Context context) {
        this(context, null);
    }

    public TextInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mTextWatcher is a field initializer, so it is already assigned when onCreateView
        // registers it here.
        addView(onCreateView(context, attrs, this));
        mentionHelper = new MentionHelper();
    }

    @SuppressLint("ClickableViewAccessibility")
    protected View onCreateView(@NonNull Context context, @Nullable AttributeSet attrs, ViewGroup parent) {
        // Inflated without attaching; the constructor adds the returned view as this layout's only
        // child.
        rootView = LayoutInflater.from(context).inflate(R.layout.rc_input_text_view, parent, false);
        etInput = rootView.findViewById(R.id.et_input);
        etInput.addTextChangedListener(mTextWatcher);
        // Only gaining focus acts: it switches to text mode, which shows the soft keyboard; losing
        // focus changes nothing.
        etInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                switchInputMode(true);
                if(isOriginalComponent) {
                    BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_input_click-S");
                }
            }
        });

        // On DEL key-down MentionHelper gets the cursor position before the character is removed;
        // returning false lets the EditText still perform the delete.
        etInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                mentionHelper.onDeleteClick(etInput, etInput.getSelectionStart());
            }
            return false;
        });
        ivEmoji = rootView.findViewById(R.id.iv_emoji);
        ivKeyboard = rootView.findViewById(R.id.iv_keyboard);
        flKeyboard = rootView.findViewById(R.id.fl_keyboard);

        ivEmoji.setOnClickListener(v -> switchInputMode(false));
        ivKeyboard.setOnClickListener(v -> switchInputMode(true));
        return rootView;
    }

    void setAudioHandler(@NonNull IAudioHandler audioHandler) {
        this.audioHandler = audioHandler;
    }

    /**
     * Registering the listener asks at once for a saved draft; a non-empty draft replaces the
     * field text with the cursor at its end, while an empty or null one leaves the field as it is.
     */
    void setInputChangeListener(@NonNull IEditTextListener listener) {
        this.iEditTextListener = listener;
        this.iEditTextListener.onTakeOutDraft(new IResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if(etInput == null) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                etInput.setText(result);
                etInput.setSelection(result.length());
            }
        });
    }

    void setMessageSender(@NonNull MessageSender messageSender) {
        this.sendMessageHandler = messageSender;
    }

    void setInputModeClickListener(@Nullable OnInputModeClickListener listener) {
        this.onInputModeClickListener = listener;
    }

    void setSendMessageClickListener(@Nullable View.OnClickListener listener) {
        this.onSendMessageClickListener = listener;
    }

    void setDragListener(@Nullable OnOperateChangeListener<Boolean> listener) {
        this.onDragListener = listener;
    }

    /**
     * Saves the current text as the draft, the same way onDestroy does.
     */
    void onPause() {
        if (etInput != null && etInput.getText() != null && iEditTextListener != null) {
            iEditTextListener.onSaveTextMessageDraft(etInput.getText().toString());
        }
    }

    void onDestroy() {
        if (etInput != null && etInput.getText() != null && iEditTextListener != null) {
            iEditTextListener.onSaveTextMessageDraft(etInput.getText().toString());
        }
    }


    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Clearing the field saves an empty draft, so a draft erased by hand or by sending is
            // not restored later.
            boolean isEmpty = sequence == null || sequence.length() == 0;
            if (isEmpty && iEditTextListener != null) {
                iEditTextListener.onSaveTextMessageDraft(etInput.getText().toString());
            }
            // A pure deletion is normalised to start after the removed range with a negative
            // count; deleting 3 chars at 5 gives start 8 and count -3. A change with both before
            // and count at 0 stays 0 and sends no onTextChanged.
            if(count == 0) {
                start = start + before;
                count = -before;
            }
            if(count != 0 && iEditTextListener != null) {
                iEditTextListener.onTextChanged();
            }
            if (sequence != null) {
                mentionHelper.onTextChanged(start, count, sequence.toString(), onInputModeClickListener);
                // Any text, even spaces, shows the send button and hides the voice layout; an
                // empty field does the reverse.
                boolean isHasInput = sequence.length() > 0;
                if (ivSend != null) {
                    ivSend.setVisibility(isHasInput ? VISIBLE : GONE);
                }
                if (dlVoice != null) {
                    dlVoice.setVisibility(isHasInput ? GONE : VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Blank or whitespace-only text returns without clearing. The field is cleared before the
     * message is built, which fires the watcher (empty draft saved, voice layout shown), and the
     * sent content is the trimmed text.
     */
    private void sendMessage() {
        if (etInput != null) {
            if (TextUtils.isEmpty(etInput.getText()) || TextUtils.isEmpty(etInput.getText().toString().trim())) {
                return;
            }
            final String text = etInput.getText().toString();
            if (text.length() > MAX_MESSAGE_LENGTH_TO_SEND) {
                ToastUtils.show(StringUtil.getString(R.string.rc_input_text_too_long));
                return;
            }
            etInput.setText("");
            // 发送文本消息
            TextMessage message = TextMessage.obtain(text.trim());
            // 处理@消息信息
            mentionHelper.handleMentionInfo(message);
            if (sendMessageHandler != null) {

                if(isReferenceMode) {
                    sendMessageHandler.onSendReferenceMessage(referenceMessage, message);
                } else {
                    sendMessageHandler.onSendTextMessage(message);
                }
            }
        }
    }

    /**
     * True shows the emoji icon, reports TEXT and shows the keyboard in a posted task after the
     * current UI work; false shows the keyboard icon, reports EMOJI and hides the keyboard at
     * once.
     */
    private void switchInputMode(boolean isInputMode) {
        ivEmoji.setVisibility(isInputMode ? VISIBLE : GONE);
        ivKeyboard.setVisibility(isInputMode ? GONE : VISIBLE);
        if (onInputModeClickListener != null) {
            onInputModeClickListener.onInputModeClick(isInputMode ? InputMode.TEXT : InputMode.EMOJI);
        }
        if (etInput != null) {
            if (isInputMode) {
                etInput.post(() -> InputUtil.forceSetSoftInputKeyBoard(etInput, true, true));
            } else {
                InputUtil.forceSetSoftInputKeyBoard(etInput, false, true);
            }
        }
    }

    EditText obtainEditText() {
        return etInput;
    }

    /**
     * With isChangeView, isShow true shows the keyboard icon and hides the emoji icon, the
     * opposite pairing to switchInputMode(true); nothing happens if ivKeyboard is null.
     */
    void forceSetSoftInputKeyBoard(boolean isShow, boolean clearFocus, boolean isChangeView) {
        if (etInput != null && ivKeyboard != null) {
            if (isChangeView) {
                ivKeyboard.setVisibility(isShow ? VISIBLE : GONE);
                ivEmoji.setVisibility(isShow ? GONE : VISIBLE);
            }
            InputUtil.forceSetSoftInputKeyBoard(etInput, isShow, clearFocus);
        }
    }

    /**
     * Text holding more than whitespace gets the new content appended after a newline, with the
     * cursor at the end: "hi" plus "yo" becomes "hi\nyo" with the cursor at 5. Whitespace-only
     * text is replaced.
     */
    @SuppressLint("SetTextI18n")
    public void setReEditMessageContent(@NonNull String content) {
        if (etInput == null) return;
        // 已经有草稿, 把新来的草稿补到旧草稿后面
        if (etInput.getText().toString().trim().length() > 0) {
            String oldContent = etInput.getText().toString();
            etInput.setText(oldContent + "\n" + content);
            etInput.setSelection(etInput.getText().toString().length());
        } else {
            etInput.setText(content);
            etInput.setSelection(content.length());
        }
    }

    /**
     * Passing null leaves reference mode, so the next send is a plain text message.
     */
    void notifyReferenceMessage(UiMessage referenceMessage) {
        this.referenceMessage = referenceMessage;
        isReferenceMode = referenceMessage != null;
    }

    void notifyMentionUserInfo(UserInfo userInfo) {
        mentionHelper.addMentionedMember(obtainEditText(), userInfo);
    }

    /**
     * Each call appends views to both containers and never removes earlier ones, so calling twice
     * adds the buttons twice.
     */
    void setInputAction(@NonNull List<InputAction> leftInputAction, @NonNull List<InputAction> rightInputAction) {
        if(rootView == null) {
            return;
        }
        LinearLayout leftContainer = rootView.findViewById(R.id.ll_left_container);
        addViewFromAction(leftContainer, leftInputAction);
        LinearLayout rightContainer = rootView.findViewById(R.id.ll_right_container);
        addViewFromAction(rightContainer, rightInputAction);
    }

    void setIsOriginalComponent(boolean isOriginalComponent) {
        this.isOriginalComponent = isOriginalComponent;
    }

    /**
     * KeyboardInputAction adds no view and only reveals flKeyboard; SendInputAction inflates the
     * send and voice layout into this container. Every other action becomes an image button with
     * 3dp padding on each side, and a MoreInputAction also reports ADD after its own onClick. A
     * null list is ignored.
     */
    private void addViewFromAction(@NonNull LinearLayout layout, List<InputAction> inputActions) {
        if (inputActions == null) {
            return;
        }
        for (int i = 0; i < inputActions.size(); i++) {
            InputAction inputAction = inputActions.get(i);
            if (inputAction instanceof KeyboardInputAction) {
                if (flKeyboard != null) {
                    flKeyboard.setVisibility(VISIBLE);
                }
            } else if (inputAction instanceof SendInputAction) {
                initSendView(layout);
            } else {
                ImageView itemView = (ImageView) View.inflate(layout.getContext(), R.layout.rc_view_item_input_image, null);
                itemView.setPadding(ScreenUtil.dip2px(3.0F), ScreenUtil.dip2px(3.0F), ScreenUtil.dip2px(3.0F), ScreenUtil.dip2px(3.0F));
                itemView.setImageDrawable(inputAction.obtainDrawable(layout.getContext()));
                itemView.setOnClickListener((v) -> {
                    inputAction.onClick(itemView);
                    if (inputAction instanceof MoreInputAction && onInputModeClickListener != null) {
                        onInputModeClickListener.onInputModeClick(InputMode.ADD);
                    }
                });
                layout.addView(itemView);
            }

        }
    }

    /**
     * Once time reaches 60 the voice drag is stopped; smaller values, or no dlVoice yet, do
     * nothing.
     */
    void notifyRecordTime(int time) {
        if (time >= 60) {
            if(dlVoice != null) {
                dlVoice.stop();
            }
        }
    }

    private void initSendView(LinearLayout linearLayout) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        View sendView = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.rc_input_text_view_send, linearLayout, true);

        ivSend = sendView.findViewById(R.id.iv_send);
        // The message is sent before the external click listener runs, so that listener sees the
        // field already cleared.
        ivSend.setOnClickListener(v -> {
            sendMessage();
            if (onSendMessageClickListener != null) {
                onSendMessageClickListener.onClick(v);
            }
        });
        dlVoice = sendView.findViewById(R.id.dl_voice);
        dlVoice.setOnStateChangeListener(newState -> {
            // Without the record permission, STATE_START stops the drag and still reports START to
            // audioHandler. It then returns early, so the drag and mode listeners are not told.
            if (newState == DragLayout.STATE_START && !PermissionUtil.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                dlVoice.stop();
                if (audioHandler != null) {
                    audioHandler.handleAudio(RecordMode.START);
                }
                return;
            }
            // Outside the no-permission case, CANCEL maps to CANCEL, RELEASE to STOP and START to
            // START; other states send nothing to the audio handler.
            if (audioHandler != null) {
                if (newState == DragLayout.STATE_CANCEL) {
                    audioHandler.handleAudio(RecordMode.CANCEL);
                } else if (newState == DragLayout.STATE_RELEASE) {
                    audioHandler.handleAudio(RecordMode.STOP);
                } else if (newState == DragLayout.STATE_START) {
                    audioHandler.handleAudio(RecordMode.START);
                }
            }
            // Only STATE_WILL_CANCEL reports true; every other state reports false.
            if (onDragListener != null) {
                onDragListener.onOperateChange(newState == DragLayout.STATE_WILL_CANCEL);
            }
            // IDLE reports TEXT and START reports VOICE; other states send no mode change.
            if (onInputModeClickListener != null) {
                if (newState == DragLayout.STATE_IDLE) {
                    onInputModeClickListener.onInputModeClick(InputMode.TEXT);
                } else if (newState == DragLayout.STATE_START) {
                    onInputModeClickListener.onInputModeClick(InputMode.VOICE);
                }
            }
        });
        if (rootView != null) {
            // Posted so the root view has been measured; with a width of 1080px the auto-cancel
            // pair is (0, 540) and the will-cancel pair is (0, 810).
            rootView.post(() -> {
                dlVoice.setSlideAutoCancelX(new Pair<>(0, rootView.getMeasuredWidth() >> 1));
                dlVoice.setSlideWillCancelX(new Pair<>(0, (int) (rootView.getMeasuredWidth() * 0.75)));
            });
        }
    }
}
