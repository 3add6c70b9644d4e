/*
 * Declares one suspending call that returns the list of home sections.
 */
package com.ralvonex.ballylivetv.feature.domain.repository

import com.ralvonex.ballylivetv.feature.domain.model.HomeSection

interface HomeRepository {
    suspend fun getHomeSections(): List<HomeSection>
}
