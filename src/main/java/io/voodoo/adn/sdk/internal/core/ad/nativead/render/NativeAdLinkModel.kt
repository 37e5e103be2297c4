/*
 * Holds the URL of a native ad's link, as given.
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

internal data class NativeAdLinkModel(
    val url: String,
)
