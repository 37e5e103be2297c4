// Stand-in for the Dataseat ads SDK: no server or user is here, so a request with a tag gets an
// ad, and the ad on screen is shown at once; the user's click, close or a failure is reported
// through the listener that getShownAdListener gives.
package com.dataseat.sdk;

import android.content.Context;

public class Dataseat {

    private static Dataseat instance;

    private final Context application;
    private boolean loginOk;
    private boolean interstitialHeld;
    private AdvertListener shownAdListener;

    private Dataseat(Context application) {
        this.application = application;
    }

    /** The SDK's one instance in the running application. */
    public static synchronized Dataseat getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new Dataseat(application);
        }
        return instance;
    }

    public boolean isLoginOk() {
        return loginOk;
    }

    public void initializeSDK() {
        loginOk = true;
    }

    public void preloadInterstitial(String tag, float bidFloor, PreloadAdvertCallback callback) {
        interstitialHeld = tag != null;
        if (interstitialHeld) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }

    public boolean hasIntersitialAdAvailable() {
        return interstitialHeld;
    }

    public void showInterstitialAd(AdvertListener listener) {
        interstitialHeld = false;
        shownAdListener = listener;
        listener.onAdShown();
        listener.onAdImpression();
    }

    public AdvertListener getShownAdListener() {
        return shownAdListener;
    }

    public interface PreloadAdvertCallback {
        void onSuccess();

        void onError();
    }
}
