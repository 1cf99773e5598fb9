/*
 * Unity player whose kill step is overridden with an empty body, so calling it does nothing.
 */
package com.bellator.arlepai;

import android.content.ContextWrapper;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {
    public MyUnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);

    }

    @Override
    protected void kill() {
        //留空
    }
}
