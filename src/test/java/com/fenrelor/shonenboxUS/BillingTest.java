/*
 * Drives the in-app purchase path of ShonenboxUS through IabHelper. purchase starts a store
 * activity for result, the test answers it with a result code, and the cocos2dcpp log shows which
 * products the game was told about. A product is reported only when it is paid, owned and then
 * consumed. A paid purchase whose flow was cancelled is picked up by the inventory query of a
 * later launch.
 */
package com.fenrelor.shonenboxUS;

import static com.fenrelor.shonenboxUS.ShonenboxUSTest.launch;
import static com.fenrelor.shonenboxUS.ShonenboxUSTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.util.IabHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Buys a product through the store screen, which answers with resultCode. */
    private static void buy(ShonenboxUS activity, String sku, boolean paid, int resultCode) {
        // setPaid must come after purchase and before the result, because IabHelper checks
        // ownership only in handleActivityResult. Idling the looper then runs the consume answer,
        // which IabHelper posts to the main thread.
        ShonenboxUS.purchase(sku);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(sku, store.intent.getStringExtra("sku"));
        if (paid) {
            IabHelper.setPaid(sku);
        }
        shadowOf(activity).receiveResult(store.intent, resultCode, new Intent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paidProductsAreConsumedAndGranted() {
        ShonenboxUS activity = launch();
        buy(activity, ShonenboxUS.PRODUCT_2, true, Activity.RESULT_OK);
        buy(activity, ShonenboxUS.PRODUCT_1, true, Activity.RESULT_OK);
        // The number logged belongs to the product, 5 for PRODUCT_2 and 1 for PRODUCT_1, and
        // entries appear in purchase order.
        assertEquals(List.of("nativeProductFinished 5", "nativeProductFinished 1"), logged("cocos2dcpp"));
    }

    @Test
    public void unpaidOrCancelledGrantsNothing() {
        ShonenboxUS activity = launch();
        buy(activity, ShonenboxUS.PRODUCT_1, false, Activity.RESULT_OK);
        buy(activity, ShonenboxUS.PRODUCT_2, true, Activity.RESULT_CANCELED);
        assertEquals(List.of(), logged("cocos2dcpp"));
        // IabHelper's owned set is static, so the paid SKU outlives the first activity and shows
        // up in the new activity's inventory query.
        launch();  // the cancelled product was paid: the next launch restores it
        assertEquals(List.of("nativeProductFinished 5"), logged("cocos2dcpp"));
    }

    @Test
    public void ownedProductIsRestoredOnceAtLaunch() {
        IabHelper.setPaid(ShonenboxUS.PRODUCT_1);
        launch();
        // The first launch consumes the purchase and removes it from the owned set, so the second
        // launch finds nothing to report.
        launch();
        assertEquals(List.of("nativeProductFinished 1"), logged("cocos2dcpp"));
    }

    @Test
    public void purchaseDuringAnotherOperationIsDropped() {
        ShonenboxUS activity = launch();
        ShonenboxUS.purchase(ShonenboxUS.PRODUCT_1);
        shadowOf(activity).getNextStartedActivityForResult();
        // The first flow never got a result, so its operation is still marked as running.
        // IabHelper's flagStartAsync throws, and no second store screen is started.
        ShonenboxUS.purchase(ShonenboxUS.PRODUCT_2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
