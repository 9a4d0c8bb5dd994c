/*
 * Puts the chat fragment from the kit's fragment factory into the content view, with the launching
 * intent's extras as its arguments. A back press goes through the fragment before the activity
 * closes.
 */
package com.valratra.im.uikit.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.base.PermissionFragment;
import com.valratra.im.uikit.config.ConfigCenter;

/**
 * The chat screen: shows the fragment the kit's fragment factory builds, which reads the
 * conversation from this activity's intent, and hands back presses to it.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after a restore, since the fragment manager has already re-created the fragment.
        if (savedInstanceState == null) {
            // An intent with no extras still gets an empty Bundle, so the factory is never given
            // null arguments.
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ConfigCenter.getKitFragmentFactory().newChatFragment(args))
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment answers false when it used the press itself (e.g. to leave multi-select).
        if (!(fragment instanceof PermissionFragment) || ((PermissionFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
