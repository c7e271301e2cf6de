package com.je.natives;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results to the game's Unity receiver object.
 */
public class CallUnityHelper {
    /** The game object in the Unity scene that receives the native callbacks. */
    private static final String UNITY_OBJECT = "NativeCallback";
    private static final CallUnityHelper instance = new CallUnityHelper();

    public static CallUnityHelper getInstance() {
        return instance;
    }

    public void CallBack(String methodName, String message) {
        LogHelper.logD("CallBack " + methodName + ": " + message);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, methodName, message);
    }
}
