/*
 * Adapts an external SDK's interstitial ads to the BaseAd contract. Initialization gets the shared
 * SDK instance and builds a listener that forwards show-time events to mInteractionListener. Load
 * preloads an ad using the "tag" and "bidfloor" extras and reports the result through
 * mLoadListener. Show displays the preloaded ad with that listener. checkAndInitializeSdk must run
 * first, because load and show both dereference the dataseat field it sets.
 */
package com.mopub.mobileads.dataseat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dataseat.sdk.AdvertListener;
import com.dataseat.sdk.DSErrorCode;
import com.dataseat.sdk.Dataseat;
import com.mopub.common.LifecycleListener;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class DataseatInterstitialAd extends BaseAd {

    private Dataseat dataseat;
    private AdvertListener dataseatInteractionListener;

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final AdData adData) throws Exception {
        dataseat = Dataseat.getInstance(launcherActivity);
        // Built once per adapter instance and reused for every show call.
        dataseatInteractionListener = new AdvertListener() {
            public void onAdShown() {
                Log.i("DataseatSDK", "OnAdShown");
                mInteractionListener.onAdShown();
            }

            // Completion is not forwarded; only shown, dismissed, clicked, impression and failure
            // events reach mInteractionListener.
            public void onAdComplete() {
            }

            public void onAdDismissed() {
                mInteractionListener.onAdDismissed();
            }

            public void onAdClicked() {
                mInteractionListener.onAdClicked();
            }

            public void onAdImpression() {
                mInteractionListener.onAdImpression();
            }

            public void onAdFailed(DSErrorCode errorCode) {
                // Every SDK error code becomes AD_SHOW_ERROR, so the specific code is dropped.
                mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
            }
        };
        return true;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        Map<String, String> extras = adData.getExtras();
        final long startTime = System.currentTimeMillis();
        if (dataseat.isLoginOk()) {
            // Float.parseFloat throws NumberFormatException for a non-numeric "bidfloor" and
            // NullPointerException when that extra is absent; load declares Exception, so either
            // propagates to the caller.
            dataseat.preloadInterstitial(extras.get("tag"), Float.parseFloat(extras.get("bidfloor")), new Dataseat.PreloadAdvertCallback() {
                public void onSuccess() {
                    // The log divides by 1000, so 1500 ms prints as 1.500000 seconds.
                    double elapsedMillis = System.currentTimeMillis() - startTime;
                    mLoadListener.onAdLoaded();
                    Log.i("DataseatSDK", String.format("Got bid in %f seconds", elapsedMillis / 1000.0D));
                }

                public void onError() {
                    mLoadListener.onAdLoadFailed(MoPubErrorCode.AD_NOT_AVAILABLE);
                }
            });
        } else {
            // Initialization is started here, but this load still fails at once.
            dataseat.initializeSDK();
            mLoadListener.onAdLoadFailed(MoPubErrorCode.AD_NOT_AVAILABLE);
        }

    }

    @Override
    protected void show() {
        // Without a preloaded ad, the SDK is never called and the failure goes straight to
        // mInteractionListener.
        if (dataseat.hasIntersitialAdAvailable()) {
            dataseat.showInterstitialAd(dataseatInteractionListener);
        } else {
            mInteractionListener.onAdFailed(MoPubErrorCode.AD_SHOW_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {

    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return "";
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
