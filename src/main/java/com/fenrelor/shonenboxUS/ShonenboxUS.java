/*
 * Hosts the Cocos2d-x game and gives the native side static entry points for in-app purchases,
 * Twitter and text sharing, URL launching, local notifications and device queries. The static
 * _activity and _context are set in onCreate, and the static methods reach instance state only
 * through them, so they must not be called before onCreate has run. For billing, onCreate sets up
 * IabHelper and queries the inventory; each owned product is consumed, and each successful consume
 * reports an item count to native code on the GL thread. A new purchase made through purchase()
 * follows the same consume path. For Twitter, twitter() stores the post, authTwitter either starts
 * browser OAuth (finished in onNewIntent and AccessTokenTwitterAsync) or verifies the stored token
 * with CheckTwitterAsync, and both routes open the editText dialog, whose confirm button runs
 * SendTwitterAsync. The lifecycle overrides forward to both ad bridges.
 */
package com.fenrelor.shonenboxUS;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;

import org.cocos2dx.cpp.LocalNotificationReceiver;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationContext;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class ShonenboxUS extends Cocos2dxActivity {

    /**
     * Assigned in onCreate and never cleared, so static entry points always use the most recently
     * created instance; before the first onCreate they dereference null.
     */
    private static ShonenboxUS  _activity = null;
    private static Context      _context  = null;

    /**
     * These ids must match the entries added to _productList in onCreate and the comparisons in
     * the consume and purchase listeners, so a new product needs changes in all of those places
     * and in PRODUCT_COUNT.
     */
    static final String PRODUCT_1               = "com.fenrelor.shonenboxus.pid01";
    static final String PRODUCT_2               = "com.fenrelor.shonenboxus.pid02";
    /**
     * Item count reported through nativeProductFinished after a successful consume: PRODUCT_1
     * yields 1 and PRODUCT_2 yields 5.
     */
    static final int PRODUCT_TO_COUNT_1         = 1;
    static final int PRODUCT_TO_COUNT_2         = 5;
    /**
     * Loop bound for the inventory scan; it must equal the size of _productList, because a larger
     * value makes _productList.get(no) throw IndexOutOfBoundsException.
     */
    private static final int PRODUCT_COUNT      = 2;

    private ArrayList<String> _productList = new ArrayList<String>();

    /**
     * Set to null in onDestroy; every listener below checks it for null first, so late callbacks
     * after destruction do nothing.
     */
    IabHelper _iabHelper;

    static public ShonenboxUS getActivity()
    {
        return _activity;
    }

    static public Context getContext()
    {
        return _context;
    }

    /**
     * nativeProductFinished is called on the GL thread. nativeSocialFinished is called from an
     * AsyncTask's onPostExecute and nativeAppFinished from key dispatch, which both run on the
     * main thread.
     */
    static native void    nativeSocialFinished();
    static native void    nativeAppFinished();
    static native void    nativeProductFinished(int count);

    /**
     * Handler through which editText and checkToken post their work, so dialogs and AsyncTasks are
     * started from the handler's thread and not from the helper threads.
     */
    private Cocos2dxHandler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActivityのInstance確保
        _activity = this;
        // Both statics hold the same instance; getContext returns it typed as a Context for
        // callers that need only that.
        _context = this;

        // ハンドラ作成
        mHandler = new Cocos2dxHandler(this);

        // 広告用初期化
        mAdfurikunRewardBridge = new AdfurikunRewardActivityBridge(this);
        mAdfurikunInterstitialBridge = new AdfurikunInterstitialActivityBridge(this);

        // 課金初期化
        _productList.add(ShonenboxUS.PRODUCT_1);
        // List order fixes the scan order in mGotInventoryListener: index 0 is PRODUCT_1 and index
        // 1 is PRODUCT_2.
        _productList.add(ShonenboxUS.PRODUCT_2);

        // The listener fields passed below are instance field initializers, so they already exist
        // when setup completes.
        _iabHelper = new IabHelper(ShonenboxUS.this, _base64EncodedPublicKey);
        _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // A failed setup ends silently, so no inventory query runs and owned items are not
                // granted until a later successful setup.
                if (_iabHelper == null || result.isFailure()) {
                    return;
                }

                try {
                    // If another async billing operation is running, the query is skipped and
                    // owned purchases wait for the next launch.
                    _iabHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    return;
                }
            }
        });

        // AsyncTaskクラスを事前にロード
        try {
            // Loads AsyncTask on the main thread so its static initialisation happens there before
            // any task is created.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    public static void AdInit(){

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back Button
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Only the key-down event is consumed and passed to native code, which decides how to
            // exit; the matching key-up and all other keys fall through to super.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                nativeAppFinished();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Twitter認証のコールバックを受け取る
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Log.v("---TWITTER---", "CALL BACK");

        // Twitterからのコールバック
        Uri uri = intent.getData();
        if( uri!= null  && uri.toString().startsWith(CALLBACK + TWITTER_CALLBACK)){

            // 認証されたら成功のはず
            String verifier = uri.getQueryParameter("oauth_verifier");
            // Without an oauth_verifier parameter nothing more happens and no post dialog opens.
            if (verifier != null){
                // Stored statically because AccessTokenTwitterAsync reads it together with
                // _requestToken and _oauth set earlier by authTwitter.
                _verifier = verifier;
                new AccessTokenTwitterAsync().execute();
            }

        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        mAdfurikunRewardBridge.onStart();
        mAdfurikunInterstitialBridge.onStart();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        mAdfurikunRewardBridge.onResume();
        mAdfurikunInterstitialBridge.onResume();
    }

    @Override
    protected void onPause()
    {
        // The bridges are paused before super.onPause and resumed after super.onResume, mirroring
        // the lifecycle order.
        mAdfurikunRewardBridge.onPause();
        mAdfurikunInterstitialBridge.onPause();

        super.onPause();
    }

    @Override
    public void onStop()
    {
        mAdfurikunRewardBridge.onStop();
        mAdfurikunInterstitialBridge.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // disposeWhenFinished lets a running async operation complete before release; nulling the
        // field makes any later listener callback return at its null check.
        if (_iabHelper != null) {
            _iabHelper.disposeWhenFinished();
            _iabHelper = null;
        }

        mAdfurikunRewardBridge.onDestroy();
        mAdfurikunInterstitialBridge.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (_iabHelper != null) {
            // The helper returns true for the result of its own purchase flow, started with
            // RE_REQUEST; other results go to super.
            if (_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                return;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    // [start] InAppBilling ----------------------------------------------
    private static final String _base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Request code given to launchPurchaseFlow, by which the helper recognises its result in
     * onActivityResult.
     */
    private static final int RE_REQUEST = 10000;
    // 購入ステータスコード

    private static final int PURCHASE_NONE = 0;
    private static final int PURCHASE_OK = 1;
    private static final int PURCHASE_ERROR = 2;
    private static final int PURCHASE_CANCEL = 3;
    private static final int PURCHASE_RESTORE = 4;

    // Listener to be notified when consumption of a product has finished
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Called when consumption is complete
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    // A failed consume grants nothing and sends nothing to native code; the
                    // purchase stays owned and is consumed again on a later inventory query.
                    if (result.isSuccess()) {
                        // 消費したアイテムに応じた個数をネイティブ側に通知
                        final String purchaseId = purchase.getSku();

                        // Runs the native callback on the Cocos2d-x GL thread, because the billing
                        // callback arrives on the Android side.
                        _activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // A consumed SKU that matches neither product produces no native
                                // callback.
                                if (purchaseId.equals(PRODUCT_1)) {
                                    nativeProductFinished(ShonenboxUS.PRODUCT_TO_COUNT_1);
                                } else if (purchaseId.equals(PRODUCT_2)) {
                                    nativeProductFinished(ShonenboxUS.PRODUCT_TO_COUNT_2);
                                }
                            }
                        });
                    }   // isSuccess()
                }   // onConsumeFinished()
            };  // OnConsumeFinishedListener()

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (_iabHelper == null || result.isFailure()) {
                return;
            }

            // 消費のみ行い購入者にアイテムを付与する
            for(int no = 0; no < ShonenboxUS.PRODUCT_COUNT; no++) {
                String productId = _productList.get(no);
                Purchase _purchase = inventory.getPurchase(productId);
                if (_purchase != null) {
                    try {
                        // When both products are owned, the second consumeAsync can find the first
                        // still running; the exception is swallowed and that item stays owned
                        // until the next inventory query.
                        _iabHelper.consumeAsync(_purchase, mConsumeFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e) {
                    }
                }
            }
        }
    }; //属性　完了リスナ

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Any failed purchase result grants nothing and sends nothing to native code.
            if (_iabHelper == null || result.isFailure()) {
                return;
            }

            // 付与
            String[] products = {PRODUCT_1, PRODUCT_2};
            // Only the two known SKUs are consumed; any other purchased SKU is left unconsumed.
            // The consume listener then reports the count.
            for (String _product: products) {
                if (purchase.getSku().equals(_product)) {
                    try {
                        _iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        return;
                    }
                }
            }
        }   // onIabPurchaseFinished
    };

    /**
     * Called from native code; the result arrives through onActivityResult and
     * mPurchaseFinishedListener. If another billing operation is running, the request is dropped
     * without any callback to native code.
     */
    public static void purchase(final String productId){

        try{
            _activity._iabHelper.launchPurchaseFlow(_activity, productId, RE_REQUEST, _activity.mPurchaseFinishedListener);
          }
          catch(IabHelper.IabAsyncInProgressException e){}
    }
    // [end] InAppBilling ----------------------------------------------


    // [start] Social ----------------------------------------------
    static final String TWITTER_KEY=    "YOUR_TWITTER_CONSUMER_KEY";
    static final String TWITTER_SECRET= "YOUR_TWITTER_CONSUMER_SECRET";
    static final String CALLBACK = "shonenboxus";
    static final String TWITTER_CALLBACK = "://twitterCallBack";

    /**
     * Static state shared by twitter(), editText and the AsyncTasks; one post is handled at a
     * time, and a second twitter() call overwrites the pending text and image.
     */
    private static String                   _socialText       = "";
    private static String                   _socialImage      = "";
    private static boolean                   _isBonus          = false;
    private static boolean                   _isTwitter        = false;
    /**
     * _requestToken and _oauth are set by authTwitter and read after the browser callback by
     * AccessTokenTwitterAsync, together with _verifier.
     */
    private static RequestToken             _requestToken     = null;
    private static String                   _verifier         = null;
    private static OAuthAuthorization       _oauth            = null;



    /**
     * storyId only selects the image, for example 3 becomes "Images/sns/sns_3.png"; authTwitter
     * then decides between browser login and a token check.
     */
    public static void twitter(String text, boolean isBonus, final int storyId){

        _activity.setSocialInfo(text, isBonus, storyId, true, false);
        _activity.authTwitter();
    }

    public static void line(String text){

        final String appId = "jp.naver.line.android";
        try{
            // URLEncoder turns spaces into "+" but leaves "*" and "-" as they are, so these two
            // are escaped by hand: "hi-there *" becomes "hi%2dthere+%2a". If encoding fails, the
            // raw text is used.
            text    = URLEncoder.encode(text, "UTF-8");
            text    = text.replace("*", "%2a");
            text    = text.replace("-", "%2d");
        }catch (UnsupportedEncodingException e){}
        try {
            // When the target package is not installed this throws NameNotFoundException, so the
            // share silently does nothing.
            ApplicationInfo appInfo = _activity.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
            if (null != appInfo){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The encoded text is appended after the msg/text/ path of the app's URI scheme
                // and opened with ACTION_VIEW.
                intent.setData(Uri.parse("line://msg/text/"+text));
                _activity.startActivity(intent);
            }
        }catch(PackageManager.NameNotFoundException e){}
        catch(ActivityNotFoundException e){}
    }


    // 投稿内容の設定
    private void setSocialInfo(final String text, boolean isBonus, int no, boolean isTwitter, boolean isFacebook){

        // Only isTwitter is stored; it sets the dialog title and whether confirming the dialog
        // uploads anything.
        _socialText = text;
        // Asset path built from the story number; SendTwitterAsync opens this same path again for
        // the upload.
        _socialImage = "Images/sns/sns_" + no + ".png";
        _isBonus = isBonus;
        _isTwitter = isTwitter;
    }

    // 文章を修正できる画面
    private void editText(){

        Log.v("---TWITTER---", "EDIT　テキスト開始");

        // Vertical layout holding the image, when the asset loads, above the editable text; it
        // becomes the dialog's content.
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        try {
            InputStream is=getResources().getAssets().open(_socialImage);
            Bitmap img = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(img);
            linearLayout.addView(imageView);
        }catch(Exception e){
            Log.d("---InputStream Error---", _socialImage);
        }


        // The thread only posts to mHandler, so the dialog is built on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mHandler.post(new Runnable(){

                    @Override
                    public void run() {
                        EditText editText = new EditText(ShonenboxUS.this);
                        editText.setText(_socialText);
                        // The same literal id is used by findViewById in the confirm handler; the
                        // two must stay equal.
                        editText.setId(11921192);
                        linearLayout.addView(editText);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShonenboxUS.this);
                        builder.setTitle( _isTwitter ? "Twitter" : "Facebook");
                        builder.setView(linearLayout);
                        builder.setPositiveButton("Contribution", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which){

                                // The edited text replaces _socialText before the upload reads it;
                                // cancelling leaves the stored text unchanged and posts nothing.
                                EditText text = linearLayout.findViewById(11921192);
                                _socialText = text.getText().toString();
                                if (_isTwitter) {
                                    new SendTwitterAsync().execute();
                                }
                            }
                        });
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setNegativeButton("Cancel", null);
                        builder.create().show();
                    }
                });

            }
        }).start();

    }


    //
    //Twitterの認証
    //
    private void authTwitter(){


        // "no" is the marker for no stored token. CheckTwitterAsync writes it back when the token
        // is rejected, which forces the login branch on the next call.
        SharedPreferences pref = _activity.getSharedPreferences("schopfactory", MODE_PRIVATE);
        String token =pref.getString("access_token", "no");
        String secret =pref.getString("access_secret", "no");

        if (token.equals("no") || secret.equals("no")) {

            Configuration conf = ConfigurationContext.getInstance();
            // 認証用のオブジェクト設定
            _oauth = new OAuthAuthorization(conf);
            _oauth.setOAuthConsumer(TWITTER_KEY,TWITTER_SECRET);
            // No access token yet, so the request-token call is signed with the consumer key and
            // secret only.
            _oauth.setOAuthAccessToken(null);
            try{
                Log.v("---TWITTER---", "Twitter認証開始");
                // The callback URL is what onNewIntent later matches; on failure the error is
                // logged and the post is abandoned with no native callback.
                _requestToken = _oauth.getOAuthRequestToken(CALLBACK + TWITTER_CALLBACK);
            }catch (Exception e){
                Log.e("---TWITTER--- ERROR ", e.toString());
                return;
            }
            String uri=_requestToken.getAuthorizationURL();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The user authorises in the browser; the result comes back as a new intent in
            // onNewIntent, not through onActivityResult.
            _activity.startActivityForResult(intent, 0);
        } else {
            Log.v("---TWITTER---", "Twitter認証開始　すでに認証済み");
            // With a stored token but no connection, nothing happens: no dialog and no native
            // callback.
            if(isConnected(_context)){
                _activity.checkToken();
            }
        }
    }

    // AccessTokenの期限切れチェック
    private void checkToken(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                mHandler.post(new Runnable(){

                    @Override
                    public void run() {
                        // The token check runs only for Twitter posts, as set by setSocialInfo.
                        if(_isTwitter){
                            new CheckTwitterAsync().execute();
                        }
                    }
                });

            }
        }).start();
    }

    // ユーザー認証用トークンを取得するAsyncTask
    public class AccessTokenTwitterAsync extends AsyncTask<Void, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(Void... arg0) {
            AccessToken accessToken=null;
            try{
                Log.v("---TWITTER---", "アクセストークンの取得");
                // Any exception leaves accessToken null, and onPostExecute then does nothing, so
                // no dialog opens.
                accessToken = _oauth.getOAuthAccessToken(_requestToken,_verifier);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return accessToken;
        }
        @Override
        protected void onPostExecute(AccessToken accessToken) {
            super.onPostExecute(accessToken);
            if (accessToken != null){
                //  アクセストークンの保存
                Log.v("---TWITTER---", "アクセストークンの保存");
                // The saved pair is what authTwitter tests and what CheckTwitterAsync and
                // SendTwitterAsync read to sign requests.
                SharedPreferences pref = getSharedPreferences("schopfactory", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("access_token", accessToken.getToken());
                editor.putString("access_secret", accessToken.getTokenSecret());
                editor.apply();

                // Right after a fresh login the dialog opens directly, without the
                // CheckTwitterAsync round trip.
                editText();

            }

        }
    }

    // AccessTokenの有効期限をチェックするAsyncTask
    public class CheckTwitterAsync extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {

            Boolean isError = false;
            try {
                Log.v("---TWITTER---", "Twitter認証開始２　有効期限チェック");
                SharedPreferences pref = getSharedPreferences("schopfactory", MODE_PRIVATE);
                String accessToken = pref.getString("access_token", "");
                String accessSecret =pref.getString("access_secret", "");

                ConfigurationBuilder confbuilder= new ConfigurationBuilder();
                confbuilder.setOAuthConsumerKey( TWITTER_KEY );
                confbuilder.setOAuthConsumerSecret( TWITTER_SECRET );
                confbuilder.setOAuthAccessToken( accessToken );
                confbuilder.setOAuthAccessTokenSecret( accessSecret );
                confbuilder.setMediaProvider("TWITTER");
                TwitterFactory twitterfactory = new TwitterFactory(confbuilder.build());
                Twitter twitter =twitterfactory.getInstance();
                // getId makes an authenticated request, so returning normally means the stored
                // token was accepted.
                twitter.getId();

            }catch (TwitterException e) {
                // Only error code 89 resets the stored pair to "no"; other failures keep it, so
                // the next attempt checks the same token again.
                if (e.getErrorCode() == 89) {
                    Log.v("---TWITTER---", "Access Tokenが無効 or 期限切れです");

                    SharedPreferences pref = getSharedPreferences("schopfactory", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("access_token", "no");
                    editor.putString("access_secret", "no");
                    editor.apply();
                }
                isError = true;
            } catch (Exception e) {
                isError = true;
            }
            return isError;
        }


        @Override
        protected void onPostExecute(Boolean isError) {
            super.onPostExecute(isError);
            // On any error no dialog opens and native code gets no callback.
            if(!isError){
                Log.v("---TWITTER---", "Twitter認証開始２　有効期限OK");
                editText();
            }
        }
    }


    public class SendTwitterAsync extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {

            boolean isError =false;
            try {

                SharedPreferences pref = getSharedPreferences("schopfactory", MODE_PRIVATE);
                String accessToken = pref.getString("access_token", "");
                String accessSecret =pref.getString("access_secret", "");
                ConfigurationBuilder confbuilder= new ConfigurationBuilder();
                confbuilder.setOAuthConsumerKey( TWITTER_KEY );
                confbuilder.setOAuthConsumerSecret( TWITTER_SECRET );
                confbuilder.setOAuthAccessToken( accessToken );
                confbuilder.setOAuthAccessTokenSecret( accessSecret );
                confbuilder.setMediaProvider("TWITTER");
                Configuration conf =confbuilder.build();

                ImageUpload imageUpload =new ImageUploadFactory(conf).getInstance();
                // Uploads the image asset and the possibly edited text in one call, signed with
                // the stored token pair.
                imageUpload.upload("Image",
                        getResources().getAssets().open(_socialImage), _socialText);

            } catch (Exception e) {

                Log.d("-- TWITTER --",e.toString());
                isError = true;
            }
            return isError;
        }

        @Override
        protected void onPostExecute(Boolean isError) {
            super.onPostExecute(isError);
            if( !isError ){
                // nativeSocialFinished fires only when the upload succeeded and twitter() was
                // called with isBonus true.
                if( _isBonus ){
                    nativeSocialFinished();
                }
            }
        }
    }

    /**
     * Returns false when there is no active network and otherwise the connected state of the
     * active network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
    }

    public static void launchUrl(String url)
    {
        // Opens the URL with ACTION_VIEW in whatever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(intent);
    }
    // [end] Social ----------------------------------------------

    /***********************************************************************************************************
     *      User Setting
     ***********************************************************************************************************/

    /**
     * Advertising Activity for Adfurikun. Currently ad_interstitial and ad_reward for movie
     */
    AdfurikunInterstitialActivityBridge mAdfurikunInterstitialBridge;
    AdfurikunRewardActivityBridge mAdfurikunRewardBridge;



    /**
     * Cocos2d-x Extends
     * バージョン取得
     * @return バージョン情報
     */
    public static String getVersionNnmber()
    {
        // Returns an empty string when the package lookup fails.
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try
        {
            packageInfo = packageManager.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Cocos2d-x Extends
     * デバイスの画面密度を取得
     * @return 画面密度
     */
    public static float getDeviceDensity()
    {

        // Create a new metrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // density is 1.0 at 160 dpi, so a 320 dpi screen gives 2.0.
        return   metrics.density;
    }

    /**
     * 固定ローカルノーティフィケーション
     * @param message　ノーティフィケーションのメッセージ
     * @param elapseTime　発行する時間
     * @param localNoId　ＩＤ　ユニークなればなんでもいい
     */
    public static void showLocalNotification(final String message, final int elapseTime, final int localNoId) {

        // elapseTime is in seconds from now, so 3600 schedules the alarm one hour ahead;
        // RTC_WAKEUP wakes the device when it fires.
        PendingIntent pendingIntent = getPendingIntent(message, localNoId);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, elapseTime); // elapseTime秒後

        // アラームをセット
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * ローカルノーティフィケーションキャンセル
     * @param localNoId　ＩＤ　ユニークなればなんでもいい
     */
    public static void cancelLocalNotification(final int localNoId){


        // Cancelling works because the PendingIntent is rebuilt with the same receiver and request
        // code; extras are not compared when intents are matched, so a null message still finds
        // the scheduled one.
        PendingIntent pendingIntent = getPendingIntent(null,localNoId);
        AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }


    // ローカルノーティフィケーション用PendingIntentに登録するIntentをつくる
    private static PendingIntent getPendingIntent(final String message, final int localNoId){

        Intent intent = new Intent(_activity.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra ("notification_id"  , localNoId);
        intent.putExtra ("message"          , message);
        // localNoId is both the request code and the extra. Scheduling again with the same id
        // updates the extras and replaces the earlier alarm, and different ids give separate
        // alarms.
        return PendingIntent.getBroadcast(_activity, localNoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * ディスプレイサイズ取得
     * @return ディスプレイサイズ
     */
    public static Point getDisplaySize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills the Point with the default display's width and height in pixels.
        display.getSize(size);
        return size;
    }

    public static Point getViewSize(final View view){

        Point size =new Point(0, 0);
        // A view that has not been laid out yet reports 0 by 0.
        size.set(view.getWidth(), view.getHeight());
        return size;
    }
}
