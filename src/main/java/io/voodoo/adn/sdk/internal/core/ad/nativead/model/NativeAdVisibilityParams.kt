package io.voodoo.adn.sdk.internal.core.ad.nativead.model

/**
 * visibilityPercent is the share of the view, from 0 to 1, that must be on screen.
 */
data class NativeAdVisibilityParams(
    val visibilityPercent: Float,
    val ignoreWindowFocus: Boolean = false,
)
