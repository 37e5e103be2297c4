/*
 * Per-edge margins that alignChild copies unchanged into layout params.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal data class ViewMargins(
    val top: Int,
    val bottom: Int,
    val start: Int,
    val end: Int,
)
