/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHandler: a Handler on the activity's main thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;

public class Cocos2dxHandler extends Handler {

    public Cocos2dxHandler(Cocos2dxActivity activity) {
        super(activity.getMainLooper());
    }
}
