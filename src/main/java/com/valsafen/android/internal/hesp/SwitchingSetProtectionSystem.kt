package com.valsafen.android.internal.hesp

import kotlinx.serialization.Serializable

/**
 * Object for representing content protection scheme information
 */
@Serializable
internal data class SwitchingSetProtectionSystem(
    val pssh: String? = null,
    val schemeId: String,
)
