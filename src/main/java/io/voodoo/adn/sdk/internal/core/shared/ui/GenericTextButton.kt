/*
 * A text button known by its view id, which alignChild places.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

internal interface GenericTextButton {
    val viewId: Int
}
