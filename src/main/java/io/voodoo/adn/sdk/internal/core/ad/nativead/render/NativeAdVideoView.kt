/*
 * Plays a looping video file inside a ConstraintLayout and pauses or resumes it depending on how
 * much of the view is on screen. play() stores the initial State and sets the video path. The
 * prepared callback then captures the MediaPlayer, restores position and mute, and starts watching
 * audio changes. While active, a main-thread coroutine polls visibility every 600 ms and calls
 * updatePlaybackState, which starts or pauses the player, notifies the listener and refreshes
 * audio focus. Window attach/detach and host resume/pause start or stop that polling, and
 * destroy() tears everything down.
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.util.AttributeSet
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.nativead.model.NativeAdVisibilityParams
import io.voodoo.adn.sdk.internal.core.shared.model.DefaultMuteButton
import io.voodoo.adn.sdk.internal.core.shared.model.DefaultPlayButton
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.services.AudioStatusService
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.isVisibleOnScreen
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class NativeAdVideoView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), Destroyable, DefaultLifecycleObserver {
    // Jobs launched here run on the main thread, so they can touch the views and the player
    // directly.
    private val scope = CoroutineScope(Dispatchers.Main)
    private val playerView: VideoView
    private val muteButton: GenericIconButton
    private val playButton: GenericIconButton

    // Stays null until the VideoView reports prepared, so every player call before then is a
    // safe-call no-op.
    private var player: MediaPlayer? = null
    private var visibilityParams: NativeAdVisibilityParams =
        NativeAdVisibilityParams(
            visibilityPercent = DEFAULT_PLAY_VISIBILITY_PERCENT,
        )
    // Starts as not user-paused, muted, at position 0; play() replaces it with the caller's
    // instance.
    private var playerState: State = State(false, true, 0)
    private var audioService: AudioStatusService = AudioStatusService(context)
    private var listener: Listener? = null
    private var visibilityChecker: Job? = null
    private var audioObserver: Job? = null

    init {
        inflate(context, R.layout.adn__view_native_video, this)
        // Only a LifecycleOwner context delivers onPause/onResume; otherwise only window
        // attach/detach drive playback.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
        playerView =
            findViewById<VideoView>(R.id.adn__nativeVideoView).also {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Audio focus is handled through audioService instead of the video view
                    it.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                }
            }

        muteButton =
            findViewById<GenericIconButtonImpl>(R.id.adn__nativeVideoMuteButton).apply {
                setOnClick {
                    // Toggles from the stored state rather than reading the player's volume.
                    updateMuteState(!playerState.isMuted)
                }
            }

        playButton =
            findViewById<GenericIconButtonImpl>(R.id.adn__nativeVideoPlayButton).apply {
                setOnClick {
                    // With no prepared player, isPlayerPlaying is false, so a tap counts as a
                    // request to play.
                    val shouldPlay = !isPlayerPlaying()

                    // The flag must be set before the playback update, because startPlayer skips
                    // start() while isUserPaused is true.
                    playerState.isUserPaused = !shouldPlay
                    updatePlaybackState(shouldPlay)

                    // Resuming restarts automatic visibility checks; pausing stops them so the
                    // video stays paused while on screen.
                    if (shouldPlay) {
                        startVisibilityChecker()
                    } else {
                        stopVisibilityChecker()
                    }
                }
            }
    }

    /* --- LIFECYCLE OBSERVER --- */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        manageViewLifecycle(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        manageViewLifecycle(false)
    }

    // Pauses playback, releases audio focus and stops polling whenever the host pauses.
    override fun onPause(owner: LifecycleOwner) {
        manageViewLifecycle(false)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        manageViewLifecycle(true)
    }

    // Polling and audio observation are cancelled before the player is released, so no coroutine
    // touches a released player.
    override fun destroy() {
        stopVisibilityChecker()
        audioObserver?.cancel()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        destroyPlayer()
    }

    /* --- PUBLIC API -- */
    fun setListener(videoListener: Listener) {
        listener = videoListener
    }

    fun play(
        file: File,
        initialState: State,
    ) {
        // Any failure while loading is swallowed, leaving the view without playback.
        runCatching {
            playerState = initialState
            // Listeners are installed once; a later play() reuses them, and the next prepare
            // replaces player.
            if (player == null) {
                setupPlayer()
            }

            playerView.setVideoPath(file.absolutePath)
            // Before preparation this only updates the button and state; the prepared callback
            // reapplies mute to the real player.
            updateMuteState(initialState.isMuted)
        }
    }

    fun setVisibilityParams(params: NativeAdVisibilityParams) {
        visibilityParams = params
    }

    /* --- INTERNAL --- */

    private fun manageViewLifecycle(isActive: Boolean) {
        if (isActive) {
            startVisibilityChecker()
        } else {
            stopVisibilityChecker()
            audioService.updateAudioFocus(false)
            updatePlaybackState(false)
        }
    }

    private fun destroyPlayer() {
        // Each teardown step is wrapped separately so one failure does not skip the later
        // releases.
        runCatching { playerView.stopPlayback() }
        runCatching { playerView.suspend() }
        runCatching { player?.release() }

        player = null
    }

    private fun setupPlayer() {
        renderPlayerControls()
        playerView.setOnPreparedListener { mp ->
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            mp.isLooping = true
            // Returning true marks errors as handled, so the completion listener is not invoked
            // for them.
            mp.setOnErrorListener { _, _, _ -> true }

            player = mp

            // Restores the saved position, for example after a re-prepare following a new
            // setVideoPath.
            playerSeekToPosition(playerState.lastPosition)
            updateMuteState(playerState.isMuted)

            observeAudioChange()
        }
    }

    private fun startPlayer() =
        runCatching {
            // Seeks even when start is skipped; e.g. paused at 4200 ms, it seeks to 4200 and then
            // resumes from there.
            playerSeekToPosition(playerState.lastPosition)

            // A user pause blocks automatic restarts from the visibility checker.
            if (!playerState.isUserPaused && !isPlayerPlaying()) {
                player?.start()
                playButton.showSecondaryIcon()
            }
        }

    private fun playerSeekToPosition(position: Int) =
        runCatching {
            player?.seekTo(position)
        }

    private fun pausePlayer() =
        runCatching {
            // Position is saved only when playback was running, so repeated pauses keep the first
            // saved value.
            if (isPlayerPlaying()) {
                player?.pause()
                playButton.showPrimaryIcon()
                // The position is saved on pause so startPlayer can seek back to it on resume.
                playerState.lastPosition = player?.currentPosition ?: 0
            }
        }

    internal fun isVisibleOnScreen(): Boolean =
        isVisibleOnScreen(visibilityParams.visibilityPercent, visibilityParams.ignoreWindowFocus)

    private fun startVisibilityChecker() {
        // Allows one checker at a time, and none while the user has paused.
        if (visibilityChecker != null || playerState.isUserPaused) return

        runCatching {
            visibilityChecker =
                scope.launch {
                    while (isActive) {
                        // The delay comes first, so the first visibility check runs 600 ms after
                        // launch.
                        delay(DEFAULT_PROGRESS_INTERVAL)

                        val shouldPlay = isVisibleOnScreen()

                        updatePlaybackState(shouldPlay)
                        // Controls are disabled while the view is off screen, matching the forced
                        // pause.
                        togglePlayerControls(shouldPlay)
                    }
                }
        }
    }

    private fun stopVisibilityChecker() {
        runCatching {
            visibilityChecker?.cancel()
        }.also {
            // Cleared even if cancel throws, so a later start can launch a fresh checker.
            visibilityChecker = null
        }
    }

    private fun updatePlaybackState(shouldPlay: Boolean) {
        runCatching {
            // A request matching the current state returns early without notifying the listener.
            if (shouldPlay == isPlayerPlaying()) return@runCatching

            if (shouldPlay) {
                startPlayer()
            } else {
                pausePlayer()
            }

            notifyPlayerStateChange()
        }
    }

    internal fun updateMuteState(isMuted: Boolean) {
        runCatching {
            if (isMuted) {
                muteButton.showSecondaryIcon()
            } else {
                muteButton.showPrimaryIcon()
            }

            // Muting sets both channels to 0; unmuting restores full volume 1.
            val volume = if (isMuted) 0F else 1F
            player?.setVolume(volume, volume)
            // State is recorded even with no player yet, so the prepared callback can apply it.
            playerState.isMuted = isMuted
            notifyPlayerStateChange()
        }
    }

    private fun togglePlayerControls(enabled: Boolean) {
        muteButton.isEnabled = enabled
        playButton.isEnabled = enabled
    }

    private fun renderPlayerControls() {
        muteButton.render(DefaultMuteButton())
        playButton.render(DefaultPlayButton())
        muteButton.setVisible(true)
    }

    private fun refreshAudioFocus() {
        runCatching {
            // Focus is held only for audible playback: playing and not muted.
            val hasFocus =
                isPlayerPlaying() &&
                    !playerState.isMuted

            audioService.updateAudioFocus(hasFocus)
        }
    }

    private fun notifyPlayerStateChange() {
        // The listener receives the shared mutable State instance, not a copy.
        listener?.onVideoPlayerStateChange(playerState)
        refreshAudioFocus()
    }

    private fun isPlayerPlaying() =
        runCatching {
            // Returns false when there is no player or when isPlaying throws.
            player?.isPlaying ?: false
        }.getOrDefault(false)

    /* --- AUDIO CHANGE --- */

    private fun observeAudioChange() {
        // Each prepare replaces the previous collector rather than adding one more.
        audioObserver?.cancel()
        audioObserver = scope.launch {
            // Every audio status emission re-evaluates whether focus should be held.
            audioService.audioStateChanges.collect {
                refreshAudioFocus()
            }
        }
    }

    /* --- DATA CLASSES --- */
    data class State(
        var isUserPaused: Boolean,
        var isMuted: Boolean,
        var lastPosition: Int,
    )

    // Called after each real play/pause transition and each mute update.
    interface Listener {
        fun onVideoPlayerStateChange(videoPlayerState: State)
    }

    /* --- COMPANION --- */
    companion object {
        /**
         * Visibility threshold used until setVisibilityParams supplies another.
         */
        private const val DEFAULT_PLAY_VISIBILITY_PERCENT = 0.80F
        /**
         * Visibility polling interval in milliseconds.
         */
        private const val DEFAULT_PROGRESS_INTERVAL = 600L
    }
}
