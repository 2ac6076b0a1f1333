/*
 * Checks the static AdMob calls of AdMobPluginCocos2dx on a launched activity. A banner is added
 * to the content frame and stays invisible until asked to show. Interstitial loads complete on the
 * main looper, and each close reaches the game as nativeInterClose.
 */
package org.cocos2dx.cpp;

import static com.fenrelor.shonenboxUS.ShonenboxUSTest.launch;
import static com.fenrelor.shonenboxUS.ShonenboxUSTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrelor.shonenboxUS.ShonenboxUS;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginCocos2dxTest {

    @Test
    public void bannerSitsAboveTheLetterboxBandAndShowsOnlyWhenAsked() {
        // xxhdpi is density 3, so the 360 by 640 dp screen is 1080 by 1920 pixels.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        ShonenboxUS activity = launch();
        AdMobPluginCocos2dx.createBanner("banner-unit", 1.5f, 1.5f);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken to be the child most recently added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();

        assertTrue(banner instanceof AdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(240, params.bottomMargin);
        // A new banner starts INVISIBLE, and bannerHidden then switches the same view between
        // VISIBLE and INVISIBLE.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AdMobPluginCocos2dx.bannerHidden(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdMobPluginCocos2dx.bannerHidden(true);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndIsReloadedWhenClosed() {
        launch();
        AdMobPluginCocos2dx.loadInter("inter-unit");
        AdMobPluginCocos2dx.loadInter("inter-unit");
        // The load result is posted to the main looper, so isInter stays false until the looper
        // runs.
        assertFalse(AdMobPluginCocos2dx.isInter("inter-unit"));
        ShadowLooper.idleMainLooper();
        assertTrue(AdMobPluginCocos2dx.isInter("inter-unit"));

        AdMobPluginCocos2dx.showInter("inter-unit");
        // The close is posted too, so nothing is logged before idling.
        assertEquals(List.of(), logged("cocos2dcpp"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("nativeInterClose"), logged("cocos2dcpp"));
        // The close reloads the unit, and that load is posted and finished within the same idle,
        // so isInter is true again.
        assertTrue(AdMobPluginCocos2dx.isInter("inter-unit"));
    }

    @Test
    public void interstitialNotLoadedClosesAtOnce() {
        launch();
        // For a unit that was never loaded, the close is reported right away, without going
        // through the looper.
        AdMobPluginCocos2dx.showInter("never-loaded");
        assertEquals(List.of("nativeInterClose"), logged("cocos2dcpp"));
        assertFalse(AdMobPluginCocos2dx.isInter("never-loaded"));

        // A load with an empty unit id fails, so isInter stays false after idling.
        AdMobPluginCocos2dx.loadInter("");
        ShadowLooper.idleMainLooper();
        assertFalse(AdMobPluginCocos2dx.isInter(""));
    }
}
