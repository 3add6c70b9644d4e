/*
 * Holds the details screen's state. On creation it reads the program id from the navigation
 * arguments, stores it in the state, and starts one repository fetch. When the fetch ends, the
 * loading flag is cleared and either content or an error message is set.
 */
package com.ralvonex.ballylivetv.feature.presentation.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvonex.ballylivetv.feature.domain.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ContentRepository,
) : ViewModel() {

    /**
     * The private mutable backing flow; callers only see the read-only uiState, so every change
     * goes through update calls here.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState
    /**
     * The route's "programId" argument; a missing one becomes an empty id rather than a crash, and
     * load() still runs with it.
     */
    private val contentId: String = savedStateHandle["programId"] ?: ""

    /**
     * The id is copied into state before load() starts, so the screen has it even while loading.
     */
    init {
        _uiState.update { it.copy(contentId = contentId) }
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // Clearing error here means an earlier failure message does not stay next to the
            // loading indicator.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // runCatching sends any exception from getDetails to onFailure instead of letting it
            // escape the coroutine.
            runCatching { repository.getDetails(contentId) }
                .onSuccess { details ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            content = DetailsContent(
                                id = details.id,
                                title = details.title,
                                subtitle = details.subtitle,
                                description = details.description,
                            ),
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = throwable.message ?: "Failed to load details.",
                        )
                    }
                }
        }
    }

    /**
     * isLoading defaults to true, so the first emitted state already shows loading.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val contentId: String = "",
        val content: DetailsContent? = null,
        val error: String? = null,
    )

    data class DetailsContent(
        val id: String,
        val title: String,
        val subtitle: String? = null,
        val description: String? = null,
    )
}
