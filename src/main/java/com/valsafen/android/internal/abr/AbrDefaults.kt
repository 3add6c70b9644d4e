/*
 * Holds a private default target buffer of 20.
 */
package com.valsafen.android.internal.abr

internal object AbrDefaults {
    private const val defaultTargetBuffer: Int = 20
}
