// Stand-in for the host platform's colour schemes: the default (light) scheme and a dark one; the global one is chosen.
package com.intellij.openapi.editor.colors

import java.awt.Color

class EditorColorsManager private constructor() {
  private class Scheme(private val name: String, private val background: Color, private val foreground: Color) : EditorColorsScheme {
    override fun getName(): String = name
    override fun getDefaultBackground(): Color = background
    override fun getDefaultForeground(): Color = foreground
  }

  private val schemes = listOf(Scheme(EditorColorsScheme.getDefaultSchemeName(), Color.WHITE, Color.BLACK), Scheme("Darcula", Color(43, 43, 43), Color(169, 183, 198)))
  /**
   * Setting it here tells no listeners, unlike the platform.
   */
  var globalScheme: EditorColorsScheme = schemes[0]

  fun getScheme(name: String): EditorColorsScheme? = schemes.firstOrNull { it.name == name }

  companion object {
    private val instance = EditorColorsManager()
    @JvmStatic fun getInstance(): EditorColorsManager = instance
  }
}
