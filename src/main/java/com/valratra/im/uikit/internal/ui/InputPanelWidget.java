/*
 * Hosts the chat input area by inflating one layout that holds a reference bar, a text input row,
 * a voice panel and a container below them, which shows either the emoji panel or space for the
 * soft keyboard. Mode clicks from the text input row are recorded in currentInputMode, applied to
 * the child views by switchLayout, and then passed to the listener set by setInputOptListener.
 * When InputUtil allows it, a keyboard-height provider runs between attach and detach, and its
 * observer saves the keyboard height per orientation and sizes the container to match. Many public
 * methods just forward their argument to whichever child views exist.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.sticker.StickerPackage;
import com.valratra.im.uikit.interfaces.InputAction;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.interfaces.OnInputModeClickListener;
import com.valratra.im.uikit.internal.consts.InputMode;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.interfaces.IEditTextListener;
import com.valratra.im.uikit.internal.utils.InputUtil;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.keyboard.KeyboardHeightProvider;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * @see EmojiInputView 表情面板显示的视图。
 * @see TextInputView 文本输入框的视图。
 * @see VoiceInputView 语音输入面板视图。
 * @see InputAction 输入动作
 */
public class InputPanelWidget extends FrameLayout {
  @Nullable private TextInputView textInputView;
  @Nullable private ReferenceInputView referenceInputView;
  @Nullable private VoiceInputView voiceInputView;
  @Nullable private EmojiInputView emojiInputView;
  @Nullable private FrameLayout flSoftKeyboard;
  @Nullable private OnInputModeClickListener inputOptModeListener;
  private boolean isOriginalComponent;
  private List<InputAction> leftInputAction;
  private List<InputAction> rightInputAction;
  private KeyboardHeightProvider keyboardHeightProvider;
  private KeyboardHeightProvider.KeyboardHeightObserver keyboardHeightObserver;
  /**
   * Holds the last mode clicked in the text input row. The keyboard-closed callback reads it so
   * the shared container stays visible while the emoji panel uses it.
   */
  private InputMode currentInputMode = InputMode.TEXT;

  /**
   * This constructor never calls onCreateView, so every child-view field stays null and the
   * null-guarded public methods do nothing.
   */
  public InputPanelWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public InputPanelWidget(
      @NonNull Context context,
      List<InputAction> leftInputAction,
      List<InputAction> rightInputAction,
      boolean isOriginalComponent) {
    super(context, null);
    this.leftInputAction = leftInputAction;
    this.rightInputAction = rightInputAction;
    this.isOriginalComponent = isOriginalComponent;
    // The three fields are assigned first because onCreateView reads them when it configures the
    // text input view.
    addView(onCreateView(context, null, this));
  }

