/*
 * Gathers Android view helpers for the ad UI: attaching and detaching children with failures
 * wrapped in Result, pinning ConstraintLayout children to a corner or sizing them by ratio,
 * decoding an image file off the main thread, unit and colour conversions, and on-screen
 * visibility checks. Each ConstraintLayout helper clones the layout's current constraints into a
 * fresh ConstraintSet, edits only the target child and applies the set back, so constraints
 * already set on other children are kept. The visibility checks build on each other:
 * isVisibleOnScreen needs the percent test, window focus unless told to ignore it, and overlap
 * with the parent's visible area.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.model.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.model.XYCoordinate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null parent or null view makes this a no-op that still returns success, while an exception
 * thrown by addView, such as for a view that already has a parent, comes back as a failed Result
 * instead of being thrown.
 */
internal fun ViewGroup?.attachView(view: View?, index: Int, width: Int, height: Int): Result<Unit> {
    return runCatching {
        if (view != null && this != null) {
            addView(
                view,
                index,
                ViewGroup.LayoutParams(width, height)
            )
        }
    }
}

internal fun ViewGroup?.attachViewWithMatchParent(
    view: View?,
    checkNextLayout: Boolean = false
): Result<Unit> {
    return runCatching {
        if (view != null && this != null) {
            addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // After the next layout pass, size the view to the parent if it is still 0x0
            if (checkNextLayout) {
                // The listener removes itself on its first call, so the 0x0 fallback runs at most
                // once per attach.
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        if (view.measuredWidth == 0 || view.measuredHeight == 0) {
                            // this@runCatching is the parent ViewGroup, since a plain this here
                            // would be the listener; a 0x0 child in a 1080x1920 parent gets fixed
                            // layout params of 1080x1920 pixels.
                            view.layoutParams.height = this@runCatching.measuredHeight
                            view.layoutParams.width = this@runCatching.measuredWidth
                            view.requestLayout()
                        }
                    }
                })
            }
        }
    }
}

internal fun ViewGroup?.detachView(view: View?): Result<Unit> {
    return runCatching {
        if (view != null && this != null) {
            removeView(view)
        }
    }
}

/**
 * A view whose parent is not a ViewGroup is left as it is, and the call still succeeds.
 */
internal fun View.detachFromParent() = runCatching {
    (parent as? ViewGroup)?.removeView(this)
}

internal fun ConstraintLayout.alignChild(
    viewId: Int,
    alignment: ViewAlignment,
    margins: ViewMargins? = null
) {
    val set = ConstraintSet()
    set.clone(this)
    // Each corner first clears the two opposite edges; otherwise constraints left by an earlier
    // alignment would remain and pull the view between opposite edges.
    when (alignment) {
        ViewAlignment.TOP_START -> {
            set.clear(viewId, ConstraintSet.BOTTOM)
            set.clear(viewId, ConstraintSet.END)
            set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        }
        ViewAlignment.TOP_END -> {
            set.clear(viewId, ConstraintSet.BOTTOM)
            set.clear(viewId, ConstraintSet.START)
            set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
        ViewAlignment.BOTTOM_START -> {
            set.clear(viewId, ConstraintSet.TOP)
            set.clear(viewId, ConstraintSet.END)
            set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        }
        ViewAlignment.BOTTOM_END -> {
            set.clear(viewId, ConstraintSet.TOP)
            set.clear(viewId, ConstraintSet.START)
            set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
    }

    // All four margins are set, but only the two edges connected above take part in placement.
    margins?.run {
        set.setMargin(viewId, ConstraintSet.TOP, top)
        set.setMargin(viewId, ConstraintSet.BOTTOM, bottom)
        set.setMargin(viewId, ConstraintSet.START, start)
        set.setMargin(viewId, ConstraintSet.END, end)
    }

    set.applyTo(this)
}

/**
 * These overloads forward the alignment and margins from a render model to the id-based
 * alignChild.
 */
internal fun ConstraintLayout.alignChild(
    child: CountdownButton,
    render: CountdownButtonRender,
) {
    alignChild(child.viewId, render.alignment, render.margins)
}

internal fun ConstraintLayout.alignChild(
    child: GenericIconButton,
    render: IconButtonRender,
) {
    alignChild(child.viewId, render.alignment, render.margins)
}

internal fun ConstraintLayout.alignChild(
    child: GenericTextButton,
    render: TextButtonRender,
) {
    alignChild(child.viewId, render.alignment, render.margins)
}

/**
 * Clears the current image first, so an old bitmap is not left showing during decoding or after a
 * failure; any Throwable, or a null file, gives false.
 */
internal suspend fun ImageView.setImageFile(
    file: File?,
    transformer: BitmapTransform? = null
): Boolean {
    return try {
        setImageBitmap(null)
        if (file == null) {
            return false
        }
        // Decoding runs on the IO dispatcher, and the view is updated after the coroutine returns
        // to the caller's context.
        val bitmap = withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(file.absolutePath)
        }
        if (transformer != null) {
            // decodeFile returns null for a file it cannot decode; with a transformer the !! then
            // throws and false is returned, while without one a null bitmap is set and true is
            // returned.
            setImageDrawable(transformer(bitmap!!))
        } else {
            setImageBitmap(bitmap)
        }
        true
    } catch (exception: Throwable) {
        exception.printStackTrace()
        false
    }
}

/**
 * Uses the system display density and truncates: at density 2.75, 10.dp gives 27.
 */
internal val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * The inverse of dp, also truncating: at density 2.75, 27.px is 9.8, giving 9.
 */
internal val Int.px: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Returns null for any string parseColor rejects, such as an unknown colour name or a badly formed
 * hex value.
 */
internal fun String.color(): Int? {
    return try {
        Color.parseColor(this)
    } catch (exception: Exception) {
        null
    }
}


/**
 * The same ratio drives both axes, so 0.5 asks for half the parent's width and half its height.
 */
internal fun ConstraintLayout.resizeChild(
    child: View,
    sizeRatio: Float,
) {
    val viewId = child.id
    val set = ConstraintSet()
    set.clone(this)
    set.constrainPercentHeight(viewId, sizeRatio)
    set.constrainPercentWidth(viewId, sizeRatio)
    set.applyTo(this)
}

internal val ViewGroup.isEmpty: Boolean
    get() = childCount == 0

/**
 * Children are only read inside the loop and all are removed afterwards, so indices stay valid
 * while each Destroyable child is destroyed.
 */
internal fun ViewGroup.destroyAndClearViews() {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is Destroyable) {
            child.destroy()
        }
    }
    removeAllViews()
}

