/*
 * Drives the native ad video view under Robolectric with a shadow media player. setUp lays the
 * view out at 200 by 100 and registers a 10-second clip. It then plays the clip with State(false,
 * true, 0), which playsMutedOnceOnScreen shows is muted and not user-paused. Finally it fires the
 * prepared callback with a player the test keeps, so the test can read that player's playing state
 * and volume. The tests move the view off screen, detach it, tap its buttons and fake audio focus
 * changes. They then check the player, the icons and enabled state of the buttons, the audio focus
 * calls and the states the listener received.
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

import android.app.Activity
import android.content.ContextWrapper
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.voodoo.adn.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class NativeAdVideoViewTest {
    /**
     * Started and given window focus so that the view can count as on screen once it is laid out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
    private val view = NativeAdVideoView(activity)
    /**
     * The view receives this player through the prepared callback, so its shadow shows what the
     * view did to it.
     */
    private val player = MediaPlayer()
    /**
     * The shadow of the activity's audio manager records focus requests and abandons.
     */
    private val audio = shadowOf(activity.getSystemService(AudioManager::class.java))
    /**
     * Each state is copied on arrival, so an entry keeps the values it had at that call.
     */
    private val states = mutableListOf<NativeAdVideoView.State>()
    private val muteButton = view.findViewById<ImageView>(R.id.adn__nativeVideoMuteButton)!!
    private val playButton = view.findViewById<ImageView>(R.id.adn__nativeVideoPlayButton)!!

    @Before
    fun setUp() {
        // A fixed 200 by 100 size gives the view an area to measure as on screen.
        activity.setContentView(view, ViewGroup.LayoutParams(200, 100))
        view.setListener(
            object : NativeAdVideoView.Listener {
                override fun onVideoPlayerStateChange(videoPlayerState: NativeAdVideoView.State) {
                    states += videoPlayerState.copy()
                }
            }
        )
        // One byte is enough, because the shadow player reads the media info registered for the
        // path and not the file.
        val file = File(activity.cacheDir, "ad.mp4").apply { writeBytes(ByteArray(1)) }
        // Duration 10,000 ms and preparation delay 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(10_000, 0))
        view.play(file, NativeAdVideoView.State(false, true, 0))
        player.setDataSource(file.absolutePath)
        player.prepare()
        // The video view does not prepare by itself under Robolectric, so its listener is invoked
        // by hand with the test's player.
        shadowOf(view.findViewById<VideoView>(R.id.adn__nativeVideoView)).onPreparedListener.onPrepared(player)
    }

    /**
     * Advances the main looper's clock and runs the work that falls due within that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The resource id the button's current drawable was created from, for comparison with the
     * platform icons.
     */
    private fun icon(button: ImageView) = shadowOf(button.drawable).createdFromResId

    @Test
    fun playsMutedOnceOnScreen() {
        // The player is not playing at 500 ms but is playing by 600 ms, so the start waits more
        // than 500 ms and no more than 600 ms.
        idle(500)
        assertFalse(player.isPlaying)
        idle(100)
        assertTrue(player.isPlaying)
        // A muted start means volume 0, the mute button's secondary icon and the play button's
        // pause icon.
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(android.R.drawable.ic_lock_silent_mode, icon(muteButton))
        assertEquals(android.R.drawable.ic_media_pause, icon(playButton))
        // Muted playback asks for no audio focus.
        assertNull(audio.lastAudioFocusRequest)
        assertEquals(NativeAdVideoView.State(false, true, 0), states.last())
    }

    @Test
    fun pausesAndDisablesButtonsOffScreen() {
        idle(600)
        // 1000 px down puts the 100 px tall view below the window.
        view.translationY = 1000f
        idle(600)
        assertFalse(player.isPlaying)
        // Off screen, both buttons are disabled as well as playback paused.
        assertFalse(muteButton.isEnabled || playButton.isEnabled)
        view.translationY = 0f
        idle(600)
        // Back on screen, the next check resumes playback and enables both buttons.
        assertTrue(player.isPlaying && muteButton.isEnabled && playButton.isEnabled)
    }

    @Test
    fun muteButtonSwitchesVolumeIconAndFocus() {
        idle(600)
        // Unmuting sets volume 1, shows the sound-on icon, reports unmuted and requests focus.
        muteButton.performClick()
        assertEquals(1f, shadowOf(player).leftVolume)
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, icon(muteButton))
        assertFalse(states.last().isMuted)
        val request = audio.lastAudioFocusRequest
        assertNotNull(request)

        // After the system reports a transient loss, a new focus request is recorded once the main
        // looper runs.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // idle(0) runs pending main-thread work without moving the clock.
        idle(0)
        assertNotSame(request, audio.lastAudioFocusRequest)

        // Muting again sets volume 0 and gives up focus.
        muteButton.performClick()
        assertEquals(0f, shadowOf(player).leftVolume)
        assertTrue(states.last().isMuted)
        assertNotNull(audio.lastAbandonedAudioFocusListener)
    }

    @Test
    fun playButtonPausesUntilPressedAgain() {
        idle(600)
        // A user pause holds through every on-screen check in the next 1200 ms.
        playButton.performClick()
        idle(1200)
        assertFalse(player.isPlaying)
        assertEquals(android.R.drawable.ic_media_play, icon(playButton))
        assertTrue(states.last().isUserPaused)

        // A second tap resumes at once, without waiting for a visibility check.
        playButton.performClick()
        assertTrue(player.isPlaying)
        assertFalse(states.last().isUserPaused)
    }

    @Test
    fun detachPausesAndAttachResumes() {
        idle(600)
        // Unmuted first, so that detaching has focus to give up.
        muteButton.performClick()
        (view.parent as ViewGroup).removeView(view)
        assertFalse(player.isPlaying)
        assertNotNull(audio.lastAbandonedAudioFocusListener)

        activity.setContentView(view, ViewGroup.LayoutParams(200, 100))
        // Once reattached, playback resumes after the same visibility wait as at the start.
        idle(600)
        assertTrue(player.isPlaying)

        // destroy releases the player, so its shadow reaches END.
        view.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun destroyStopsFollowingTheLifecycle() {
        val observers = mutableListOf<LifecycleObserver>()
        // A context that is also a lifecycle owner; its lifecycle only records observers, so the
        // test sees what the view registers.
        val owner = object : ContextWrapper(activity), LifecycleOwner {
            override val lifecycle = object : Lifecycle() {
                override val currentState = State.RESUMED
                override fun addObserver(observer: LifecycleObserver) { observers += observer }
                override fun removeObserver(observer: LifecycleObserver) { observers -= observer }
            }
        }
        val ownedView = NativeAdVideoView(owner)
        // Built from such a context, the view observes that lifecycle itself.
        assertEquals(listOf(ownedView), observers)
        ownedView.destroy()
        // destroy removes that observer again.
        assertTrue(observers.isEmpty())
    }
}
