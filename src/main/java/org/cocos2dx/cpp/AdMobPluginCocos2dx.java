/*
 * Connects AdMob banner and interstitial ads to a cocos2d-x game through static methods that post
 * their work to the UI thread of the activity from ShonenboxUS.getActivity. A single banner is
 * built hidden and later shown or hidden by bannerHidden, so createBanner must run first.
 * Interstitials are keyed by unit id in two shared maps, one for the instance and one for its
 * loaded flag. loadInter preloads, showInter shows a loaded ad or otherwise reports a close at
 * once, and closing an ad drops the instance, starts a fresh load and notifies native code through
 * nativeInterClose.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrelor.shonenboxUS.ShonenboxUS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdMobPluginCocos2dx {
	public AdMobPluginCocos2dx() {	}
    /*
	 * 変数
	*/
	static private AdView bannerView;
	/**
	 * Unit id to interstitial instance; entries are added only by getModule and removed only by
	 * deleteModule.
	 */
	private static ConcurrentHashMap<String, InterstitialAd> interDictionary = new ConcurrentHashMap<String, InterstitialAd>();
	/**
	 * Unit id to loaded flag; it is false from the start of each load until onAdLoaded, and
	 * isInter reads it without posting to the UI thread.
	 */
	private static ConcurrentHashMap<String, Boolean> interFlagDictionary = new ConcurrentHashMap<String, Boolean>();
	private static boolean _interFlag = false;
	/*
	 * 現在のアクティビティを取り出す
	*/
	static private Activity getCurrentActivity() {
		return ShonenboxUS.getActivity();
	}
	/*
	 * バナーの作成・表示
	*/
	public static void createBanner(String unitid, float scalex, float scaley ) {
		final Activity activity = getCurrentActivity();
		final float sc = scaley;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//ディスプレイのサイズ
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				
				//画面の高さ
				int displayHeight = displaymetrics.heightPixels;	//pixel

				// (画面の高さ / 2) - (デザイン上の高さ960 * 拡大率 / 2)
				float bannerHeight = ((displayHeight / 2) - (960 * sc / 2));

				//画面密度
				float dens = getDeviceDensity();
				
				Log.d("Admob", "disp = " + displaymetrics.heightPixels + " scale = " + 960 * sc);
				Log.d("Admob", "sacle  = " + sc + " den = " + dens);

				// Casting to int drops the fraction, so 240.6 becomes a 240 px margin.
				final float spaceHeight = (int)bannerHeight;

				Activity activity = (Activity) Cocos2dxActivity.getContext();
				
				// Activity から ContentView を取得
				ViewGroup contentView = getCurrentActivity().findViewById(android.R.id.content);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				params.setMargins(0, 0, 0, (int)spaceHeight);


				bannerView = new AdView(activity);
				bannerView.setAdSize(AdSize.BANNER);
				bannerView.setAdUnitId(unitid);

				// Activity の一番上の Layout に AdView を追加
				contentView.addView(bannerView, params);
				//バナーの取得方法を設定
				AdRequest adRequest = new AdRequest.Builder().build();
				
				// AdMobへバナーリクエストを投げる。すると裏で並列処理で広告の取得が始まる
				bannerView.loadAd(adRequest);

				// Stays hidden while loading until bannerHidden(false) is called.
				bannerView.setVisibility(View.INVISIBLE);	//非表示状態にしておく
			}
		});
	}

	// --------------------------------------------------------------

	/*
	 * バナー広告表示切替
	*/
	public static void bannerHidden(boolean hidden ) {
		final Activity activity = getCurrentActivity();
		final int visible = !hidden ? View.VISIBLE : View.INVISIBLE;

		Log.v("admob","bannerHidden " + visible );

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 表示切替
				if (bannerView.getVisibility() != visible) {
					bannerView.setVisibility(visible);
				}
			}
		});
	}
	/*
	 * インターのインスタンスをgetする（ディクショナリー対応)
	*/
	private static InterstitialAd getModule(String unitid) {
		
		final Activity activity = getCurrentActivity();
		InterstitialAd interAds;
		// Reuses an existing instance or creates one; showInter on an unknown unit therefore gets
		// a fresh unloaded instance and falls through to nativeInterClose.
		if(interDictionary.containsKey(unitid)){
			interAds = interDictionary.get(unitid);
			Log.v("admob","作成済み " + unitid );
		}else{
			interAds = new InterstitialAd(activity);
			interDictionary.put(unitid, interAds);
			Log.v("admob","新規作成 " + unitid );
		}
		
		return interAds;
	}
	/*
	 * インターのインスタンスを削除する（ディクショナリー対応)
	*/
	private static void deleteModule(String unitid){
		if(interDictionary.containsKey(unitid)){
			interDictionary.remove(unitid);
		}
	}
	/*
	 * インターの事前読み込み
	*/
	public static void loadInter(String unitid){
		Log.v("admob","loadInter " + unitid );

		final String unit = unitid;
		Activity activity = getCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Resetting the flag first makes isInter report false until this load completes.
				interFlagDictionary.put(unit,false);
				final InterstitialAd interstitialAd = getModule(unit);
				
				// The unit id can be set only once on an instance; a second load reuses it.
				if (interstitialAd.getAdUnitId() == null) {
					interstitialAd.setAdUnitId(unit);
				}
				
				// 広告リクエストの構築
				AdRequest adRequest = new AdRequest.Builder().build();
				
				// 広告リクエストの読み込み、プリロード
				interstitialAd.loadAd(adRequest);

				// A failed load leaves the flag false; only onAdLoaded sets it true.
				interstitialAd.setAdListener(new AdListener() {
					public void onAdLoaded() {
						Log.v("admob","インター読み込み終了 " + unit );
						interFlagDictionary.put(unit,true);
					}
					public void onAdFailedToLoad(int error) {
						Log.v("admob","インター読み込み失敗 " + unit );
					}
					public void onAdClosed() {
						Log.v("admob","インター終了 " + unit );
						finishInter(unit);
					}
				});
			}
		});
	}
	/* 
	 * インターの表示
	*/
	public static void showInter(String unitid) {
		Log.v("admob","インター表示開始 "+ unitid);

		final String unit = unitid;
		Activity activity = getCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final InterstitialAd interstitialAd = getModule(unit);
				if(interstitialAd.isLoaded()){
					// インタースティシャル広告を表示する
					Log.v("admob","インター表示 " + unit);
					interstitialAd.show();
				}else{
					// インタースティシャル広告を表示しない
					Log.v("admob","インター表示失敗 " + unit);
					// Native code is notified even when nothing is shown, so the scene can
					// continue.
					nativeInterClose();
				}
			}
		});
	}
	/* 
	 * インターが読み込み済みかチェック
	*/
	public static boolean isInter(String unitid) {
		boolean flag = false;
		if(interFlagDictionary.containsKey(unitid)){
			// Units that were never loaded report false.
			flag = interFlagDictionary.get(unitid);
		}
		return flag;
	}
	/* 
	 * cocos2d側のSceneにインターの表示が終った事を通知する
	*/
	public static void finishInter(String unitid){
		// Clears the flag and drops the instance before reloading, so loadInter starts with a
		// fresh instance; the reload is posted to the UI thread and runs after nativeInterClose.
		interFlagDictionary.put(unitid, false);
		deleteModule(unitid);
		loadInter(unitid);
		nativeInterClose();
	}
	
	/*
	 * デバイスの画面密度を取得
	*/
	public static float getDeviceDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		Activity mainActivity = getCurrentActivity();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Returns the resource density scale factor, where 1.0 corresponds to the 160 dpi
		// baseline.
		return AdMobPluginCocos2dx.getCurrentActivity().getResources().getDisplayMetrics().density;
	}
	
	/*
	 * ネイティブ側のSceneへの通知関数
	*/
	private static native void nativeInterClose();
}
