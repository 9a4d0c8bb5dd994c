/*
 * Starts the messaging SDK, builds the kit's chat configuration, connects the user and puts the
 * kit's chat list fragment on screen as the activity's only content. Order matters in onCreate:
 * the theme is set before super.onCreate so the views inflate with it, and the configuration
 * exists before the fragment factory is asked for a fragment. A back press goes to the shown
 * fragment first, and the activity closes only when that fragment lets it.
 */
package com.valratra.im.example;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.PermissionFragment;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.RongCoreClient;

/**
 * The example app: does the host's part (starts the SDK, builds the kit's chat configuration,
 * connects a user) and shows the kit's chat list.
 */
public class ExampleActivity extends AppCompatActivity {

    public static final String APP_KEY = "example-app-key";
    public static final String USER_ID = "me";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme example/AndroidManifest.xml declares; set here too for hosts that read no manifest.
        setTheme(R.style.Theme_UiKit);
        super.onCreate(savedInstanceState);
        RongCoreClient.init(this, APP_KEY);
        // First, as ConfigCenter asks: this registers the kit's row providers and message types.
        ConfigCenter.getChatConfig();
        RongCoreClient.connect(USER_ID);
        // Runs only on a first start; after a restore the fragment manager re-creates the list
        // itself, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ConfigCenter.getKitFragmentFactory().newChatListFragment(new Bundle()))
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The kit's fragments answer true when the activity may go back.
        if (!(fragment instanceof PermissionFragment) || ((PermissionFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
