// Stand-in for the Cocos2d-x engine's script bridge. The game's scripts are not part of this
// project, so each script handed to the engine is only written to the log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("evalString", script);
    }
}
