// Stand-in for the Java plugin's parser messages, by key (texts plainly worded from their keys).
package com.intellij.core

import java.text.MessageFormat

object JavaPsiBundle {
  private val texts = mapOf(
    "unexpected.token" to "Unexpected token",
    "expected.rbrace" to "'}' expected",
    "expected.rbracket" to "']' expected",
    "expected.rparen" to "')' expected",
    "expected.semicolon" to "';' expected",
    "expected.lbrace" to "'{' expected",
    "expected.lbrace.or.semicolon" to "'{' or ';' expected",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)

  @JvmStatic
  fun getMessage(key: String, vararg params: Any): String = message(key, *params)
}
