/*
 * Pairs a bitrate with an integer weight, private to this file.
 */
package com.valsafen.android.internal.upstream

private data class Sample(val bitRate: Long, val weight: Int)
