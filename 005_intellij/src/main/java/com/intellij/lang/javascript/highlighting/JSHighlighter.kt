// Stand-in for the JavaScript plugin's syntax highlighter: the colour keys of JavaScript, mapped for its dialect
// (the stand-in has no dialect-specific keys, so each maps to itself).
package com.intellij.lang.javascript.highlighting

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter

/**
 * Descriptors call getMappedKey with their stored key to get the key to paint. The
 * DialectOptionHolder given at construction stays readable through dialectOptionsHolder.
 */
open class JSHighlighter(val dialectOptionsHolder: DialectOptionHolder) : SyntaxHighlighter {
  /**
   * Because the key comes back unchanged for every dialect, JavaScriptHighlightDescriptor.CLASS
   * resolves to JS_CLASS.
   */
  fun getMappedKey(key: TextAttributesKey): TextAttributesKey = key

  companion object {
    /**
     * Passing null means the key gets no fallback key to take its attributes from.
     */
    private fun key(name: String) = TextAttributesKey.createTextAttributesKey(name, null)

    @JvmField val JS_LOCAL_VARIABLE = key("JS.LOCAL_VARIABLE")
    @JvmField val JS_LOCAL_FUNCTION = key("JS.LOCAL_FUNCTION")
    @JvmField val JS_GLOBAL_VARIABLE = key("JS.GLOBAL_VARIABLE")
    @JvmField val JS_GLOBAL_FUNCTION = key("JS.GLOBAL_FUNCTION")
    @JvmField val JS_EXPORTED_VARIABLE = key("JS.EXPORTED_VARIABLE")
    @JvmField val JS_EXPORTED_FUNCTION = key("JS.EXPORTED_FUNCTION")
    @JvmField val JS_EXPORTED_CLASS = key("JS.EXPORTED_CLASS")
    @JvmField val JS_STATIC_MEMBER_VARIABLE = key("JS.STATIC_MEMBER_VARIABLE")
    @JvmField val JS_STATIC_MEMBER_FUNCTION = key("JS.STATIC_MEMBER_FUNCTION")
    @JvmField val JS_PARAMETER = key("JS.PARAMETER")
    @JvmField val JS_MODULE_NAME = key("JS.MODULE_NAME")
    @JvmField val JS_CLASS = key("JS.CLASS")
    @JvmField val JS_INTERFACE = key("JS.INTERFACE")
    @JvmField val JS_INSTANCE_MEMBER_VARIABLE = key("JS.INSTANCE_MEMBER_VARIABLE")
    @JvmField val JS_INSTANCE_MEMBER_FUNCTION = key("JS.INSTANCE_MEMBER_FUNCTION")
    @JvmField val JS_TYPE_ALIAS = key("JS.TYPE_ALIAS")
    @JvmField val JS_KEYWORD = key("JS.KEYWORD")
    @JvmField val JS_DOC_TAG = key("JS.DOC_TAG")
  }
}
