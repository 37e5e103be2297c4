/*
 * Placement of a text button: a corner, plus optional margins.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal data class TextButtonRender(
    val alignment: ViewAlignment,
    val margins: ViewMargins? = null,
)
