package com.valsafen.android.internal.hesp

import kotlinx.serialization.Serializable

/**
 * Object for representing content protection information about a switching set
 */
@Serializable
internal data class SwitchingSetProtection (
    val type: String = "cbcs",
    val systems: List<SwitchingSetProtectionSystem>,
)
