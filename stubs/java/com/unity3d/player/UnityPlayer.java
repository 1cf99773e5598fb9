// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The engine itself is not
// rebuilt: this is a plain placeholder view that records what the app sends to it. UnitySendMessage
// calls are kept in order in sentMessages; the engine's replies are played by whoever drives the app.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the engine, in order, as {game object, method, argument}. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    private String inputString = "";
    private boolean softInputClosed;
    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(38, 50, 56));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }

    /** Like the engine's surface, the player takes all the space its parent gives it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    public View getView() {
        return this;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Stops the engine; the engine ends its process through kill(). */
    public void quit() {
        paused = true;
        kill();
    }

    protected void kill() {
        Process.killProcess(Process.myPid());
    }

    /** The soft keyboard's report: the engine hands it to its input task, UnityPlayer$11. */
    public void reportSoftInputStr(String text, int closeAction, boolean clearInput) {
        new UnityPlayer$11(this, clearInput, text, closeAction).a();
    }

    /** The text the engine's input field holds. */
    public String getInputString() {
        return inputString;
    }

    public boolean isSoftInputClosed() {
        return softInputClosed;
    }

    void nativeSetInputString(String text) {
        inputString = text;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }

    static void access$5700(UnityPlayer player) {
        player.nativeSetInputString("");
    }

    /** A task the engine runs for the player. */
    abstract class d {
        d(byte unused) {
        }

        abstract void a();
    }
}
