/*
 * The four corners to which a child view can be pinned.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal enum class ViewAlignment {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END,
}
