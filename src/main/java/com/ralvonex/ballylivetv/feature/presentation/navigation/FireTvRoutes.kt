/*
 * Builds navigation route strings, inserting the id as given with no encoding.
 */
package com.ralvonex.ballylivetv.feature.presentation.navigation

/** Routes with their argument filled in, matching "player/{programId}" and "details/{programId}". */
object FireTvRoutes {
    fun player(programId: String) = "player/$programId"

    fun details(programId: String) = "details/$programId"
}
