/*
 * Immutable text details for content, where only id and title are required and the rest default to
 * null.
 */
package com.ralvonex.ballylivetv.feature.domain.model

data class ContentDetails(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val description: String? = null
)
