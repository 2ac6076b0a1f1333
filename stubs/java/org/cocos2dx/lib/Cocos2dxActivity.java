/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not part of this project.
 * Like the engine it keeps the running activity and loads the game's native library named by the
 * manifest's android.app.lib_name; there is no GL view here, so GL-thread tasks run on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void runOnGLThread(final Runnable runnable) {
        new Handler(getMainLooper()).post(runnable);
    }
}
