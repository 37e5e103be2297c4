package io.voodoo.adn.sdk.internal.core.shared.services

import android.content.Context
import android.media.AudioManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Takes and gives up audio focus, and tells when the system changes it.
 */
internal class AudioStatusService(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val changes = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    private val focusListener = AudioManager.OnAudioFocusChangeListener { changes.tryEmit(it) }

    /**
     * Emits the focus change that the system reports.
     */
    val audioStateChanges: Flow<Int> = changes

    @Suppress("DEPRECATION")
    fun updateAudioFocus(hasFocus: Boolean) {
        if (hasFocus) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } else {
            audioManager.abandonAudioFocus(focusListener)
        }
    }
}
