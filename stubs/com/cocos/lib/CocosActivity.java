package com.cocos.lib;

import android.app.Activity;

/** Stand-in for the Cocos engine's activity: the engine's renderer is not here, so it is a plain Activity. */
public class CocosActivity extends Activity {
}
