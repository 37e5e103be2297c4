/*
 * Tests how a native ad model picks out its well-known assets and looks assets up by id. The list
 * starts with an Image whose id, 5, matches the video's id. A lookup by id alone returns that
 * Image, while any lookup by kind has to skip it to reach Video(5).
 */
package io.voodoo.adn.sdk.internal.core.ad.nativead.render

import io.voodoo.adn.sdk.internal.core.ad.nativead.render.NativeAdAssetModel.Data
import io.voodoo.adn.sdk.internal.core.ad.nativead.render.NativeAdAssetModel.Image
import io.voodoo.adn.sdk.internal.core.ad.nativead.render.NativeAdAssetModel.Title
import io.voodoo.adn.sdk.internal.core.ad.nativead.render.NativeAdAssetModel.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class NativeAdModelTest {
    private val wrongKindVideo = Image(5)
    private val assets = listOf(wrongKindVideo, Video(5), Image(4), Title(1), Image(2), Data(3), Data(6), Data(7), Data(9))
    private val model = NativeAdModel(assets, NativeAdLinkModel("https://example.com"), emptyList())

    @Test
    fun findsWellKnownAssetsByKindAndId() {
        // Without the decoy, the other eight assets line up in order with the eight slots. The
        // icon is Image 2 and the main image is Image 4, so a slot is matched by its id, not just
        // its kind.
        assertEquals(
            assets.drop(1),
            listOf(model.mainVideo, model.mainImage, model.title, model.icon, model.body, model.cta, model.advertiser, model.privacy),
        )
        // An Image that has the video's id does not count as the main video.
        assertNull(NativeAdModel(listOf(wrongKindVideo), model.link, emptyList()).mainVideo)
    }

    @Test
    fun getsAssetByIdWithOrWithoutKind() {
        assertSame(wrongKindVideo, model.getAssetById(5))
        assertSame(assets[1], model.getTypedAssetById<Video>(5))
        // A kind mismatch and an absent id both give null rather than an exception.
        assertNull(model.getTypedAssetById<Title>(5))
        assertNull(model.getAssetById(8))
    }
}
