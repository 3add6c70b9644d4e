/*
 * Loads the home sections through the injected use case and publishes them as a read-only UiState
 * flow, with a second flow holding the last focused item. A load starts when the view model is
 * created, and onRetry starts another. Each load first marks loading and clears the error, then
 * replaces the whole state with either the sections or an empty list and a message. Focus updates
 * never touch the load state.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.domain.usecase.GetHomeSectionsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getHomeSectionsUseCase: GetHomeSectionsUseCase
) : ViewModel() {

    /**
     * Before any focus is reported, both ids are null and both indexes are 0.
     */
    data class FocusState(
        val sectionId: String? = null,
        val itemId: String? = null,
        val rowIndex: Int = 0,
        val itemIndex: Int = 0
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _focusState = MutableStateFlow(FocusState())
    val focusState: StateFlow<FocusState> = _focusState.asStateFlow()

    /**
     * isLoading defaults to true, so collectors see a loading state before the first load
     * coroutine runs.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val sections: List<HomeSection> = emptyList(),
        val error: String? = null
    )

    init {
        loadHome()
    }

    fun onRetry() {
        loadHome()
    }

    fun updateFocusedItem(sectionId: String, itemId: String, rowIndex: Int, itemIndex: Int) {
        // Each call replaces the whole FocusState, so no earlier field survives.
        _focusState.value = FocusState(sectionId, itemId, rowIndex, itemIndex)
    }

    private fun loadHome() {
        viewModelScope.launch {
            // copy keeps the current sections while reloading, so a retry after success still
            // shows the old list until the result arrives.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // A failure whose message is null is stored as "Unknown error".
            runCatching {
                getHomeSectionsUseCase()
            }.onSuccess { sections ->
                _uiState.value = UiState(
                    isLoading = false,
                    sections = sections,
                    error = null
                )
            }.onFailure { throwable ->
                _uiState.value = UiState(
                    isLoading = false,
                    sections = emptyList(),
                    error = throwable.message ?: "Unknown error"
                )
            }
        }
    }
}
