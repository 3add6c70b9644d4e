/*
 * Declares one suspending call that returns the sections of the Milb zone.
 */
package com.ralvonex.ballylivetv.feature.domain.repository

import com.ralvonex.ballylivetv.feature.domain.model.HomeSection

interface MilbRepository {
    suspend fun getMilbZoneSections(): List<HomeSection>
}
