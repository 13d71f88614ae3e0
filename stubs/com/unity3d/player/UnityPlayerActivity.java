// Stand-in for the Unity host's activity (the game engine is not rebuilt): an empty Activity
// that the manifest declares as the launcher, so the plug-in has a launch activity to attach to.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body; Unity's own UnityPlayerActivity creates and shows its player view.
 */
public class UnityPlayerActivity extends Activity {
}
