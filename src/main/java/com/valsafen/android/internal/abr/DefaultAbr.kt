/*
 * A plain in-memory Abr that stores a target buffer and a strategy, defaulting to 20 and a freshly
 * built strategy configuration.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

public class DefaultAbr @JvmOverloads internal constructor(
    private var targetBuffer: Int = 20,
    private var abrStrategy: AbrStrategyConfiguration = AbrStrategyConfiguration.Builder().build()
) : Abr {

    override fun getAbrStrategy(): AbrStrategyConfiguration = abrStrategy

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        abrStrategy = abrStrategyConfiguration
    }

    override fun getTargetBuffer(): Int = targetBuffer

    override fun setTargetBuffer(value: Int) {
        targetBuffer = value
    }
}
