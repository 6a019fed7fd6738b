// Stand-in for the host platform's colour key: a named colour of a scheme, with its default.
package com.intellij.openapi.editor.colors

import java.awt.Color

class ColorKey private constructor(val externalName: String, val defaultColor: Color?) {
  companion object {
    @JvmStatic fun createColorKey(externalName: String, defaultColor: Color?): ColorKey = ColorKey(externalName, defaultColor)
  }
}
