/*
 * Resolves the program named by the navigation argument into player state and loads a list of
 * playable channels. The constructor reads the content item from the shared store and falls back
 * to an API lookup, publishing the result through a state flow. loadChannels is called separately
 * and fills a Compose-observed list that the screen reads directly.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvonex.ballylivetv.feature.data.mapper.ChannelMappers
import com.ralvonex.ballylivetv.feature.data.mapper.ProgramMappers
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class PlayerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val store: ContentItemStore,
    private val api: ApiService,
) : ViewModel() {

    /**
     * Construction throws IllegalStateException if the saved state has no programId.
     */
    private val programId: String = checkNotNull(savedStateHandle["programId"])

    private val _state = MutableStateFlow<PlayerUiState>(PlayerUiState.Loading)
    val state: StateFlow<PlayerUiState> = _state


    /**
     * A snapshot list, so Compose recomposes when it changes; channels exposes the same list
     * read-only.
     */
    private val _channels = mutableStateListOf<ContentItem>()
    val channels: List<ContentItem> = _channels

    init {

        // A miss in the store (the player opened from Details) is fetched from the API; the state
        // stays Error until it arrives, and when the program isn't there.
        val item = store.get(programId)
        if (item == null) {
            _state.value = PlayerUiState.Error("ContentItem not found. Open Player from a list first.")
            viewModelScope.launch {
                // first throws when no returned program has a matching id, and runCatching turns
                // that, or any network failure, into no state change.
                runCatching { api.getPrograms(id = programId).items.first { it.id == programId } }
                    .onSuccess { _state.value = PlayerUiState.Ready(ProgramMappers.toContentItem(it)) }
            }
        } else {
            _state.value = PlayerUiState.Ready(item)
        }
    }


    fun loadChannels() {
        viewModelScope.launch {
            try {
                val dtos = api.getChannels()
                // Channels without playback data are skipped.
                val channelItems = dtos.mapNotNull { dto ->
                    if (dto.playback == null) null else ChannelMappers.toContentItem(dto)
                }
                // The list is replaced only after both the fetch and the mapping succeed.
                _channels.clear()
                _channels.addAll(channelItems)
            } catch (e: Exception) {
                // A failed load leaves the current channel list unchanged.
            }
        }
    }
}