  protected View onCreateView(
      @NonNull Context context, @Nullable AttributeSet attrs, ViewGroup parent) {
    View rootView = LayoutInflater.from(context).inflate(R.layout.rc_input_panel, parent, false);
    referenceInputView = rootView.findViewById(R.id.reference_input);
    // Cancelling hides the reference bar and clears the reference held by the text input view.
    referenceInputView.setOnCancelClickListener(v -> closeReferenceView());

    textInputView = rootView.findViewById(R.id.text_input);
    textInputView.setIsOriginalComponent(isOriginalComponent);
    textInputView.setInputAction(leftInputAction, rightInputAction);
    textInputView.setInputModeClickListener(
        inputOptMode -> {
          // The mode is stored before the layout switch and before the listener call, so the
          // keyboard observer and the outside listener both see the new mode.
          currentInputMode = inputOptMode;
          switchLayout(inputOptMode);

          if (inputOptModeListener != null) {
            inputOptModeListener.onInputModeClick(inputOptMode);
          }
        });
    textInputView.setDragListener(
        isWillCancel -> {
          if (voiceInputView != null) {
            voiceInputView.updateView(isWillCancel);
          }
        });
    // Sending a message also closes the reference bar, so a reference applies to a single send.
    textInputView.setSendMessageClickListener(v -> closeReferenceView());
    voiceInputView = rootView.findViewById(R.id.voice_input);
    flSoftKeyboard = rootView.findViewById(R.id.fl_soft_keyboard);
    emojiInputView = rootView.findViewById(R.id.emoji_input_view);

    // If this returns false, the provider and observer stay null, attach and detach skip them, and
    // updateBoardContainerHeight returns early for any mode except EMOJI.
    if (InputUtil.useKeyboardHeightProvider(getContext())) {
      keyboardHeightProvider = new KeyboardHeightProvider(ScreenUtil.context2Activity(getContext()));

      // The observer is handed to the provider each time the panel is attached to a window.
      keyboardHeightObserver =
          (orientation, isOpen, keyboardHeight) -> {
            if (getContext() == null) {
              return;
            }
            if (isOpen) {
              // Heights are saved per orientation, so portrait and landscape keep separate values,
              // and the saved value is rewritten only when it changes.
              int saveKeyBoardHeight = InputUtil.getSaveKeyBoardHeight(getContext(), orientation);
              if (saveKeyBoardHeight != keyboardHeight) {
                InputUtil.saveKeyboardHeight(getContext(), orientation, keyboardHeight);
              }
              // The container is resized to the height just saved and shown with the emoji panel
              // hidden, so it takes the keyboard's space under the input row.
              updateBoardContainerHeight(InputMode.TEXT);
              flSoftKeyboard.setVisibility(VISIBLE);
              emojiInputView.setVisibility(GONE);
            } else {
              // The text input view is told to hide its soft keyboard. The container is left
              // visible in EMOJI mode because the emoji panel lives inside it.
              setInputPanelDisplay(InputMode.TEXT, false, false);
              if (currentInputMode != InputMode.EMOJI) {
                flSoftKeyboard.setVisibility(GONE);
              }
            }
          };
    }
    return rootView;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (keyboardHeightProvider != null) {
      keyboardHeightProvider.setKeyboardHeightObserver(keyboardHeightObserver);
      keyboardHeightProvider.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (keyboardHeightProvider != null) {
      // The observer is cleared before stopping, so no height callback reaches this view until it
      // is attached again.
      keyboardHeightProvider.setKeyboardHeightObserver(null);
      keyboardHeightProvider.stop();
    }
  }

  /**
   * EMOJI always uses the fixed rc_size_270 height. For other modes, a positive saved height for
   * the current orientation is applied. With no saved height, a container at any other height is
   * set to rc_size_270. setLayoutParams runs only when the height changes, which avoids extra
   * layout passes.
   */
  private void updateBoardContainerHeight(InputMode inputMode) {
    if (inputMode == InputMode.EMOJI) {
      ViewGroup.LayoutParams layoutParams = flSoftKeyboard.getLayoutParams();
      layoutParams.height = getResources().getDimensionPixelSize(R.dimen.rc_size_270);
      flSoftKeyboard.setLayoutParams(layoutParams);
      return;
    }

    if (!InputUtil.useKeyboardHeightProvider(getContext())) {
      return;
    }

    int saveKeyboardHeight =
        InputUtil.getSaveKeyBoardHeight(
            getContext(), getContext().getResources().getConfiguration().orientation);
    ViewGroup.LayoutParams layoutParams = flSoftKeyboard.getLayoutParams();
    if (saveKeyboardHeight <= 0
        && layoutParams.height != getResources().getDimensionPixelSize(R.dimen.rc_size_270)) {
      layoutParams.height = getResources().getDimensionPixelSize(R.dimen.rc_size_270);
      flSoftKeyboard.setLayoutParams(layoutParams);
    } else if (layoutParams.height != saveKeyboardHeight) {
      layoutParams.height = saveKeyboardHeight;
      flSoftKeyboard.setLayoutParams(layoutParams);
    }
  }

  /** 切换至指定模式的 View */
  protected void switchLayout(@NonNull InputMode inputOptMode) {
    // TEXT and VOICE swap the text row and the voice panel. EMOJI leaves both alone and opens the
    // container at the fixed emoji height.
    switch (inputOptMode) {
      case TEXT:
        textInputView.setVisibility(VISIBLE);
        voiceInputView.setVisibility(GONE);
        break;
      case VOICE:
        textInputView.setVisibility(GONE);
        // The voice panel's timer display is reset to zero before it appears, so an earlier
        // recording's time is not shown.
        voiceInputView.notifyRecordTime(0);
        voiceInputView.setVisibility(VISIBLE);
        break;
      case EMOJI:
        updateBoardContainerHeight(InputMode.EMOJI);
        flSoftKeyboard.setVisibility(VISIBLE);
        emojiInputView.setVisibility(VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * 设置音频设施的实现
   *
   * @see IAudioHandler
   */
  public void setAudioHandler(@NonNull IAudioHandler audioHandler) {
    // Every setter below needs onCreateView to have run first; otherwise the child fields are null
    // and the call is dropped.
    if (textInputView != null) {
      textInputView.setAudioHandler(audioHandler);
    }
  }

  /**
   * 设置消息发送者
   *
   * @see MessageSender
   */
  public void setMessageSender(@NonNull MessageSender messageSender) {
    if (textInputView != null) {
      textInputView.setMessageSender(messageSender);
    }
    if (emojiInputView != null) {
      emojiInputView.setMessageSender(messageSender);
    }
  }

  /**
   * 设置表情 {@link StickerPackage}
   */
  public void addStickerPackages(@NonNull List<StickerPackage> stickerPackages) {
    if (emojiInputView != null) {
      emojiInputView.addStickerPackages(stickerPackages);
    }
  }

  /** 通知当前录音时长。 */
  public void notifyRecordTime(int time) {
    if (voiceInputView != null) {
      voiceInputView.notifyRecordTime(time);
    }
    if (textInputView != null) {
      textInputView.notifyRecordTime(time);
    }
  }

  /**
   * 输入操作键监听监听
   *
   * @see OnInputModeClickListener
   */
  public void setInputOptListener(@NonNull OnInputModeClickListener listener) {
    this.inputOptModeListener = listener;
  }

  /** 输入框监听监听 */
  public void setInputChangeListener(@NonNull IEditTextListener listener) {
    if (textInputView != null) {
      textInputView.setInputChangeListener(listener);
    }
  }

  /** 设置扩展面板的显示状态 */
  public void setInputPanelDisplay(InputMode optMode, boolean isShow, boolean isChangeView) {
    // TEXT is handled by the text input view's keyboard control, and EMOJI toggles the container
    // and the emoji panel together. Any other mode, such as VOICE, changes nothing.
    if (optMode == InputMode.TEXT && textInputView != null) {
      textInputView.forceSetSoftInputKeyBoard(isShow, true, isChangeView);
    }
    if (optMode == InputMode.EMOJI && emojiInputView != null) {
      flSoftKeyboard.setVisibility(isShow ? VISIBLE : GONE);
      emojiInputView.setVisibility(isShow ? VISIBLE : GONE);
    }
  }

  /**
   * Lifecycle calls reach only the text input view; the host must call them itself.
   */
  public void onPause() {
    if (textInputView != null) {
      textInputView.onPause();
    }
  }

  public void onDestroy() {
    if (textInputView != null) {
      textInputView.onDestroy();
    }
  }

  public void setReEditMessageContent(@NonNull String content) {
    if (textInputView != null) {
      textInputView.setReEditMessageContent(content);
    }
  }

  /** 收到点击了引用消息的通知 */
  public void notifyReferenceMessage(@NonNull UiMessage uiMessage) {
    // Shows the reference bar with a preview of the message and then hands the message to the text
    // input view. closeReferenceView undoes this by passing null.
    if (referenceInputView != null) {
      referenceInputView.setVisibility(VISIBLE);
      referenceInputView.notifyReferenceMessage(uiMessage);
    }
    if (textInputView != null) {

      boolean isReceive =
          uiMessage
              .getMessage()
              .getMessageDirection()
              .equals(Message.MessageDirection.RECEIVE);

      // Only messages received from others add a mention of their sender; messages in the other
      // direction add no mention.
      if (isReceive) {
        textInputView.notifyMentionUserInfo(uiMessage.getUserInfo());
      }
    }
    if (textInputView != null) {
      textInputView.notifyReferenceMessage(uiMessage);
    }
  }

  private void closeReferenceView() {
    if (referenceInputView != null) {
      referenceInputView.setVisibility(GONE);
    }
    if (textInputView != null) {
      textInputView.notifyReferenceMessage(null);
    }
  }

  /**
   * Forwards a mention to the text input view, the same call used for received referenced
   * messages.
   */
  public void notifyMentionUserInfo(UserInfo userInfo) {
    if (textInputView != null) {
      textInputView.notifyMentionUserInfo(userInfo);
    }
  }
}
