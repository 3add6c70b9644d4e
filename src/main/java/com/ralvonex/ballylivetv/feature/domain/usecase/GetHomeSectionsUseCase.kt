/*
 * Passes the home repository's list of home sections straight through.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase

import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.domain.repository.HomeRepository
import javax.inject.Inject

class GetHomeSectionsUseCase @Inject constructor(
    private val repository: HomeRepository
) {
    /**
     * Unlike the channel use cases, nothing wraps this call, so any exception reaches the caller.
     */
    suspend operator fun invoke(): List<HomeSection> =
        repository.getHomeSections()
}
