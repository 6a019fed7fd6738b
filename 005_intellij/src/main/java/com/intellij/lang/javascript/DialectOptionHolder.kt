package com.intellij.lang.javascript

/** The JavaScript dialect of a file: plain JavaScript or TypeScript, with JSX or not. */
data class DialectOptionHolder(val isJavaScript: Boolean, val isTypeScript: Boolean, val isJSX: Boolean) {
  /**
   * As a data class, any holder with the same three flags equals these constants.
   */
  companion object {
    /** ActionScript: neither JavaScript nor TypeScript. */
    @JvmField val ECMA_4 = DialectOptionHolder(isJavaScript = false, isTypeScript = false, isJSX = false)
    @JvmField val JS_WITHOUT_JSX = DialectOptionHolder(isJavaScript = true, isTypeScript = false, isJSX = false)
    @JvmField val JS_WITH_JSX = DialectOptionHolder(isJavaScript = true, isTypeScript = false, isJSX = true)
  }
}
