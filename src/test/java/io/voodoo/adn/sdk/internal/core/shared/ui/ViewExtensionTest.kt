/*
 * Tests the shared view extension helpers on a focused activity whose content is a FrameLayout
 * root. They cover attaching and detaching children, pinning ConstraintLayout children to corners,
 * sizing by percent, loading image files, unit and color conversion, destroying children, moving
 * views and the on-screen checks. layout() idles the main looper so that pending measure and
 * layout passes run before sizes are read. Each test builds its own views, and only
 * visibilityFollowsShareFocusAndBounds changes window focus.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.model.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.model.XYCoordinate
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ViewExtensionTest {
    /**
     * The controller is kept so that a test can take window focus away later.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true)
    private val activity = controller.get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    /**
     * Idling runs the pending traversal, so measured sizes and positions are current.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idle()

    private fun constraintLayoutWithChild(): Pair<ConstraintLayout, View> {
        val layout = ConstraintLayout(activity)
        // alignChild finds a child by id, so the child gets a generated one.
        val child = View(activity).apply { id = View.generateViewId() }
        layout.addView(child)
        return layout to child
    }

    private fun constraints(child: View) = child.layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun attachesAndDetachesViews() {
        val view = View(activity)
        // The last argument becomes the layout height, 20; the outcome comes back as a Result.
        assertTrue(root.attachView(view, 0, 10, 20).isSuccess)
        assertEquals(20, view.layoutParams.height)
        assertTrue(root.detachView(view).isSuccess)
        // detachView removes the child and leaves the root empty.
        assertTrue(root.isEmpty)
        // On a null parent, attachView still reports success.
        assertTrue((null as ViewGroup?).attachView(view, 0, 10, 20).isSuccess)

        root.attachViewWithMatchParent(view, checkNextLayout = true)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.width)
        // The view is overwritten with 0 by 0 params to see checkNextLayout at work: after the
        // next layout the view holds the root's measured width and height.
        view.layoutParams = FrameLayout.LayoutParams(0, 0)
        layout()
        assertEquals(root.measuredWidth, view.layoutParams.width)
        assertEquals(root.measuredHeight, view.layoutParams.height)

        // detachFromParent removes the view from the parent it has.
        view.detachFromParent()
        assertTrue(root.isEmpty)
    }

    @Test
    fun alignChildPinsCornerAndClearsOppositeEdges() {
        val (layout, child) = constraintLayoutWithChild()
        // ViewMargins(1, 2, 3, 4) is top, bottom, start and end, which gives topMargin 1,
        // bottomMargin 2, marginStart 3 and marginEnd 4.
        layout.alignChild(child.id, ViewAlignment.TOP_START, ViewMargins(1, 2, 3, 4))
        with(constraints(child)) {
            // TOP_START ties top and start to the parent and clears bottom and end.
            assertEquals(listOf(PARENT_ID, PARENT_ID, UNSET, UNSET), listOf(topToTop, startToStart, bottomToBottom, endToEnd))
            assertEquals(listOf(1, 2, 3, 4), listOf(topMargin, bottomMargin, marginStart, marginEnd))
        }

        // With no margins passed, the earlier ones stay in place, so bottom 2 and end 4 are still
        // set.
        layout.alignChild(child.id, ViewAlignment.BOTTOM_END)
        with(constraints(child)) {
            // Switching corners clears the old top and start ties, so no edge of the previous
            // corner stays tied.
            assertEquals(listOf(UNSET, UNSET, PARENT_ID, PARENT_ID), listOf(topToTop, startToStart, bottomToBottom, endToEnd))
            assertEquals(listOf(2, 4), listOf(bottomMargin, marginEnd))
        }

        // The countdown and text button forms place a child by its viewId at their render's
        // corner.
        layout.alignChild(object : CountdownButton { override val viewId = child.id }, CountdownButtonRender(ViewAlignment.TOP_END))
        assertEquals(listOf(PARENT_ID, PARENT_ID), listOf(constraints(child).topToTop, constraints(child).endToEnd))
        layout.alignChild(object : GenericTextButton { override val viewId = child.id }, TextButtonRender(ViewAlignment.BOTTOM_START))
        assertEquals(listOf(PARENT_ID, PARENT_ID), listOf(constraints(child).bottomToBottom, constraints(child).startToStart))

        // An icon button aligns itself in render when its parent is a ConstraintLayout, using the
        // render's corner and margins (bottom margin 5 here).
        val button = GenericIconButtonImpl(activity).apply { id = View.generateViewId() }
        layout.addView(button)
        button.render(IconButtonRender(ViewAlignment.BOTTOM_END, ViewMargins(0, 5, 0, 5), 1, 2))
        with(constraints(button)) {
            assertEquals(listOf(PARENT_ID, PARENT_ID, 5), listOf(bottomToBottom, endToEnd, bottomMargin))
        }
    }

    @Test
    fun resizeChildSetsBothPercents() {
        val (layout, child) = constraintLayoutWithChild()
        // One fraction sets both the percent width and the percent height, 0.25 of the parent
        // each.
        layout.resizeChild(child, 0.25f)
        assertEquals(0.25f, constraints(child).matchConstraintPercentWidth)
        assertEquals(0.25f, constraints(child).matchConstraintPercentHeight)
    }

    @Test
    fun setImageFileDecodesOrClears() = runBlocking {
        val file = File(activity.cacheDir, "image.png")
        // A real 4 by 4 PNG, so decoding succeeds.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = ImageView(activity)

        // The transform turns the decoded bitmap into a circular drawable; true means an image was
        // set.
        assertTrue(image.setImageFile(file) { it.toCircular(activity.resources) })
        assertTrue((image.drawable as RoundedBitmapDrawable).isCircular)

        // A null file returns false and leaves a bitmap drawable with no bitmap instead of the old
        // image.
        assertFalse(image.setImageFile(null))
        assertNull((image.drawable as BitmapDrawable).bitmap)
    }

    /**
     * At xhdpi the density is 2, so 10 dp is 20 px and 20 px is 10 dp.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun convertsUnitsAndColors() {
        assertEquals(20, 10.dp)
        assertEquals(10, 20.px)
        // #RRGGBB is parsed with full alpha; text that is not a color gives null.
        assertEquals(0xFF00FF00.toInt(), "#00FF00".color())
        assertNull("green-ish".color())
    }

    @Test
    fun destroyAndClearViewsDestroysEachDestroyable() {
        val destroyed = mutableListOf<View>()
        repeat(2) {
            // Two children implement Destroyable and one does not; only those two are destroyed,
            // and all three are removed.
            root.addView(object : View(activity), Destroyable { override fun destroy() { destroyed += this } })
        }
        root.addView(View(activity))
        root.destroyAndClearViews()
        assertEquals(2, destroyed.size)
        assertTrue(root.isEmpty)
    }

    @Test
    fun updatePositionMovesView() {
        val view = View(activity)
        // The coordinate's values become the view's x and y as floats.
        view.updatePosition(XYCoordinate(3, 4))
        assertEquals(listOf(3f, 4f), listOf(view.x, view.y))
    }

    @Test
    fun visibilityFollowsShareFocusAndBounds() {
        val view = View(activity)
        // A 100 by 100 child shifted so that its left 50 px lie just inside the root's right edge,
        // giving it a visible share of 0.5.
        root.addView(view, FrameLayout.LayoutParams(100, 100))
        view.translationX = root.width - 50f
        layout()
        // 0.5 passes and 0.51 fails, so a view passes when its visible share is at or above the
        // threshold.
        assertTrue(view.isVisibleByPercent(0.5f))
        assertFalse(view.isVisibleByPercent(0.51f))
        assertTrue(view.isVisibleOnScreen(0.5f) && view.isWithinWindowBounds())

        // Without window focus, isVisibleOnScreen is false unless ignoreWindowFocus is set.
        controller.windowFocusChanged(false)
        layout()
        assertFalse(view.isVisibleOnScreen(0.5f))
        assertTrue(view.isVisibleOnScreen(0.5f, ignoreWindowFocus = true))

        // An invisible view fails even at threshold 0.
        view.visibility = View.INVISIBLE
        assertFalse(view.isVisibleByPercent(0f))
        view.visibility = View.VISIBLE
        // A zero-size view also fails at 0, so a view with no area never counts as visible.
        view.layoutParams = FrameLayout.LayoutParams(0, 0)
        layout()
        assertFalse(view.isVisibleByPercent(0f))
        // A view that was never attached is not within the window's bounds.
        assertFalse(View(activity).isWithinWindowBounds())
    }
}
