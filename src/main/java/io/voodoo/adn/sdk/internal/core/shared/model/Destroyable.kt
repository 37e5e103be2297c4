/*
 * Marks children whose destroy destroyAndClearViews calls for each one.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

interface Destroyable {
    fun destroy()
}
