/*
 * Holds the state of a MiLB zone screen. It fetches home sections through the use case, builds two
 * trays from them and publishes the result as a StateFlow. Filter actions only edit the filters
 * kept in state. The trays are rebuilt only when Apply or onRetry calls load, which reads the
 * filters at that moment.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.domain.usecase.GetMilbZoneUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * MiLB Zone VM.
 */

@HiltViewModel
class MilbZoneViewModel @Inject constructor(
    private val getMilbZoneUseCase: GetMilbZoneUseCase
) : ViewModel() {

    /**
     * isLoading starts true because init starts a load at once; error stays null unless the last
     * load threw, and then both trays are emptied.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val error: String? = null,

        val filters: MilbZoneFiltersState = MilbZoneFiltersState(),

        val watchNow: List<MilbZoneItemUi> = emptyList(),
        val upcoming: List<MilbZoneItemUi> = emptyList()
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun onRetry() = load()

    /**
     * Toggle, cycle and clear change only the filters, so the trays keep the last loaded result
     * until Apply reloads.
     */
    fun onFilterAction(action: MilbZoneFilterAction) {
        when (action) {
            MilbZoneFilterAction.ToggleOnlyLive -> {
                _uiState.update { it.copy(filters = it.filters.copy(onlyLive = !it.filters.onlyLive)) }
            }
            MilbZoneFilterAction.CycleSort -> {
                _uiState.update { it.copy(filters = it.filters.copy(sort = it.filters.sort.next())) }
            }
            MilbZoneFilterAction.ClearAll -> {
                _uiState.update { it.copy(filters = MilbZoneFiltersState()) }
            }
            MilbZoneFilterAction.Apply -> load()
        }
    }

    private fun load() {
        viewModelScope.launch {
            // The filters are captured before the fetch, so a change made while a load is running
            // takes effect only on the next load.
            val filters = _uiState.value.filters

            _uiState.update { it.copy(isLoading = true, error = null) }

            try {
                val result = getMilbZoneUseCase().toUiResult(filters)
                _uiState.update {
                    it.copy(isLoading = false, watchNow = result.watchNow, upcoming = result.upcoming)
                }
            } catch (t: Throwable) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = t.message ?: "Unknown error",
                        watchNow = emptyList(),
                        upcoming = emptyList()
                    )
                }
            }
        }
    }

    /**
     * Only Live keeps the live items of both trays; Sort orders them (Default keeps the API's order).
     */
    private fun List<HomeSection>.toUiResult(filters: MilbZoneFiltersState): MilbZoneUiResult {
        // If no section has this id, the tray is empty; with onlyLive set, items [live A, not live
        // B] become [A].
        fun tray(sectionId: String): List<MilbZoneItemUi> {
            val items = firstOrNull { it.id == sectionId }?.items.orEmpty()
                .filter { !filters.onlyLive || it.isLive }
            val sorted = when (filters.sort) {
                MilbZoneSort.Default -> items
                // sortedBy is stable, so items with equal keys keep their order from the API.
                MilbZoneSort.StartTime -> items.sortedBy { it.subtitle }
                MilbZoneSort.League -> items.sortedBy { it.leagueTag }
            }
            return sorted.map { MilbZoneItemUi(id = it.id, title = it.title, subtitle = it.subtitle, badge = it.leagueTag) }
        }
        // Sections with any other id are ignored.
        return MilbZoneUiResult(watchNow = tray("milb_zone_watch_now"), upcoming = tray("milb_zone_upcoming"))
    }
}
