/*
 * Builds the chat input bar and the "more" popup, and passes the host's listeners and data through
 * to the InputPanelWidget that does the actual work. onCreateView runs the three default action
 * lists through overridable hooks, builds the widget from them and registers a mode listener that
 * opens the more-actions dialog on ADD. The forwarding methods act only once that widget exists,
 * so calls made before onCreateView are silently dropped. The two listener fields are kept on the
 * component itself and are read at click time, so they can be set at any point.
 */
package com.valratra.im.uikit.chat.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chat.action.input.KeyboardInputAction;
import com.valratra.im.uikit.chat.action.input.MoreInputAction;
import com.valratra.im.uikit.chat.action.input.SendInputAction;
import com.valratra.im.uikit.chat.action.more.AlbumInputMoreAction;
import com.valratra.im.uikit.chat.action.more.CameraInputMoreAction;
import com.valratra.im.uikit.chat.action.more.FileInputMoreAction;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.sticker.Sticker;
import com.valratra.im.uikit.chat.sticker.StickerInfo;
import com.valratra.im.uikit.chat.sticker.StickerPackage;
import com.valratra.im.uikit.interfaces.InputAction;
import com.valratra.im.uikit.interfaces.InputMoreAction;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.interfaces.OnInputModeClickListener;
import com.valratra.im.uikit.interfaces.StickerDataProvider;
import com.valratra.im.uikit.internal.consts.InputMode;
import com.valratra.im.uikit.internal.core.chat.event.MessageEventState;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.interfaces.IEditTextListener;
import com.valratra.im.uikit.internal.ui.InputPanelWidget;
import com.valratra.im.uikit.internal.ui.dialog.InputPanelAddDialog;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;
import com.valratra.im.uikit.internal.utils.FileUtil;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events are reported only when the runtime class is exactly this one, so subclasses do
 * not report them.
 */
public class InputPanelComponent extends BaseComponent {

    /**
     * Stays null until onCreateView runs, which is why every forwarding method checks it first.
     */
    private InputPanelWidget inputPanelWidget;
    @Nullable
    private OnActionClickListener<InputMoreAction, Void> inputMoreActionListener;
    @Nullable
    private OnInputModeClickListener inputOptModeListener;
    @Nullable
    private List<InputMoreAction> inputMoreActions;
    /**
     * True only when this exact class is instantiated; for a subclass the class names differ and
     * this is false.
     */
    private boolean isOriginalComponent;

    public InputPanelComponent(Context context) {
        super(context);
    }

    public InputPanelComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateView(@NonNull Context context, @NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent, @Nullable AttributeSet attrs) {
        // Compares class names rather than using instanceof, so any subclass yields false.
        isOriginalComponent = this.getClass().getName().equals(InputPanelComponent.class.getName());
        if (isOriginalComponent) {
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_input-S");
        }
        // Each default list is built fresh and then passed through its hook, which can change it
        // before the widget is built from the result.
        inputMoreActions = beforeCreateInputMoreActionView(initMoreAction());
        List<InputAction> leftInputActions = beforeCreateLeftInputActionView(initLeftInputAction());
        List<InputAction> rightInputActions = beforeCreateRightInputActionView(initRightInputAction());
        // The left and right lists are handed to the widget once; changing these lists later does
        // not rebuild the widget.
        inputPanelWidget = new InputPanelWidget(context, leftInputActions, rightInputActions, isOriginalComponent);
        inputPanelWidget.setInputOptListener(inputOptMode -> {
            // The outside listener is told about every mode click before the component reacts, ADD
            // included.
            if (inputOptModeListener != null) {
                inputOptModeListener.onInputModeClick(inputOptMode);
            }
            if (inputOptMode == InputMode.ADD) {
                showMorePopup();
            }
        });
        return inputPanelWidget;
    }


    /**
     * Stored here rather than on the widget, so it works even when set before onCreateView.
     */
    public void setInputOptListener(@NonNull OnInputModeClickListener listener) {
        this.inputOptModeListener = listener;
    }

    /**
     * Ignored if called before onCreateView, because the widget is still null.
     */
    public void setInputChangeListener(@NonNull IEditTextListener listener) {
        if (inputPanelWidget != null) {
            inputPanelWidget.setInputChangeListener(listener);
        }
    }

    public void setAudioHandler(@NonNull IAudioHandler handler) {
        if (inputPanelWidget != null) {
            inputPanelWidget.setAudioHandler(handler);
        }
    }

    public void setMessageSender(@NonNull MessageSender messageSender) {
        if (inputPanelWidget != null) {
            inputPanelWidget.setMessageSender(messageSender);
        }
    }

    public void notifyRecordTime(int time) {
        if (inputPanelWidget != null) {
            inputPanelWidget.notifyRecordTime(time);
        }
    }

    public void onPause() {
        if (inputPanelWidget != null) {
            inputPanelWidget.onPause();
        }
    }

    public void onDestroy() {
        if (inputPanelWidget != null) {
            inputPanelWidget.onDestroy();
        }
    }

