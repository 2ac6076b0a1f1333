/*
 * Stand-in for the Adfurikun movie-reward ad SDK's activity bridge, an ad service that is not rebuilt here.
 * It follows the activity's lifecycle by logging each step under the tag "Adfurikun".
 */
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import android.app.Activity;
import android.util.Log;

public class AdfurikunRewardActivityBridge {

    public AdfurikunRewardActivityBridge(Activity activity) {
    }

    private void log(String step) {
        Log.d("Adfurikun", getClass().getSimpleName() + " " + step);
    }

    public void onStart() {
        log("onStart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }
}
