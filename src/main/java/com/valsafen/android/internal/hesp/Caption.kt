/*
 * Serializable caption track record: channel number, language, optional label.
 */
package com.valsafen.android.internal.hesp

import kotlinx.serialization.Serializable

@Serializable
data class Caption(
    val channel: Int,
    val language: String,
    val label: String?
)
