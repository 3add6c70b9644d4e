/*
 * Stand-in for the player SDK, which can't be had here: a source to play, one or more URLs.
 */
package com.valsafen.android.api.source

class TypedSource(val src: String)

class SourceDescription(val sources: List<TypedSource>)
