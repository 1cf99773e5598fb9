/*
 * Holds one soft-keyboard update whose a() applies it to the player: it clears or replaces the
 * input text, then reports closing for action code 1.
 */
package com.unity3d.player;

final class UnityPlayer$11 extends UnityPlayer.d
{
    final UnityPlayer unityPlayer;
    final boolean clearInput;
    final String inputString;
    final int closeAction;

    UnityPlayer$11(UnityPlayer player, boolean clear, String text, int action)
    {
        player.super((byte) 0);
        unityPlayer = player;
        clearInput = clear;
        inputString = text;
        closeAction = action;
    }

    // Passes the soft keyboard's text to the native side and reports when it was closed
    @Override
    public final void a()
    {
        // Clearing wins over new text, so a non-null inputString is ignored when clearInput is
        // true, and a null string without clearing leaves the text as it is.
        if(clearInput)
        {
            UnityPlayer.access$5700(unityPlayer);
        } else if(inputString != null)
        {
            unityPlayer.nativeSetInputString(inputString);
        }

        // Any action code other than 1 skips this call, and it always runs after the text step
        // above.
        if(closeAction == 1)
        {
            unityPlayer.nativeSoftInputClosed();
        }
    }
}
