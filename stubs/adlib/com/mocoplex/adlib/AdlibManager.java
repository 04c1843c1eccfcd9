package com.mocoplex.adlib;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the ad SDK's manager (the SDK is not to be had here). It shows no ad: like a
 * network with no ads to give, it answers each ad request, the banner for the container on each
 * resume and the full-screen ad, with a failure to the handler (what -1, a String in obj). After
 * onDestroy it reports nothing.
 */
public class AdlibManager {

    private final String mKey;
    private int mContainer;
    private Handler mHandler;

    public AdlibManager(String key) {
        mKey = key;
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
        if (mContainer != 0) {
            failed("banner");
        }
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        mHandler = null;
    }

    public void setAdsContainer(int id) {
        mContainer = id;
    }

    public void setAdsHandler(Handler handler) {
        mHandler = handler;
    }

    public void loadFullInterstitialAd(Activity activity) {
        failed("interstitial");
    }

    private void failed(String request) {
        if (mHandler != null) {
            mHandler.obtainMessage(-1, request + ": no ad for key " + mKey).sendToTarget();
        }
    }
}
