/*
 * Stand-in for the player SDK, which can't be had here (a renderer is not rebuilt): the player
 * configuration, which carries the licence string as given. Nothing checks it.
 */
package com.valsafen.android.api

class ValsaFenConfig(val license: String?)
