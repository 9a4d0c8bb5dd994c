/*
 * Fills the bar shown above the input row while replying to a message. It shows a reply label with
 * the sender's display name, plus either an image thumbnail or a line of text, chosen by the
 * content type. notifyReferenceMessage picks the views to fill from that type, and getDisplayName
 * resolves the name. The close icon only forwards its click to the listener from
 * setOnCancelClickListener, leaving the hiding to the owning widget.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

public class ReferenceInputView extends FrameLayout {

  @Nullable private ImageView ivMsgReference;
  @Nullable private TextView tvReferenceType;
  @Nullable private TextView tvReferenceName;
  @Nullable private TextView tvReferenceContent;
  @Nullable private OnClickListener onCancelClickListener;

  public ReferenceInputView(@NonNull Context context) {
    this(context, null);
  }

  public ReferenceInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ReferenceInputView(
      @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Every constructor chains to this one, so the layout is inflated and the child views are
    // found whichever constructor is used.
    addView(onCreateView(context, attrs, this));
  }

  protected View onCreateView(
      @NonNull Context context, @Nullable AttributeSet attrs, @NonNull ViewGroup parent) {
    View rootView =
        LayoutInflater.from(context).inflate(R.layout.rc_input_reference_view, parent, false);
    ivMsgReference = rootView.findViewById(R.id.iv_msg_reference);
    tvReferenceName = rootView.findViewById(R.id.tv_reference_name);
    tvReferenceType = rootView.findViewById(R.id.tv_reference_type);
    tvReferenceContent = rootView.findViewById(R.id.tv_reference_content);
    rootView
        .findViewById(R.id.iv_close)
        .setOnClickListener(
            v -> {
              // With no listener set, tapping the close icon does nothing.
              if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
              }
            });
    return rootView;
  }

  void setOnCancelClickListener(@NonNull OnClickListener listener) {
    onCancelClickListener = listener;
  }

  void notifyReferenceMessage(@NonNull UiMessage uiMessage) {
    // A missing message or content returns without changes, so the bar keeps its previous preview.
    if (uiMessage == null
        || uiMessage.getMessage() == null
        || uiMessage.getMessage().getContent() == null) {
      return;
    }
    MessageContent content = uiMessage.getMessage().getContent();
    // All four views must have been found; otherwise nothing is updated, not even the name line.
    if (ivMsgReference != null
        && tvReferenceType != null
        && tvReferenceName != null
        && tvReferenceContent != null) {
      String nameText = StringUtil.getString(R.string.rc_reply) + " " + getDisplayName(uiMessage);
      tvReferenceName.setVisibility(VISIBLE);
      tvReferenceName.setText(nameText);

      boolean isImageMessage = content instanceof ImageMessage;
      // The thumbnail is hidden for every non-image type, so an earlier image does not stay on
      // screen.
      ivMsgReference.setVisibility(isImageMessage ? VISIBLE : GONE);
      if (isImageMessage) {
        ImageMessage imageMessage = (ImageMessage) content;

        // The first non-null source wins, checked in this order: thumbnail URI, local path, media
        // URL. If all three are null, no load starts.
        Uri imageUri = null;
        if (imageMessage.getThumUri() != null) {
          imageUri = imageMessage.getThumUri();
        } else if (imageMessage.getLocalPath() != null) {
          imageUri = imageMessage.getLocalPath();
        } else if (imageMessage.getMediaUrl() != null) {
          imageUri = imageMessage.getMediaUrl();
        }

        if (imageUri != null) {
          // The corner radius is 3dp converted to pixels. SIZE_ORIGINAL loads the image at its own
          // size, so onResourceReady gets the real intrinsic dimensions for the aspect-ratio
          // calculation.
          RequestOptions options =
              RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dip2px(3)))
                  .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

          Glide.with(ivMsgReference.getContext())
              .load(imageUri)
              .apply(options)
              .listener(
                  new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                        @Nullable GlideException e,
                        Object model,
                        Target<Drawable> target,
                        boolean isFirstResource) {
                      // Returning false leaves failure handling to Glide; these options set no
                      // placeholder or error drawable.
                      return false;
                    }

                    @Override
                    public boolean onResourceReady(
                        Drawable resource,
                        Object model,
                        Target<Drawable> target,
                        DataSource dataSource,
                        boolean isFirstResource) {
                      // The width is scaled to keep the aspect ratio at the view's measured
                      // height. For example, a 200x100 image in a 40px-high view becomes 80px
                      // wide. A zero image height, or a view not measured yet, skips resizing and
                      // keeps the layout's size. Returning false lets Glide set the drawable itself.
                      int width = resource.getIntrinsicWidth();
                      int height = resource.getIntrinsicHeight();

                      int imageViewHeight = ivMsgReference.getMeasuredHeight();
                      ViewGroup.LayoutParams params = ivMsgReference.getLayoutParams();

                      if (height > 0 && imageViewHeight > 0) {
                        params.width = imageViewHeight * width / height;
                        params.height = imageViewHeight;
                      }
                      ivMsgReference.setLayoutParams(params);
                      return false;
                    }
                  })
              .into(ivMsgReference);
        }

        // For images, the type label shows the image string and the text line is hidden.
        tvReferenceType.setVisibility(VISIBLE);
        tvReferenceType.setText(StringUtil.getString(R.string.rc_image));
        tvReferenceContent.setVisibility(GONE);
      } else if (content instanceof FileMessage) {
        // For files, the content line shows the file name and the type label is hidden.
        tvReferenceType.setVisibility(GONE);
        tvReferenceContent.setVisibility(VISIBLE);
        FileMessage fileMessage = (FileMessage) content;
        tvReferenceContent.setText(fileMessage.getName());
      } else if (content instanceof TextMessage) {
        TextMessage textMessage = (TextMessage) content;
        // A null text becomes an empty string, so the line is overwritten instead of keeping the
        // previous message's text.
        SpannableStringBuilder textContent =
            new SpannableStringBuilder(
                textMessage.getContent() != null ? textMessage.getContent() : "");
        tvReferenceContent.setVisibility(VISIBLE);
        tvReferenceContent.setText(textContent);
        tvReferenceType.setVisibility(GONE);
      } else if (content instanceof ReferenceMessage) {
        // For a reference message, the preview shows its getEditSendText value, with null shown as
        // empty. Content of any other type updates only the name line and hides the thumbnail.
        ReferenceMessage referenceMessage = (ReferenceMessage) content;
        tvReferenceContent.setVisibility(VISIBLE);
        tvReferenceContent.setText(
            new SpannableStringBuilder(
                referenceMessage.getEditSendText() != null
                    ? referenceMessage.getEditSendText()
                    : ""));
        tvReferenceType.setVisibility(GONE);
      }
    }
  }

  /**
   * Group conversations first try the group nickname, looked up by the conversation target id and
   * the sender id. Otherwise the sender's user info display name is used, and the raw sender id is
   * used when no user info is cached. For example, a private-chat message from an uncached sender
   * shows its sender id after the reply label.
   */
  private String getDisplayName(UiMessage uiMessage) {
    if (uiMessage
        .getMessage()
        .getConversationType()
        .equals(Conversation.ConversationType.GROUP)) {
      GroupUserInfo groupUserInfo =
          RongUserInfoManager.getInstance()
              .getGroupUserInfo(
                  uiMessage.getMessage().getTargetId(),
                  uiMessage.getMessage().getSenderUserId());
      if (groupUserInfo != null) {
        return groupUserInfo.getNickname();
      }
    }

    UserInfo userInfo =
        RongUserInfoManager.getInstance().getUserInfo(uiMessage.getMessage().getSenderUserId());
    if (userInfo != null) {
      return RongUserInfoManager.getInstance().getUserDisplayName(userInfo);
    }

    return uiMessage.getMessage().getSenderUserId();
  }
}
