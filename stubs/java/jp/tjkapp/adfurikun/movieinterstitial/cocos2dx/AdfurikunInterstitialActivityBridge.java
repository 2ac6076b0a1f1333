/*
 * Stand-in for the Adfurikun movie-interstitial ad SDK's activity bridge, an ad service that is not rebuilt
 * here. It logs the activity's lifecycle steps under the tag "Adfurikun", as the reward bridge's stand-in does.
 */
package jp.tjkapp.adfurikun.movieinterstitial.cocos2dx;

import android.app.Activity;

import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;

public class AdfurikunInterstitialActivityBridge extends AdfurikunRewardActivityBridge {

    public AdfurikunInterstitialActivityBridge(Activity activity) {
        super(activity);
    }
}
