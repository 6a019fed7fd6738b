/*
 * Creates each dialect once, as an anonymous JSLanguageDialect subclass named by its ID string,
 * and exposes it as a static field.
 */
package com.intellij.lang.javascript

/** The JavaScript dialects the plugin knows. */
object JavaScriptSupportLoader {
  @JvmField
  val ECMA_SCRIPT_6: JSLanguageDialect = object : JSLanguageDialect("ECMAScript 6") {}
  @JvmField
  val TYPESCRIPT: JSLanguageDialect = object : JSLanguageDialect("TypeScript") {}
  @JvmField
  val TYPESCRIPT_JSX: JSLanguageDialect = object : JSLanguageDialect("TypeScript JSX") {}
  @JvmField
  val FLOW_JS: JSLanguageDialect = object : JSLanguageDialect("Flow JS") {}
}
