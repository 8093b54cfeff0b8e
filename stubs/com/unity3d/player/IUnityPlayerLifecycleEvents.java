// Stand-in for the Unity engine's player lifecycle interface: only the members the game calls.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
