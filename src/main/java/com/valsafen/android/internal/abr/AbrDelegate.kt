/*
 * Forwards every Abr getter and setter to a swappable current context, so callers keep one Abr
 * object while the backing instance changes.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

public class AbrDelegate(context: Abr) : Abr {

    public var currentContext: Abr = context
        set(newContext) {
            // Reassigning the same instance returns early, skipping the AbrCopier call.
            if (newContext === field) {
                return
            }
            AbrCopier.copyFrom(newContext, field)
            field = newContext
        }

    override fun getAbrStrategy(): AbrStrategyConfiguration = currentContext.abrStrategy

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        currentContext.abrStrategy = abrStrategyConfiguration
    }

    override fun getTargetBuffer(): Int = currentContext.targetBuffer

    override fun setTargetBuffer(value: Int) {
        currentContext.targetBuffer = value
    }
}
