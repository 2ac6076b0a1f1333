package com.fenrelor.shonenboxUS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import twitter.TwitterStandIn;

/**
 * Starts the app as Android launches it: the manifest's launcher activity through create, start and resume,
 * with the Twitter stand-in running in place of Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * This asserts nothing. It fails only if launching throws, and prints the log and the resumed
     * activity.
     */
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        TwitterStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest rather than named, so a change of launcher
        // activity is followed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).create().start().resume().get();
        // Runs the work that create, start and resume posted.
        ShadowLooper.idleMainLooper();
        System.out.println("resumed: " + activity.getComponentName().flattenToShortString());
    }
}
