/*
 * Creates the chat list and chat screens as fragments, passing the caller's argument bundle
 * unchanged through each fragment's builder. Subclasses can override either method to return a
 * different fragment.
 */
package com.valratra.im.uikit.config;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.chat.ChatFragment;
import com.valratra.im.uikit.chatlist.ChatListFragment;

public class KitFragmentFactory {
    @NonNull
    public Fragment newChatListFragment(@NonNull Bundle args) {
        return new ChatListFragment.Builder().withArguments(args).build();
    }

    @NonNull
    public Fragment newChatFragment(@NonNull Bundle args) {
        return new ChatFragment.Builder().withArguments(args).build();
    }
}
