package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender

/**
 * A button that shows one of its render's two icons. isEnabled comes from the view.
 */
internal abstract class GenericIconButton(
    context: Context,
    attrs: AttributeSet?,
) : ImageView(context, attrs) {
    val viewId: Int
        get() = id

    abstract fun setOnClick(onClick: () -> Unit)

    abstract fun showPrimaryIcon()

    abstract fun showSecondaryIcon()

    abstract fun render(render: IconButtonRender)

    abstract fun setVisible(isVisible: Boolean)
}
