/*
 * Native ad assets as a sealed set of four kinds, each with an integer id; Image(5) and Video(5)
 * are unequal because kind counts.
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

internal sealed class NativeAdAssetModel {
    abstract val id: Int

    data class Video(override val id: Int) : NativeAdAssetModel()

    data class Image(override val id: Int) : NativeAdAssetModel()

    data class Title(override val id: Int) : NativeAdAssetModel()

    data class Data(override val id: Int) : NativeAdAssetModel()
}
