/*
 * Models the three player screen states: loading, ready with a content item, or failed with a
 * message.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

sealed class PlayerUiState {
    data object Loading : PlayerUiState()
    data class Ready(val item: ContentItem) : PlayerUiState()
    data class Error(val message: String) : PlayerUiState()
}
