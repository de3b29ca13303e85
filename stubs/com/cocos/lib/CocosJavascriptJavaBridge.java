package com.cocos.lib;

import android.util.Log;

/** Stand-in for the Cocos script bridge: there is no script engine, so the script is logged to show what the game is told. */
public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        // In the Cocos engine this string would be run as script; here no script runs, so nothing
        // it would do in the game happens.
        Log.i("CocosJavascriptJavaBridge", "evalString: " + script);
    }
}