    /**
     * Each path is read as a JSON file and parsed into StickerInfo, and every sticker is given its
     * package's id. One try block wraps the whole loop, so the first failing file stops parsing.
     * For example, with paths [a, b, c] where b fails, only a's package is added. Packages parsed
     * before the failure are still passed to the widget.
     */
    public void addStickerPackagesWithJsonPaths(@NonNull List<String> jsonPaths) {
        List<StickerPackage> stickerPackageList = new ArrayList<>();
        try {
            for (String localPath : jsonPaths) {
                String json = FileUtil.toString(new File(localPath));
                Gson gson = new Gson();
                StickerInfo stickerInfo = gson.fromJson(json, StickerInfo.class);
                StickerPackage stickerPackage = stickerInfo.getStickerPackage();
                List<Sticker> stickers = stickerInfo.getStickers();
                for (Sticker sticker : stickers) {
                    // Copies the package id onto each sticker so that every sticker records which
                    // package it belongs to.
                    sticker.setPackageId(stickerPackage.getPackageId());
                }
                stickerPackage.setStickers(stickers);
                stickerPackageList.add(stickerPackage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (inputPanelWidget != null) {
            inputPanelWidget.addStickerPackages(stickerPackageList);
        }
    }


    public void addStickerDataProvider(@NonNull StickerDataProvider provider) {
        if (inputPanelWidget != null) {
            inputPanelWidget.addStickerPackages(provider.getStickerPackage());
        }
    }

    public void setInputPanelDisplay(@NonNull InputMode optMode, boolean isShow) {
        if (inputPanelWidget != null) {
            inputPanelWidget.setInputPanelDisplay(optMode, isShow, true);
        }
    }

    /**
     * Only REEDIT_MESSAGE events with non-empty content fill the input. Any other state, or empty
     * or null content, returns without change.
     */
    public void setReEditMessageContent(@NonNull MessageUiEvent event) {
        if (event.state != MessageEventState.REEDIT_MESSAGE) {
            return;
        }
        if (TextUtils.isEmpty(event.content)) return;
        if (inputPanelWidget != null) {
            inputPanelWidget.setReEditMessageContent(event.content);
        }
    }

    public void notifyReferenceMessage(@NonNull UiMessage uiMessage) {
        if (inputPanelWidget != null) {
            inputPanelWidget.notifyReferenceMessage(uiMessage);
        }
    }

    /**
     * Passing null clears the listener, so dialog clicks then only dismiss the dialog and report
     * events.
     */
    public void setInputMoreActionListener(@Nullable OnActionClickListener<InputMoreAction, Void> inputMoreActionListener) {
        this.inputMoreActionListener = inputMoreActionListener;
    }

    public void notifyMentionUserInfo(UserInfo userInfo) {
        if (inputPanelWidget != null) {
            inputPanelWidget.notifyMentionUserInfo(userInfo);
        }
    }

    /**
     * Subclass hook that runs once per onCreateView on the default Album, Camera and File actions.
     * The list it returns becomes the popup's content.
     */
    @NonNull
    protected List<InputMoreAction> beforeCreateInputMoreActionView(@NonNull List<InputMoreAction> inputMoreActions) {
        return inputMoreActions;
    }

    /**
     * Subclass hook that runs on the default left list, which holds only MoreInputAction.
     */
    @NonNull
    protected List<InputAction> beforeCreateLeftInputActionView(@NonNull List<InputAction> leftInputActions) {
        return leftInputActions;
    }


    /**
     * Subclass hook that runs on the default right list, which holds Keyboard then Send.
     */
    @NonNull
    protected List<InputAction> beforeCreateRightInputActionView(@NonNull List<InputAction> rightInputActions) {
        return rightInputActions;
    }

    /**
     * Called only from the widget's ADD mode callback, so inputMoreActions has already been set by
     * onCreateView.
     */
    private void showMorePopup() {
        if (isOriginalComponent) {
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_input_extend-S");
        }
        // The text and emoji panels are hidden before the dialog opens.
        setInputPanelDisplay(InputMode.TEXT, false);
        setInputPanelDisplay(InputMode.EMOJI, false);
        // A new dialog is built on each open from the current inputMoreActions list.
        InputPanelAddDialog inputPanelAddDialog = new InputPanelAddDialog(inputMoreActions);
        inputPanelAddDialog.setActionClickListener((moreAction, unused) -> {
            inputPanelAddDialog.dismiss();
            // Only the three built-in action types trigger the click event, and only for the
            // original class; custom actions added by a hook do not.
            if (isOriginalComponent && (moreAction instanceof FileInputMoreAction
                    || moreAction instanceof AlbumInputMoreAction
                    || moreAction instanceof CameraInputMoreAction)) {
                BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_input_extend_click-S");
            }
            if (inputMoreActionListener != null) {
                inputMoreActionListener.onActionClick(moreAction, unused);
            }
        });
        inputPanelAddDialog.show(getContext());
    }

    @NonNull
    private List<InputMoreAction> initMoreAction() {
        List<InputMoreAction> inputMoreActions = new ArrayList<>();
        inputMoreActions.add(new AlbumInputMoreAction());
        inputMoreActions.add(new CameraInputMoreAction());
        inputMoreActions.add(new FileInputMoreAction());
        return inputMoreActions;
    }

    @NonNull
    private List<InputAction> initLeftInputAction() {
        List<InputAction> inputActions = new ArrayList<>();
        inputActions.add(new MoreInputAction());
        return inputActions;
    }


    @NonNull
    private List<InputAction> initRightInputAction() {
        List<InputAction> inputActions = new ArrayList<>();
        inputActions.add(new KeyboardInputAction());
        inputActions.add(new SendInputAction());
        return inputActions;
    }


}
