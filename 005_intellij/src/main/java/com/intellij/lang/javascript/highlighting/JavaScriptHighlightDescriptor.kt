/*
 * Pairs each JavaScript colour key of JSHighlighter with a debug name. getAttributesKey hands the
 * stored key to the given highlighter's getMappedKey, so the highlighter decides which key is
 * painted. With the JSHighlighter shown here, that is the stored key itself.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

/** The colours of JavaScript names, by what they declare. */
enum class JavaScriptHighlightDescriptor(private val key: TextAttributesKey, override val debugName: String) : JSHighlightDescriptor {
  /**
   * Debug names differ from entry names for members: INSTANCE_MEMBER_VARIABLE reads "instance
   * field" and STATIC_MEMBER_FUNCTION reads "static method".
   */
  LOCAL_VARIABLE(JSHighlighter.JS_LOCAL_VARIABLE, "local variable"),
  LOCAL_FUNCTION(JSHighlighter.JS_LOCAL_FUNCTION, "local function"),
  GLOBAL_VARIABLE(JSHighlighter.JS_GLOBAL_VARIABLE, "global variable"),
  GLOBAL_FUNCTION(JSHighlighter.JS_GLOBAL_FUNCTION, "global function"),
  EXPORTED_VARIABLE(JSHighlighter.JS_EXPORTED_VARIABLE, "exported variable"),
  EXPORTED_FUNCTION(JSHighlighter.JS_EXPORTED_FUNCTION, "exported function"),
  EXPORTED_CLASS(JSHighlighter.JS_EXPORTED_CLASS, "exported class"),
  INSTANCE_MEMBER_VARIABLE(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE, "instance field"),
  INSTANCE_MEMBER_FUNCTION(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION, "instance method"),
  STATIC_MEMBER_VARIABLE(JSHighlighter.JS_STATIC_MEMBER_VARIABLE, "static field"),
  STATIC_MEMBER_FUNCTION(JSHighlighter.JS_STATIC_MEMBER_FUNCTION, "static method"),
  PARAMETER(JSHighlighter.JS_PARAMETER, "parameter"),
  CLASS(JSHighlighter.JS_CLASS, "class"),
  INTERFACE(JSHighlighter.JS_INTERFACE, "interface"),
  TYPE_ALIAS(JSHighlighter.JS_TYPE_ALIAS, "type alias"),
  KEYWORD(JSHighlighter.JS_KEYWORD, "keyword");

  /**
   * The highlighter is passed in on each call rather than stored, so one entry can serve the
   * highlighter of any dialect.
   */
  override fun getAttributesKey(highlighter: JSHighlighter): TextAttributesKey = highlighter.getMappedKey(key)
}
