/*
 * Holds a native ad's assets, click link and impression trackers, and resolves the assets a
 * renderer needs by fixed id. Each named property is computed once at construction by filtering
 * the asset list by subtype, then taking the first matching id.
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

internal data class NativeAdModel(
    val assets: List<NativeAdAssetModel>,
    val link: NativeAdLinkModel,
    val impressionTrackers: List<String>,
) {
    // Well-known assets, looked up by type and fixed id
    val mainVideo: NativeAdAssetModel.Video? =
        assets.filterIsInstance<NativeAdAssetModel.Video>().firstOrNull { it.id == 5 }
    /**
     * Image assets for the main image and the icon differ only by id, 4 versus 2.
     */
    val mainImage: NativeAdAssetModel.Image? =
        assets.filterIsInstance<NativeAdAssetModel.Image>().firstOrNull { it.id == 4 }
    val title: NativeAdAssetModel.Title? =
        assets.filterIsInstance<NativeAdAssetModel.Title>().firstOrNull { it.id == 1 }
    val icon: NativeAdAssetModel.Image? =
        assets.filterIsInstance<NativeAdAssetModel.Image>().firstOrNull { it.id == 2 }
    val body: NativeAdAssetModel.Data? =
        assets.filterIsInstance<NativeAdAssetModel.Data>().firstOrNull { it.id == 3 }
    val cta: NativeAdAssetModel.Data? =
        assets.filterIsInstance<NativeAdAssetModel.Data>().firstOrNull { it.id == 6 }
    val privacy: NativeAdAssetModel.Data? =
        assets.filterIsInstance<NativeAdAssetModel.Data>().firstOrNull { it.id == 9 }
    val advertiser: NativeAdAssetModel.Data? =
        assets.filterIsInstance<NativeAdAssetModel.Data>().firstOrNull { it.id == 7 }

    fun getAssetById(id: Int): NativeAdAssetModel? {
        // Matches on id alone, across all subtypes; when ids repeat, the earliest asset in list
        // order wins, and null means no match.
        return assets.firstOrNull { it.id == id }
    }

    inline fun <reified T : NativeAdAssetModel> getTypedAssetById(id: Int): T? {
        // Filters by type before id, so if only an Image carries id 4, asking for Data with id 4
        // returns null.
        return assets.filterIsInstance<T>().firstOrNull { it.id == id }
    }
}
