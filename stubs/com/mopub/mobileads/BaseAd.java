// Stand-in for the MoPub mediation SDK's base of network adapters: the host sets the two
// listeners, then calls checkAndInitializeSdk, load and show. Only what the adapter uses.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {

    protected LoadListener mLoadListener;
    protected InteractionListener mInteractionListener;

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData) throws Exception;

    protected abstract void load(Context context, AdData adData) throws Exception;

    protected abstract void show();

    protected abstract void onInvalidate();

    protected abstract String getAdNetworkId();

    protected abstract LifecycleListener getLifecycleListener();

    public interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    public interface InteractionListener {
        void onAdShown();

        void onAdDismissed();

        void onAdClicked();

        void onAdImpression();

        void onAdFailed(MoPubErrorCode errorCode);
    }
}
