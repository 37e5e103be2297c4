/*
 * An image button that keeps the last render it was given and shows that render's primary or
 * secondary icon on request. render has to come first, because until then the icon calls do
 * nothing. render also pins the button to its corner when the parent is a ConstraintLayout; under
 * any other parent only the icon changes.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender

internal class GenericIconButtonImpl
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : GenericIconButton(context, attrs) {
    private var render: IconButtonRender? = null

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun showPrimaryIcon() {
        render?.let { setImageResource(it.primaryIcon) }
    }

    override fun showSecondaryIcon() {
        render?.let { setImageResource(it.secondaryIcon) }
    }

    override fun render(render: IconButtonRender) {
        this.render = render
        showPrimaryIcon()
        (parent as? ConstraintLayout)?.alignChild(this, render)
    }

    override fun setVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        visibility = if (isVisible) VISIBLE else GONE
    }
}
