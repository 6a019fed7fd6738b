// Stand-in for the host platform's three-valued answer.
package com.intellij.util

enum class ThreeState {
  YES, NO, UNSURE;

  companion object {
    @JvmStatic
    fun fromBoolean(value: Boolean): ThreeState = if (value) YES else NO
  }
}
