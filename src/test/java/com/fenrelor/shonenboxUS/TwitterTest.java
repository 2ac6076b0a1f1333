/*
 * Runs the Twitter share path of ShonenboxUS against TwitterStandIn. It covers OAuth sign-in
 * ending at the shonenboxus callback, the access token kept in the schopfactory preferences, the
 * edit dialog, and the post with its story image. The work runs on background threads, so tests
 * poll with waitFor while idling the main looper. Only a bonus share that was posted logs
 * nativeSocialFinished, and a refused token resets both stored values to no.
 */
package com.fenrelor.shonenboxUS;

import static com.fenrelor.shonenboxUS.ShonenboxUSTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import twitter.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * posts() may already hold posts from earlier tests, so tests count it first and index from
     * that count.
     */
    private TwitterStandIn twitter;
    private ActivityController<ShonenboxUS> controller;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        twitter = TwitterStandIn.start();
        controller = Robolectric.buildActivity(ShonenboxUS.class).setup();
        pref = controller.get().getSharedPreferences("schopfactory", Context.MODE_PRIVATE);
    }

    /** Runs the main thread until done, while background work goes on; then lets what follows it settle. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, pass before the assert fails. Sleeping
        // gives background threads time to run, and idling delivers what they post to the main
        // thread.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
        // Eight more rounds, about 200 ms, let the work that follows the awaited event finish
        // before the test asserts.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private void storeToken(String... tokenAndSecret) {
        // commit, unlike apply, finishes the write before the test goes on and the activity reads
        // the token.
        pref.edit().putString("access_token", tokenAndSecret[0]).putString("access_secret", tokenAndSecret[1]).commit();
    }

    /** Shares through the edit dialog: the text edited, then "Contribution" pressed. */
    private AlertDialog share(String edited, boolean isBonus, int storyId) throws InterruptedException {
        // Resetting clears the latest dialog, so the wait below matches only the dialog this share
        // opens.
        ShadowAlertDialog.reset();
        ShonenboxUS.twitter("Read this!", isBonus, storyId);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's EditText is found by view id 11921192; layout uses the same id to reach the
        // field's parent.
        EditText text = dialog.findViewById(11921192);
        assertEquals("Read this!", text.getText().toString());
        text.setText(edited);
        // Pressing the positive button sends the edited text, not the message passed to twitter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static LinearLayout layout(AlertDialog dialog) {
        return (LinearLayout) dialog.findViewById(11921192).getParent();
    }

    @Test
    public void signInSavesTheAccessTokenAndOpensTheDialog() throws Exception {
        ShonenboxUS.twitter("Read this!", false, 1);
        Uri authorization = shadowOf(controller.get()).getNextStartedActivity().getData();
        assertTrue(authorization.toString().startsWith(System.getProperty("twitter4j.oauth.authorizationURL")));

        HttpURLConnection browser = (HttpURLConnection) new URL(authorization.toString()).openConnection();
        // With redirects off, the 302 and its Location header, the app callback, can be read the
        // way a browser would receive them.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        Uri callback = Uri.parse(browser.getHeaderField("Location"));
        // Query parameters are stripped, so only the scheme, host and path are compared.
        assertEquals("shonenboxus://twitterCallBack", callback.toString().replaceFirst("\\?.*", ""));

        Intent callbackIntent = new Intent(Intent.ACTION_VIEW, callback).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a BROWSABLE view of this URI to ShonenboxUS, or the callback
        // would never reach the app.
        assertEquals(ShonenboxUS.class.getName(),
                controller.get().getPackageManager().resolveActivity(callbackIntent, 0).activityInfo.name);
        // newIntent delivers the callback through onNewIntent, as it would reach an activity that
        // is already running.
        controller.newIntent(callbackIntent);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(pref.getString("access_token", "no").matches("\\w+"));
        assertTrue(pref.getString("access_secret", "no").matches("\\w+"));
    }

    @Test
    public void postSendsTheEditedTextAndImageAndOnlyABonusTellsTheGame() throws Exception {
        storeToken(twitter.issueAccessToken());
        int before = twitter.posts().size();

        AlertDialog dialog = share("Edited, no bonus", false, 1);
        // When there is an image, it is the first child of the layout and the text field follows
        // it.
        ImageView image = (ImageView) layout(dialog).getChildAt(0);
        assertEquals(240, image.getDrawable().getIntrinsicWidth());
        // Waiting here puts the posts in a known order: the non-bonus post at index before and the
        // bonus post at before + 1.
        waitFor(() -> twitter.posts().size() == before + 1);
        share("Edited, bonus", true, 1);
        waitFor(() -> logged("cocos2dcpp").contains("nativeSocialFinished"));

        // Exactly one entry proves that the earlier non-bonus post told the game nothing.
        assertEquals(List.of("nativeSocialFinished"), logged("cocos2dcpp"));
        TwitterStandIn.Post post = twitter.posts().get(before + 1);
        assertEquals("Edited, bonus", post.text);
        // For story 1, the image sent is the exact bytes of the asset Images/sns/sns_1.png.
        assertArrayEquals(controller.get().getAssets().open("Images/sns/sns_1.png").readAllBytes(), post.image);
        assertEquals("Edited, no bonus", twitter.posts().get(before).text);
    }

    @Test
    public void refusedTokenIsResetAndNoDialogOpens() throws Exception {
        storeToken("never-issued", "secret");
        ShonenboxUS.twitter("Read this!", true, 1);
        // On refusal the app writes no to both values, the same value
        // signInSavesTheAccessTokenAndOpensTheDialog uses as its default.
        waitFor(() -> pref.getString("access_token", "").equals("no"));
        assertEquals("no", pref.getString("access_secret", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineNothingHappens() throws Exception {
        storeToken(twitter.issueAccessToken());
        // A null active network is how the app is made to see itself as offline.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShonenboxUS.twitter("Read this!", true, 1);
        // A condition that is always true just runs the settle rounds, giving background work time
        // to open a dialog if it were going to.
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storyWithoutImageShowsTextOnlyAndThePostFails() throws Exception {
        storeToken(twitter.issueAccessToken());
        int before = twitter.posts().size();
        AlertDialog dialog = share("No image", true, 2);
        // Story 2 has no image, so the layout holds only the text field.
        assertEquals(1, layout(dialog).getChildCount());
        // The failure is logged under -- TWITTER --. No post reaches twitter, and the game is not
        // told, even though this is a bonus share.
        waitFor(() -> !logged("-- TWITTER --").isEmpty());
        assertEquals(before, twitter.posts().size());
        assertEquals(List.of(), logged("cocos2dcpp"));
    }
}
