package com.mojang.minecraftpe;

import android.app.Activity;

/**
 * Stand-in for the host game's screen, which is not part of this app: a plain Activity.
 */
public class MainActivity extends Activity {
}
