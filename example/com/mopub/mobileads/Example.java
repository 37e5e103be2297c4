// The example: the library used as an app would use it, under Robolectric (its host here), which
// it prints as it goes. Run: mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
// It sits in MoPub's package because it plays MoPub's part for the interstitial adapter.
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.widget.VideoView;

import com.dataseat.sdk.Dataseat;
import com.mopub.mobileads.dataseat.DataseatInterstitialAd;
import com.ogury.core.OguryLog;
import com.ogury.core.internal.OguryIntegrationLogger;

import io.voodoo.adn.R;
import io.voodoo.adn.sdk.internal.core.ad.nativead.render.NativeAdVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();

        // A native ad's video: shown, played once on screen, then unmuted by a tap.
        File file = new File(activity.getCacheDir(), "ad.mp4");
        Files.write(file.toPath(), new byte[] {0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        NativeAdVideoView video = new NativeAdVideoView(activity);
        activity.setContentView(video);
        video.setListener(state -> System.out.println("video: " + state));
        video.play(file, new NativeAdVideoView.State(false, true, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file.getAbsolutePath());
        player.prepare();
        shadowOf((VideoView) video.findViewById(R.id.adn__nativeVideoView)).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        video.findViewById(R.id.adn__nativeVideoMuteButton).performClick();
        video.destroy();

        // The logging level: at INFO the debug message is dropped; at ERROR only errors are written.
        for (OguryLog.Level level : new OguryLog.Level[] {OguryLog.Level.INFO, OguryLog.Level.ERROR}) {
            OguryLog.enable(level);
            OguryIntegrationLogger.INSTANCE.log(Log.DEBUG, "debug message at " + level);
            OguryIntegrationLogger.INSTANCE.log(Log.INFO, "info message at " + level);
            OguryIntegrationLogger.INSTANCE.log(Log.ERROR, "error message at " + level);
        }

        // MoPub's part: it creates the adapter, sets its listeners, then loads and shows.
        BaseAd ad = new DataseatInterstitialAd();
        ad.mLoadListener = new BaseAd.LoadListener() {
            public void onAdLoaded() { System.out.println("interstitial: loaded"); }
            public void onAdLoadFailed(MoPubErrorCode errorCode) { System.out.println("interstitial: load failed " + errorCode); }
        };
        ad.mInteractionListener = new BaseAd.InteractionListener() {
            public void onAdShown() { System.out.println("interstitial: shown"); }
            public void onAdDismissed() { System.out.println("interstitial: dismissed"); }
            public void onAdClicked() { System.out.println("interstitial: clicked"); }
            public void onAdImpression() { System.out.println("interstitial: impression"); }
            public void onAdFailed(MoPubErrorCode errorCode) { System.out.println("interstitial: failed " + errorCode); }
        };
        AdData adData = new AdData(Map.of("tag", "interstitial", "bidfloor", "0.25"));
        ad.checkAndInitializeSdk(activity, adData);
        ad.load(activity, adData);
        ad.load(activity, adData);
        ad.show();
        // The user taps the ad, then closes it.
        Dataseat.getInstance(activity).getShownAdListener().onAdClicked();
        Dataseat.getInstance(activity).getShownAdListener().onAdDismissed();
    }
}
