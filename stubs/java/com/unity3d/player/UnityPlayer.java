// Stand-in for Unity's player view. Unity is the host of this game and is not rebuilt here: the
// player is a plain FrameLayout, and each message for a Unity object is written to the log under
// one tag, where a test can read it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
