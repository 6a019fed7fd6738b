// Stand-in for the host platform's colour key: a named colour of the colour schemes, with its default.
package com.intellij.openapi.editor.colors

import java.awt.Color

class ColorKey private constructor(val externalName: String, val defaultColor: Color?) {
  override fun toString(): String = externalName

  companion object {
    /**
     * This stub makes a new key on each call; the platform keeps one key per name.
     */
    @JvmStatic fun createColorKey(externalName: String, defaultColor: Color? = null): ColorKey = ColorKey(externalName, defaultColor)
  }
}
