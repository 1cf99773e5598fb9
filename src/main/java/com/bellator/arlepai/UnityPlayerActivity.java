package com.bellator.arlepai;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity activity that screens hosting the engine extend: it holds the player, which the
 * subclass creates and places in its layout, and shows the screen without a title.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * The subclass creates it; this class never creates or releases it.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title must be dropped before super.onCreate and any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
