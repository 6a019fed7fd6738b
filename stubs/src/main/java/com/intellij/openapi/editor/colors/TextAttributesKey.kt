// Stand-in for the host platform's text attributes key: a named style of a colour scheme, with its default.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes

import java.util.concurrent.ConcurrentHashMap

class TextAttributesKey private constructor(val externalName: String, val defaultAttributes: TextAttributes?) {
  override fun toString(): String = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    /** The key of [externalName], made with [defaultAttributes] the first time it is asked for. */
    @JvmStatic fun createTextAttributesKey(externalName: String, defaultAttributes: TextAttributes?): TextAttributesKey =
      keys.computeIfAbsent(externalName) { TextAttributesKey(it, defaultAttributes) }
  }
}
