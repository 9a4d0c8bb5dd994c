/*
 * Runs a chat screen for one conversation. It reads the conversation identifier and an index time
 * from the host activity's intent, builds a ChatModule of UI components and a ChatViewModel, then
 * wires the header, message list, input panel and multi-select components in that order. Each
 * binding observes view-model LiveData to push state into components and sets listeners that route
 * user actions back to the view model. Album, camera and file picking go through permission
 * requests and activity results, which hand the picked items to the view model's message sender.
 * Lifecycle callbacks toggle the global chat-page-open flag, pause audio and override the
 * activity's soft input mode while the fragment is started.
 */
package com.valratra.im.uikit.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseModuleFragment;
import com.valratra.im.uikit.chat.action.chat.DeleteChatAction;
import com.valratra.im.uikit.chat.action.chat.MuteChatAction;
import com.valratra.im.uikit.chat.action.chat.SearchChatAction;
import com.valratra.im.uikit.chat.action.more.AlbumInputMoreAction;
import com.valratra.im.uikit.chat.action.more.CameraInputMoreAction;
import com.valratra.im.uikit.chat.action.more.FileInputMoreAction;
import com.valratra.im.uikit.chat.action.msg.CopyMsgAction;
import com.valratra.im.uikit.chat.action.msg.DeleteMsgAction;
import com.valratra.im.uikit.chat.action.msg.ForwardMsgAction;
import com.valratra.im.uikit.chat.action.msg.MultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.ReplyMsgAction;
import com.valratra.im.uikit.chat.action.msg.multi.DeleteMultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.multi.ForwardCombineMultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.multi.ForwardStepMultiMsgAction;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.ViewModelFactory;
import com.valratra.im.uikit.interfaces.StickerViewDataProvider;
import com.valratra.im.uikit.interfaces.UnacceptableListener;
import com.valratra.im.uikit.internal.camera.CameraActivity;
import com.valratra.im.uikit.internal.consts.InputMode;
import com.valratra.im.uikit.internal.consts.RecordMode;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.manager.AudioPlayManager;
import com.valratra.im.uikit.internal.core.manager.PageStatusManager;
import com.valratra.im.uikit.internal.interfaces.IAudioHandler;
import com.valratra.im.uikit.internal.interfaces.IEditTextListener;
import com.valratra.im.uikit.internal.interfaces.IMediaHandler;
import com.valratra.im.uikit.internal.notification.MessageNotificationManager;
import com.valratra.im.uikit.internal.picture.PictureSelector;
import com.valratra.im.uikit.internal.picture.config.PictureMimeType;
import com.valratra.im.uikit.internal.picture.engine.PictureImageEngine;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;
import com.valratra.im.uikit.internal.picture.tools.RongUtils;
import com.valratra.im.uikit.internal.ui.dialog.DeleteAllMsgAction;
import com.valratra.im.uikit.internal.utils.ClipboardUtil;
import com.valratra.im.uikit.internal.utils.FileUtil;
import com.valratra.im.uikit.internal.utils.InputUtil;
import com.valratra.im.uikit.internal.utils.KitStorageUtil;
import com.valratra.im.uikit.internal.utils.MessageUtil;
import com.valratra.im.uikit.internal.utils.PermissionUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatFragment extends BaseModuleFragment<ChatModule, ChatViewModel>
    implements IAudioHandler, IMediaHandler {

  /**
   * Request codes let onActivityResult tell which picker produced a result; each opener passes its
   * own code.
   */
  private static final int REQUEST_CODE_ALBUM = 10001;
  private static final int REQUEST_CODE_CAMERA = 10002;
  private static final int REQUEST_CODE_FILE = 10003;

  /**
   * Delay between closing the keyboard and entering multi-select mode after a long-press
   * MultiMsgAction.
   */
  private static final int MULTI_ACTION_DELAYED_MILLIS = 50;

  /**
   * Holds the activity's soft input mode, saved in onStart and restored in onStop. If onStart
   * found no activity, onStop restores SOFT_INPUT_STATE_UNSPECIFIED.
   */
  private int mActivitySoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
  /**
   * Set in onCreateViewModel and then read by the header, the mention check and the forward
   * handlers.
   */
  protected ConversationIdentifier mIdentifier;

  /**
   * Collects arguments into one bundle and attaches them either to a caller-supplied ChatFragment
   * subclass or to a new plain ChatFragment.
   */
  public static class Builder {
    @NonNull private final Bundle bundle = new Bundle();
    @Nullable private ChatFragment customFragment;

    @NonNull
    public Builder withArguments(@NonNull Bundle args) {
      // putAll lets repeated calls accumulate, and a later bundle overwrites earlier values under
      // the same key.
      bundle.putAll(args);
      return this;
    }

    @NonNull
    public <T extends ChatFragment> Builder setCustomFragment(T fragment) {
      // If this is never called, or is called with null, build falls back to a new ChatFragment.
      customFragment = fragment;
      return this;
    }

    @NonNull
    public ChatFragment build() {
      ChatFragment fragment = customFragment != null ? customFragment : new ChatFragment();
      // setArguments replaces any arguments the custom fragment already carried with the builder's
      // bundle.
      fragment.setArguments(bundle);
      return fragment;
    }
  }

  @NonNull
  @Override
  protected ChatModule onCreateModule(@NonNull Bundle configParams) {
    // requireContext throws if the fragment is not attached when the module is created.
    return new ChatModule(requireContext());
  }

  @NonNull
  @Override
  protected ChatViewModel onCreateViewModel() {
    // indexTime stays 0 unless the intent carries the "indexTime" extra; it goes to the factory
    // together with the identifier.
    long indexTime = 0;
    if (getActivity() != null && getActivity().getIntent() != null) {
      mIdentifier = getActivity().getIntent().getParcelableExtra("ConversationIdentifier");
      indexTime = getActivity().getIntent().getLongExtra("indexTime", 0);
    } else {
      // Todo:空对象
      mIdentifier = ConversationIdentifier.obtainPrivate("");
    }
    ViewModelFactory viewModelFactory = new ViewModelFactory(mIdentifier, indexTime);
    // The provider is scoped to this fragment, so an existing ChatViewModel is reused across
    // configuration changes and the factory is used only when none exists yet.
    return new ViewModelProvider(this, viewModelFactory).get(ChatViewModel.class);
  }

  @Override
  protected void onConfigureParams(@NonNull ChatModule module, @NonNull Bundle configParams) {
    // Implemented by caller.
  }

  @Override
  protected void onBeforeViewReady(@NonNull ChatModule module, @NonNull ChatViewModel viewModel) {
    // Implemented by caller.
  }

  @Override
  protected void onViewReady(@NonNull ChatModule module, @NonNull ChatViewModel viewModel) {
    // Components are bound in this order. The input panel binding reads the message sender, and
    // the select binding relies on edit-status events that message-list actions trigger.
    onBindHeaderComponent(module, viewModel);
    onBindMessageListComponent(module, viewModel);
    onBindInputPanelComponent(module, viewModel);
    onBindSelectComponent(module, viewModel);
  }

  protected void onBindHeaderComponent(
      @NonNull ChatModule module, @NonNull ChatViewModel viewModel) {

    // 会话信息填充到头部
    module.getHeaderComponent().addChatData(mIdentifier);

    // 会话连接状态
    viewModel
        .getConnectStatusLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            status -> {
              // Each connection status change is forwarded to the header, so its status display
              // follows the view model.
              module.getHeaderComponent().notifyStatus(status);
            });

    // 返回点击
    module.getHeaderComponent().setOnBackClickListener(v -> goBack());

    // 更新会话免打扰
    viewModel
        .getPushNotificationLevelLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            level -> {
              module.getHeaderComponent().notifyNotificationLevel(level);
            });

    // 头部功能点击
    module
        .getHeaderComponent()
        .setOnActionClickListener(
            (headerAction, unused) -> {
              // Mute, search and delete are handled here. Any other non-null header action runs
              // its own onClick with the current conversation identifier.
              if (headerAction instanceof MuteChatAction) {
                getViewModel().onUpdateChatPushNotificationLevel();
              } else if (headerAction instanceof SearchChatAction) {
                ToastUtils.show(StringUtil.getString(R.string.rc_search));
              } else if (headerAction instanceof DeleteChatAction) {
                // Clearing the chat needs confirmation: only the positive button calls
                // onClearChatMessages, and cancel just dismisses the dialog.
                new AlertDialog.Builder(getActivity(), R.style.UiKitDialogStyle)
                    .setMessage(StringUtil.getString(R.string.rc_clear_message))
                    .setNegativeButton(
                        StringUtil.getString(R.string.rc_cancel),
                        (dialog, which) -> {
                          dialog.dismiss();
                        })
                    .setPositiveButton(
                        StringUtil.getString(R.string.rc_confirm),
                        (dialog, which) -> {
                          getViewModel().onClearChatMessages();
                        })
                    .show();
              } else if (headerAction != null) {
                headerAction.onClick(mIdentifier);
              }
            });
  }

  protected void onBindMessageListComponent(
      @NonNull ChatModule module, @NonNull ChatViewModel viewModel) {

    // The view model doubles as the list's paged data loader, so scrolling requests for more pages
    // go straight to it.
    getModule().getMessageListComponent().setPagedDataLoader(viewModel);
    // 消息数据
    viewModel
        .getMessageLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            messages -> {
              getModule().getMessageListComponent().setMessageListData(messages);
              // An empty message list shows the page status component in place of the list; any
              // non-empty list hides it.
              if (messages.isEmpty()) {
                getModule().getPageStatusComponent().show();
              } else {
                getModule().getPageStatusComponent().hide();
              }
            });

    // 新消息通知
    viewModel
        .getMessageUiEventLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            event -> {
              // Each UI event goes both to the message list and to the input panel, which uses it
              // for re-editing message content.
              getModule().getMessageListComponent().setMessageListUiState(event);
              getModule().getInputPanelComponent().setReEditMessageContent(event);
            });

    viewModel
        .getNewMessageUnreadLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            newMessageUnread -> {
              getModule().getMessageListComponent().setNewMessageBubbleState(newMessageUnread);
            });

    viewModel
        .getNewMentionMessageUnreadLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            mentionedMsgUnread -> {
              getModule().getMessageListComponent().setNewMentionMessageUnread(mentionedMsgUnread);
            });

    viewModel
        .getHistoryMessageUnreadLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            historyMsgUnread -> {
              getModule().getMessageListComponent().setHistoryMessageUnread(historyMsgUnread);
            });

    // 消息点击监听
    module
        .getMessageListComponent()
        .setMsgActionListener(
            (msgAction, uiMessage) -> {
              // Routes a message's context action. Any action not matched below is ignored.
              if (msgAction instanceof ReplyMsgAction) {
                module.getInputPanelComponent().notifyReferenceMessage(uiMessage);
                module
                    .getInputPanelComponent()
                    .setInputPanelDisplay(InputMode.TEXT, true);
              } else if (msgAction instanceof ForwardMsgAction) {

                // A single-message forward reuses the step-forward path with a one-element list.
                List<Message> messages = new ArrayList<>();
                messages.add(uiMessage.getMessage());
                this.forwardMessageByStep(mIdentifier, messages);

              } else if (msgAction instanceof CopyMsgAction) {
                MessageContent messageContent = uiMessage.getMessage().getContent();
                // Only text content is copied; copying any other content type does nothing.
                if (messageContent instanceof TextMessage) {
                  ClipboardUtil.copyText(((TextMessage) messageContent).getContent());
                }
              } else if (msgAction instanceof DeleteMsgAction) {
                getViewModel().onDeleteSingleMessage(uiMessage);
              } else if (msgAction instanceof DeleteAllMsgAction) {
                // DeleteAllMsgAction maps to the view model's recall of this one message, not to a
                // local delete.
                getViewModel().onRecallSingleMessage(uiMessage);
              } else if (msgAction instanceof MultiMsgAction) {
                // 长按消息，多选弹出底部组件和菜单
                module
                    .getInputPanelComponent()
                    .setInputPanelDisplay(InputMode.TEXT, false);
                // The keyboard is closed first. After 50 ms edit mode is switched on, and then the
                // long-pressed message becomes the first selection. Edit status is set before
                // selecting.
                module.getInputPanelComponent().postDelayed(() -> {
                  getViewModel().onUpdateMessageEditStatus(true);
                  getViewModel().onSelectMessageClick(uiMessage);
                }, MULTI_ACTION_DELAYED_MILLIS);
              }
            });

    // RecyclerView点击取消键盘弹出
    module
        .getMessageListComponent()
        .setInputPanelHideClickListener(
            view -> {
              // A tap on the message list closes both the text keyboard and the emoji panel.
              module
                  .getInputPanelComponent()
                  .setInputPanelDisplay(InputMode.TEXT, false);
              module
                  .getInputPanelComponent()
                  .setInputPanelDisplay(InputMode.EMOJI, false);
            });

    // 长按消息列表头像事件
    module
        .getMessageListComponent()
        .setUserPortraitLongClickListener(
            userInfo -> {
              // Long-pressing an avatar inserts a mention of that user into the input.
              getModule().getInputPanelComponent().notifyMentionUserInfo(userInfo);
            });
  }

  protected void onBindInputPanelComponent(
      @NonNull ChatModule module, @NonNull ChatViewModel viewModel) {
    // 提及用户，自动列表弹出回调
    viewModel
        .getMentionUserInfoLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            userInfos -> {
              getModule().getMentionMemberComponent().notifyDataChange(userInfos);
            });

    // 输入面板事件
    module
        .getInputPanelComponent()
        .setInputOptListener(
            optMode -> {
              // 监听消息输入，检测@成员
              if (optMode == InputMode.MENTION) {
                // The member picker opens only in group conversations; in any other conversation
                // type a MENTION event does nothing.
                if (mIdentifier.getType() == Conversation.ConversationType.GROUP) {
                  getModule().getMentionMemberComponent().openPanel();
                  // The click handler is registered again on each MENTION event. Picking a member
                  // closes the panel and then inserts the mention.
                  getModule()
                      .getMentionMemberComponent()
                      .clickPanel(
                          (view, position, userInfo) -> {
                            getModule().getMentionMemberComponent().closePanel();
                            getModule()
                                .getInputPanelComponent()
                                .notifyMentionUserInfo(userInfo);
                          });
                }
              } else if (optMode == InputMode.MENTION_REMOVE) {
                getModule().getMentionMemberComponent().closePanel();
              }
            });

    // 输入面板更多 相册
    module
        .getInputPanelComponent()
        .setInputMoreActionListener(
            (action, unused) -> {
              // Each more-panel action opens its picker; actions of any other type are ignored.
              if (action instanceof AlbumInputMoreAction) {
                openAlum();
              } else if (action instanceof CameraInputMoreAction) {
                openCamera();
              } else if (action instanceof FileInputMoreAction) {
                openFile();
              }
            });

    // With the fragment as audio handler, record-button presses come back through handleAudio,
    // which adds the permission check.
    module.getInputPanelComponent().setAudioHandler(this);
    module.getInputPanelComponent().setMessageSender(viewModel.getMessageSender());
    // The sticker packages the app configured in ChatConfig.
    StickerViewDataProvider stickerProvider = ConfigCenter.getChatConfig().getStickerViewDataProvider();
    // Sticker data is optional. Without a provider from ChatConfig, no sticker source is added.
    if (stickerProvider != null) {
      module.getInputPanelComponent().addStickerDataProvider(stickerProvider);
    }

    // 录音更新
    viewModel
        .getAudioTimeLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            audioTime -> module.getInputPanelComponent().notifyRecordTime(audioTime));

    // 输入变化
    module
        .getInputPanelComponent()
        .setInputChangeListener(
            new IEditTextListener() {
              @Override
              public void onTextChanged() {
                // Every text change triggers a typing-status send. Saving and taking out drafts is
                // delegated to the view model.
                getViewModel().onSendTypingStatus();
              }

              @Override
              public void onSaveTextMessageDraft(String messageDraft) {
                getViewModel().onSaveTextMessageDraft(messageDraft);
              }

              @Override
              public void onTakeOutDraft(@NonNull IResultCallback<String> callback) {
                getViewModel().onTakeOutTextMessageDraft(callback);
              }
            });
  }

  protected void onBindSelectComponent(@NonNull ChatModule module, @NonNull ChatViewModel viewModel) {
    // 选中状态改变
    viewModel
        .getMessageEditStatusLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            selectStatus -> {
              // An edit-status change switches the header and the bottom bar together, so both
              // always show the same mode.
              getModule().switchSelectHeaderMode(selectStatus);
              getModule().switchSelectBottomMode(selectStatus);
            });
    // 选中消息列表改变
    viewModel
        .getSelectMessageLiveData()
        .observeAlways(
            getViewLifecycleOwner(),
            messages -> {
              // The select header receives only the count, while the bottom component receives the
              // full list, e.g. three selected messages make the header show 3.
              getModule().getSelectHeaderComponent().notifyStatus(messages.size());
              getModule().getSelectBottomComponent().notifyStatus(messages);
            });

    // 退出选中消息编辑状态
    module
        .getSelectHeaderComponent()
        .setOnCancelClickListener(
            v -> {
              getViewModel().onUpdateMessageEditStatus(false);
            });

    // 底部事件监听
    module
        .getSelectBottomComponent()
        .setMultiMsgActionListener(
            (multiMsgAction, selectedMessages) -> {
              // Selected UI messages are unwrapped into Message objects before forwarding.
              if (multiMsgAction instanceof ForwardStepMultiMsgAction) {
                List<Message> messages = MessageUtil.obtainMessageFromUiMessage(selectedMessages);
                this.forwardMessageByStep(mIdentifier, messages);
              } else if (multiMsgAction instanceof ForwardCombineMultiMsgAction) {
                List<Message> messages = MessageUtil.obtainMessageFromUiMessage(selectedMessages);
                this.forwardMessageByCombine(mIdentifier, messages);
              } else if (multiMsgAction instanceof DeleteMultiMsgAction) {
                getViewModel().onDeleteSelectedMessage();
              } else if (multiMsgAction instanceof DeleteAllMsgAction) {
                getViewModel().onRecallSelectedMessage();
              }
              // Edit mode is left after every multi-select action, including unrecognized ones.
              getViewModel().onUpdateMessageEditStatus(false);
            });
  }

  @Override
  public void handleAudio(RecordMode audioMode) {
    // Only START needs RECORD_AUDIO. A press made without it only asks for it and records nothing
    // (TextInputView has already ended that hold); stop and cancel go straight to the view model.
    if (audioMode == RecordMode.START) {
      // Only START needs a permission check; STOP and CANCEL skip it.
      if (PermissionUtil.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
        getViewModel().handleAudio(audioMode);
      } else {
        // The granted callback is empty, so granting the permission does not start recording; the
        // user has to press again.
        requestPermission(new String[] {Manifest.permission.RECORD_AUDIO}, () -> {});
      }
    } else {
      getViewModel().handleAudio(audioMode);
      // A cancel reaches the view model first and then shows a toast telling the user the
      // recording was cancelled.
      if (audioMode == RecordMode.CANCEL) {
        ToastUtils.show(StringUtil.getString(R.string.rc_audio_cancel));
      }
    }
  }

  @Override
  public void openAlum() {
    String[] permissions;
    // The permission set depends on the SDK and target checks. The newest branch adds
    // READ_MEDIA_VISUAL_USER_SELECTED for partial media access, the TIRAMISU branch asks for
    // images and video, and older levels ask for READ_EXTERNAL_STORAGE.
    if (RongUtils.checkSDKVersionAndTargetIsUDC(ContextHolder.getContext())) {
      permissions =
          new String[] {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
          };
    } else if (RongUtils.checkSDKVersionAndTargetIsTIRAMISU(ContextHolder.getContext())) {
      permissions =
          new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    } else {
      permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
    }
    requestPermission(
        permissions,
        () -> {
          // 停止音频播放
          AudioPlayManager.getInstance().pause();
          // Opens the gallery for all media types: up to 99 items, 4 columns, GIFs allowed, and
          // video length capped by the client's video limit. The result comes back under
          // REQUEST_CODE_ALBUM.
          PictureSelector.create(this)
              .openGallery(PictureMimeType.ofAll())
              .loadImageEngine(new PictureImageEngine())
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
              .videoDurationLimit(RongCoreClient.getInstance().getVideoLimitTime())
              .maxSelectNum(99)
              .imageSpanCount(4)
              .isGif(true)
              .forResult(REQUEST_CODE_ALBUM);
        });
  }

  @Override
  public void openCamera() {
    // Both CAMERA and RECORD_AUDIO are requested because the camera screen can return video,
    // identified by its duration extra.
    String[] permissions =
        new String[] {
          Manifest.permission.CAMERA,
          Manifest.permission.RECORD_AUDIO,
        };
    requestPermission(
        permissions,
        () -> {
          // 停止音频播放
          AudioPlayManager.getInstance().pause();
          startActivityForResult(
              new Intent(getContext(), CameraActivity.class), REQUEST_CODE_CAMERA);
        });
  }

  @Override
  public void openFile() {
    // 停止音频播放
    AudioPlayManager.getInstance().pause();
    // This uses the system document picker with openable documents of any type, so no storage
    // permission is requested here.
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    startActivityForResult(intent, REQUEST_CODE_FILE);
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed result from any picker is ignored.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (!getModule().getPageStatusComponent().isHide()) {
      getModule().getPageStatusComponent().show();
    }
    if (requestCode == REQUEST_CODE_ALBUM) {
      // A null or empty selection sends nothing.
      List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
      if (mediaList == null || mediaList.isEmpty()) {
        return;
      }
      getViewModel()
          .getMessageSender()
          .onSendMediaMessage(mediaList);
    } else if (requestCode == REQUEST_CODE_CAMERA && data != null) {
      Uri uri = data.getData();
      // A missing "video_duration" extra yields -1, which marks the capture as a photo; for
      // example -1 saves it as "image", and any other value saves it as "video".
      int duration = data.getIntExtra("video_duration", -1);
      // The captured file is copied to the public media directory before being sent: a photo
      // (no duration) to the pictures, a video to the movies.
      KitStorageUtil.saveMediaToPublicDir(
          ContextHolder.getContext(), new File(uri.getPath()), duration == -1 ? "image" : "video");
      LocalMedia localMedia = new LocalMedia();
      // The MIME type is derived from a File built from the URI string, while the media path uses
      // the URI's path component.
      File file = new File(uri.toString());
      String mimeType = PictureMimeType.fileToType(file);
      localMedia.setMimeType(mimeType);
      localMedia.setPath(uri.getPath());
      localMedia.setDuration(duration);
      getViewModel()
          .getMessageSender()
          .onSendMediaMessage(Collections.singletonList(localMedia));
    } else if (requestCode == REQUEST_CODE_FILE && data != null) {
      Uri uri = data.getData();
      // Files over the size limit are rejected before any permission is taken and nothing is sent.
      // The optional UnacceptableListener is told about the rejected URI.
      if (FileUtil.isFileTooLarge(uri)) {
        UnacceptableListener listener =
            ConfigCenter.getFeatureConfig().getUnacceptableListener();
        if (listener != null) {
          listener.onSendFileSizeNotValid(uri);
        }
        return;
      }
      // Only the read and write grant bits from the result intent are kept, so the persistable
      // grant asks for no other flag bits.
      int takeFlags = data.getFlags();
      takeFlags =
          takeFlags
              & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // Persisting the grant keeps access to the document beyond the picker's temporary grant.
      ContextHolder.getContext()
          .getContentResolver()
          .takePersistableUriPermission(uri, takeFlags);
      getViewModel().getMessageSender().onSendFileMessage(uri);
    }
  }

  /**
   * By default this only toasts the forward label followed by the count, e.g. two messages give
   * the label plus " 2". Subclasses override it to actually forward.
   */
  protected void forwardMessageByStep(ConversationIdentifier currentConversationIdentifier, final List<Message> source) {
    // todo:实现转发
    ToastUtils.show(StringUtil.getString(R.string.rc_forward_by_step) + " " + source.size());
  }

  /**
   * Like forwardMessageByStep, this only toasts the merge-forward label and the message count
   * unless a subclass overrides it.
   */
  protected void forwardMessageByCombine(ConversationIdentifier currentConversationIdentifier, final List<Message> source) {
    // todo:实现转发
    ToastUtils.show(StringUtil.getString(R.string.rc_forward_merge) + " " + source.size());
  }

  /**
   * The header back button ends up here. Override it to navigate differently.
   */
  protected void goBack() {
    finishActivity();
  }

  @Override
  public boolean onBackPressed() {

    // While in edit mode, back leaves edit mode and returns false. Otherwise it returns true.
    if (getViewModel().isMessageEditStatus()) {
      getViewModel().onUpdateMessageEditStatus(false);
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    FragmentActivity activity = getActivity();
      if (activity == null) {
        return;
      }
    // The current mode is saved before it is overridden, so onStop can restore the activity's own
    // setting.
    mActivitySoftInputMode = activity.getWindow().getAttributes().softInputMode;
    // ADJUST_NOTHING is used when a keyboard height provider handles the layout; otherwise
    // ADJUST_RESIZE lets the window resize for the keyboard.
    if (InputUtil.useKeyboardHeightProvider(getContext())) {
      resetSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    } else {
      resetSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The chat-page-open flag is true only between onResume and onPause.
    PageStatusManager.getInstance().setChatPageOpen(true);
    getViewModel().onResume();
    // When the chat list config asks for it, all message notifications are cleared each time the
    // chat resumes.
    if (ConfigCenter.getChatListConfig().isWipeOutNotificationMessage()) {
      MessageNotificationManager.getInstance().clearAllNotification();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    PageStatusManager.getInstance().setChatPageOpen(false);
    getViewModel().onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Playback is paused and the saved soft input mode restored whenever the fragment leaves the
    // started state.
    AudioPlayManager.getInstance().pause();
    resetSoftInputMode(mActivitySoftInputMode);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getViewModel().onDestroy();
    // The input panel is destroyed with the view, after the view model's onDestroy.
    getModule().getInputPanelComponent().onDestroy();
  }

  /**
   * Does nothing when the fragment has no activity.
   */
  private void resetSoftInputMode(int mode) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    activity.getWindow().setSoftInputMode(mode);
  }
}
