/*
 * An integer x, y position; updatePosition sets a view's x and y from it.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal data class XYCoordinate(
    val x: Int,
    val y: Int,
)
