/*
 * Pairs an index number with an optional offset, copied straight from EmsgInitData.
 */
package com.valsafen.android.internal.hesp

data class HspcIndex(val number: Long, val offset: Long?) {

  companion object {
    fun from(emsgInitData: EmsgInitData): HspcIndex {
      return HspcIndex(emsgInitData.index, emsgInitData.offset)
    }
  }
}
