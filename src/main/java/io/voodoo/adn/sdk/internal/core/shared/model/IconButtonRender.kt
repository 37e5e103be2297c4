/*
 * Describes a two-icon button: its corner, optional margins and two drawable resource ids. The two
 * defaults put the mute and play buttons at the bottom corners, using platform icons.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal open class IconButtonRender(
    val alignment: ViewAlignment,
    val margins: ViewMargins?,
    val primaryIcon: Int,
    val secondaryIcon: Int,
)

/**
 * Primary: sound on. Secondary: muted.
 */
internal class DefaultMuteButton : IconButtonRender(
    ViewAlignment.BOTTOM_END,
    null,
    android.R.drawable.ic_lock_silent_mode_off,
    android.R.drawable.ic_lock_silent_mode,
)

/**
 * Primary: play. Secondary: pause, shown while playing.
 */
internal class DefaultPlayButton : IconButtonRender(
    ViewAlignment.BOTTOM_START,
    null,
    android.R.drawable.ic_media_play,
    android.R.drawable.ic_media_pause,
)
