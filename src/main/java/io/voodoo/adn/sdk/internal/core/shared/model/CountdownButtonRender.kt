/*
 * Where a countdown button sits: a corner, plus optional margins.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal data class CountdownButtonRender(
    val alignment: ViewAlignment,
    val margins: ViewMargins? = null,
)
