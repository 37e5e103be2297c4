// Stand-in for the Dataseat ads SDK's listener of the ad on screen.
package com.dataseat.sdk;

public interface AdvertListener {
    void onAdShown();

    void onAdComplete();

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression();

    void onAdFailed(DSErrorCode errorCode);
}
