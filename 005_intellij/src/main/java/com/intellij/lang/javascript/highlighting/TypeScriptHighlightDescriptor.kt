/*
 * Has the same shape as JavaScriptHighlightDescriptor, but each entry holds a TS. key from
 * TypeScriptHighlighter. It still resolves that key through the JSHighlighter passed in.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

/** The colours of names only TypeScript declares. */
enum class TypeScriptHighlightDescriptor(private val key: TextAttributesKey, override val debugName: String) : JSHighlightDescriptor {
  ENUM(TypeScriptHighlighter.TS_ENUM, "enum"),
  ENUM_MEMBER(TypeScriptHighlighter.TS_ENUM_MEMBER, "enum member"),
  MODULE_NAME(TypeScriptHighlighter.TS_MODULE_NAME, "module name"),
  TYPE_PARAMETER(TypeScriptHighlighter.TS_TYPE_PARAMETER, "type parameter");

  override fun getAttributesKey(highlighter: JSHighlighter): TextAttributesKey = highlighter.getMappedKey(key)
}
