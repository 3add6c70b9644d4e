package com.valsafen.android.internal

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.pip.PipConfiguration
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.THEOLiveConfig

/**
 * Implementation of the [ValsaFenConfig]. Contains all configurations of ValsaFen.
 * PlayerConfigImpl will be created with a [Map] of [IntegrationType]s and [integrationConfigurations],
 * there is no way to add integration configurations dynamically.
 */
internal data class PlayerConfigImpl(
    override val multiSession: Boolean,
    override var license: String?,
    override var licenseUrl: String?,
    override val pip: PipConfiguration?,
    override val network: NetworkConfiguration?,
    override val theoLive: THEOLiveConfig?,
    private val integrationConfigurations: Map<IntegrationType, Any>,
    override val autoIntegrations: Boolean,
    override val tunnelingEnabled: Boolean
) : ValsaFenConfig {

    /**
     * Gets the configuration for the integration identified by [integrationType].
     * @param integrationType the type of integration
     * @return the integration configuration or null if no integration configuration is set for the
     * provided [integrationType]
     */
    fun getIntegrationConfiguration(integrationType: IntegrationType): Any? {
        // Returns null for a type that was not supplied at construction; this class only reads the
        // map and never adds to it.
        return integrationConfigurations[integrationType]
    }

    /**
     * Returns a [String] representation of this [ValsaFenConfig].
     */
    override fun toString(): String {
        // Replaces the data-class toString, so every constructor property, including the private
        // integration map, must be added here by hand.
        return "ValsaFenConfigImpl(" +
                "multiSession=$multiSession, " +
                "license=$license, " +
                "licenseUrl=$licenseUrl, " +
                "pipConfiguration=$pip, " +
                "networkConfiguration=$network, " +
                "theoLiveConfiguration=$theoLive, " +
                "integrationConfigurations=$integrationConfigurations, " +
                "autoIntegrations=$autoIntegrations, " +
                "tunnelingEnabled=$tunnelingEnabled)"
    }
}
