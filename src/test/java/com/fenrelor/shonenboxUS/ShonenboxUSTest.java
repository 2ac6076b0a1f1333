/*
 * Checks the static bridge methods of ShonenboxUS and its lifecycle behaviour under Robolectric.
 * launch and logged are shared with the other test classes in the package. logged reads
 * Robolectric's captured log by tag, which is how the tests observe the messages the app writes,
 * such as nativeAppFinished under cocos2dcpp and the Adfurikun bridge lines.
 */
package com.fenrelor.shonenboxUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AdMobPluginCocos2dx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShonenboxUSTest {

    /** The messages logged under a tag, oldest first. */
    public static List<String> logged(String tag) {
        // getLogsForTag returns entries in the order they were written. Only the message text is
        // kept, so tests can compare plain string lists.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static ShonenboxUS launch() {
        // setupActivity runs create, start, postCreate, resume and visible. Idling the main looper
        // afterwards runs anything the activity posted during those steps, such as billing setup
        // answers.
        ShonenboxUS activity = Robolectric.setupActivity(ShonenboxUS.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launchMakesTheBridgesAndSetsUpBilling() {
        ShonenboxUS activity = launch();
        // Both getters are static, so this checks that the activity registers itself when it is
        // created.
        assertEquals(activity, ShonenboxUS.getActivity());
        assertEquals(activity, org.cocos2dx.lib.Cocos2dxActivity.getContext());
        assertNotNull(activity._iabHelper);
        // At every lifecycle step, the reward bridge is called before the interstitial bridge.
        assertEquals(List.of("AdfurikunRewardActivityBridge onStart", "AdfurikunInterstitialActivityBridge onStart",
                "AdfurikunRewardActivityBridge onResume", "AdfurikunInterstitialActivityBridge onResume"),
                logged("Adfurikun"));
    }

    @Test
    public void backKeyTellsTheGameOncePerPress() {
        ShonenboxUS activity = launch();
        // The down event reports true, meaning it was handled. The up event must not log a second
        // nativeAppFinished, and the activity must not finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("nativeAppFinished"), logged("cocos2dcpp"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bridgesFollowTheLifecycleAndDestroyDisposesBilling() {
        ActivityController<ShonenboxUS> controller = Robolectric.buildActivity(ShonenboxUS.class).setup();
        // Clearing the log drops the entries from create, start and resume, so only teardown
        // entries are compared.
        ShadowLog.clear();
        controller.pause().stop().destroy();
        assertEquals(List.of("AdfurikunRewardActivityBridge onPause", "AdfurikunInterstitialActivityBridge onPause",
                "AdfurikunRewardActivityBridge onStop", "AdfurikunInterstitialActivityBridge onStop",
                "AdfurikunRewardActivityBridge onDestroy", "AdfurikunInterstitialActivityBridge onDestroy"),
                logged("Adfurikun"));
        assertNull(controller.get()._iabHelper);
    }

    @Test
    public void lineOpensOnlyWhenInstalled() {
        ShonenboxUS activity = launch();
        // Without jp.naver.line.android installed, line starts no activity.
        ShonenboxUS.line("a b*-");
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(line);
        ShonenboxUS.line("a b*-");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The text is encoded so that a space becomes +, and * and - become %2a and %2d with
        // lowercase hex, although URLEncoder alone would leave * and - unchanged.
        assertEquals("line://msg/text/a+b%2a%2d", intent.getDataString());
    }

    @Test
    public void launchUrlViewsTheUrl() {
        ShonenboxUS activity = launch();
        ShonenboxUS.launchUrl("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        launch();
        assertEquals("1.0", ShonenboxUS.getVersionNnmber());
    }

    @Test
    public void metricsComeFromTheScreen() {
        // xhdpi is density 2.0, so a 360 by 640 dp screen is 720 by 1280 pixels.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        ShonenboxUS activity = launch();
        assertEquals(2.0f, ShonenboxUS.getDeviceDensity(), 0f);
        assertEquals(2.0f, AdMobPluginCocos2dx.getDeviceDensity(), 0f);
        assertEquals(new Point(720, 1280), ShonenboxUS.getDisplaySize(activity));
        View view = new View(activity);
        // getViewSize reports the view's laid-out bounds, 30 by 40 here, not the screen size.
        view.layout(0, 0, 30, 40);
        assertEquals(new Point(30, 40), ShonenboxUS.getViewSize(view));
    }

    @Test
    public void localNotificationIsScheduledShownAndCancelled() throws Exception {
        ShonenboxUS activity = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        ShonenboxUS.showLocalNotification("Come back!", 60, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A delay of 60 seconds must land 60000 ms after the moment of the call. Since the clock
        // reading inside the call is not known, the trigger time is bounded by the times taken
        // before and after it.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        // Sending the alarm's PendingIntent delivers the broadcast. Idling the looper runs the
        // receiver, which posts the notification under id 7.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Come back!", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title is the application label, not anything passed to showLocalNotification.
        assertEquals("ShonenboxUS", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ShonenboxUS.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        ShonenboxUS.cancelLocalNotification(7);
        // The cancel only takes effect if it rebuilds a PendingIntent that matches the one
        // scheduled for id 7.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