/**
 * A given radius is set after isCircular, so it is the last shape setting applied to the drawable.
 */
internal fun Bitmap.toCircular(resources: Resources, radius: Int? = null): RoundedBitmapDrawable {
    return RoundedBitmapDrawableFactory.create(resources, this).apply {
        isCircular = true
        radius?.let {
            cornerRadius = it.toFloat()
        }
    }
}

internal typealias BitmapTransform = (Bitmap) -> Drawable

/**
 * Coordinates are in pixels and set x and y, which include any translation.
 */
internal fun View.updatePosition(position: XYCoordinate) {
    x = position.x.toFloat()
    y = position.y.toFloat()
    invalidate()
}

internal fun View.isVisibleOnScreen(
    visibilityPercent: Float,
    ignoreWindowFocus: Boolean = false
): Boolean {
    // Window focus is checked unless ignoreWindowFocus is true. When it is true, focus plays
    // no part.
    return isVisibleByPercent(visibilityPercent) &&
            (ignoreWindowFocus || hasWindowFocus()) &&
            isWithinWindowBounds()
}

/**
 * The ratio is a fraction, not a percent: a 200x100 view with a 200x50 visible rect scores 0.5. It
 * returns false if the view is not shown, is fully transparent, has no visible rect or has zero
 * size.
 */
internal fun View.isVisibleByPercent(requiredVisibilityPercent: Float): Boolean {
    if (!isShown || alpha == 0f) {
        return false
    }
    val viewRect = Rect()
    if (!getGlobalVisibleRect(viewRect)) {
        return false
    }
    val viewArea = (width * height).toFloat()
    if (viewArea == 0f) {
        return false
    }
    val viewVisibleArea = (viewRect.width() * viewRect.height()).toFloat()
    val visibilityPercentage = viewVisibleArea / viewArea
    return visibilityPercentage >= requiredVisibilityPercent
}

/**
 * Checks if the view is overlapping (at least partially) with the visible bounds of its direct parent.
 */
internal fun View.isWithinWindowBounds(): Boolean {
    // Only the direct parent is checked; a parent that is not a View gives false, and
    // Rect.intersects does not count rects that only touch at an edge.
    val parent = parent as? View ?: return false

    val parentRect = Rect()
    parent.getGlobalVisibleRect(parentRect)

    val viewRect = Rect()
    getGlobalVisibleRect(viewRect)
    return Rect.intersects(viewRect, parentRect)
}
