// Stand-in for the Cocos2d-x engine's root layout, which holds the game view and the views laid
// over it.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
