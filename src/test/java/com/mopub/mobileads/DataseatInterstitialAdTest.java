/*
 * Tests the interstitial adapter through the base ad's two listeners. Each callback is recorded as
 * a string in events, so a single equality checks both the order and the count. setUp wires the
 * listeners and runs checkAndInitializeSdk. After that, the first load fails, so the later tests
 * call initializeSDK before loading. The SDK's listener for the shown ad is fetched from its
 * instance to play the user's click, close and failure.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dataseat.sdk.AdvertListener;
import com.dataseat.sdk.DSErrorCode;
import com.dataseat.sdk.Dataseat;
import com.mopub.mobileads.dataseat.DataseatInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataseatInterstitialAdTest {

    /**
     * Built but not started; the tests use only its context and application.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final BaseAd ad = new DataseatInterstitialAd();
    /**
     * tag gives the SDK a request to fill; bidfloor must parse as a number.
     */
    private final AdData adData = new AdData(Map.of("tag", "main", "bidfloor", "0.5"));
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ad.mLoadListener = new BaseAd.LoadListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed(MoPubErrorCode errorCode) { events.add("load failed " + errorCode); }
        };
        ad.mInteractionListener = new BaseAd.InteractionListener() {
            public void onAdShown() { events.add("shown"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
        };
        // Runs before each test on a fresh activity, so getInstance sees a new application and
        // makes a new SDK instance.
        ad.checkAndInitializeSdk(activity, adData);
    }

    @Test
    public void loadFailsUntilLoggedInThenLoads() throws Exception {
        ad.load(activity, adData);
        // Exactly one event is recorded: the failure, with no loaded callback.
        assertEquals(List.of("load failed AD_NOT_AVAILABLE"), events);
        // The failed load still leaves the SDK logged in, which is why the retry can succeed.
        assertTrue(Dataseat.getInstance(activity).isLoginOk());

        ad.load(activity, adData);
        assertEquals("loaded", events.get(1));
    }

    @Test
    public void refusedOrBadRequestDoesNotLoad() throws Exception {
        Dataseat.getInstance(activity).initializeSDK();
        // Without a tag the SDK's preload reports an error, which reaches the host as
        // AD_NOT_AVAILABLE.
        ad.load(activity, new AdData(Map.of("bidfloor", "0.5")));
        assertEquals(List.of("load failed AD_NOT_AVAILABLE"), events);
        // A bidfloor that is not a number throws out of load instead of going through the
        // listener.
        assertThrows(NumberFormatException.class, () -> ad.load(activity, new AdData(Map.of("tag", "main", "bidfloor", "low"))));
    }

    @Test
    public void showForwardsEveryEvent() throws Exception {
        Dataseat.getInstance(activity).initializeSDK();
        ad.load(activity, adData);
        // show makes the SDK report shown and then impression at once, before any user action.
        ad.show();
        // The listener the adapter gave the SDK; calling it plays what the user does.
        AdvertListener user = Dataseat.getInstance(activity).getShownAdListener();
        user.onAdClicked();
        user.onAdDismissed();
        // The SDK's SHOW_FAILED arrives at the host as AD_SHOW_ERROR.
        user.onAdFailed(DSErrorCode.SHOW_FAILED);
        assertEquals(List.of("loaded", "shown", "impression", "clicked", "dismissed", "failed AD_SHOW_ERROR"), events);
    }

    @Test
    public void showFailsWithoutAnAd() {
        Dataseat.getInstance(activity).initializeSDK();
        // With nothing loaded, show reports the failure itself.
        ad.show();
        assertEquals(List.of("failed AD_SHOW_ERROR"), events);
        // The SDK was never asked to show, so it holds no listener.
        assertNull(Dataseat.getInstance(activity).getShownAdListener());
    }
}
