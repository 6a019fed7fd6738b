// Stand-in for the host platform's colour schemes: the default (light) scheme and a dark one; the global one is chosen.
package com.intellij.openapi.editor.colors

import java.awt.Color

class EditorColorsManager private constructor() {
  private class Scheme(private val name: String, private val background: Color) : EditorColorsScheme {
    override fun getName(): String = name
    override fun getDefaultBackground(): Color = background
  }

  private val schemes = listOf(Scheme(EditorColorsScheme.getDefaultSchemeName(), Color.WHITE), Scheme("Darcula", Color(43, 43, 43)))
  var globalScheme: EditorColorsScheme = schemes[0]

  fun getScheme(name: String): EditorColorsScheme? = schemes.firstOrNull { it.name == name }

  companion object {
    private val instance = EditorColorsManager()
    @JvmStatic fun getInstance(): EditorColorsManager = instance
  }
}
