// Stand-in for the Unity engine's player: the game's activity, and messages to game objects as log lines.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String text)
    {
        Log.d("Unity", gameObject + "." + method + "(" + text + ")");
    }
}
