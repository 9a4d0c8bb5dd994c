/*
 * Contract for a mention member panel: feed it a user list, open or close it, and register a
 * listener for item clicks.
 */
package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.interfaces.OnItemClickListener;

import io.rong.imlib.model.UserInfo;

import java.util.List;

public interface IChatMentionMemberPanel {
    void notifyDataChange(@NonNull List<UserInfo> data);

    void openPanel();

    void closePanel();

    void clickPanel(@NonNull OnItemClickListener<UserInfo> listener);
}
