// Stand-in for the Unity engine, the host that loads this code; it is not in this tree.
// UnitySendMessage only logs each message under the tag "Unity", so that a run or a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
