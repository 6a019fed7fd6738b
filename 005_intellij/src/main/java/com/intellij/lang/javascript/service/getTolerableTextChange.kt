package com.intellij.lang.javascript.service

import com.intellij.openapi.util.TextRange

/**
 * The change from [textAtServer] to [textAtClient] when the server may go on with its text: an edit within one
 * identifier (letters, digits, '_' or '$' only, on both sides), given as the changed range of the client's text.
 * Null when the texts are equal in length and content, or when the change is any other edit.
 */
fun getTolerableTextChange(textAtServer: CharSequence, textAtClient: CharSequence): TextRange? {
  var start = 0
  val minLength = minOf(textAtServer.length, textAtClient.length)
  while (start < minLength && textAtServer[start] == textAtClient[start]) start++
  if (start == textAtServer.length && start == textAtClient.length) return null
  var serverEnd = textAtServer.length
  var clientEnd = textAtClient.length
  while (serverEnd > start && clientEnd > start && textAtServer[serverEnd - 1] == textAtClient[clientEnd - 1]) {
    serverEnd--
    clientEnd--
  }
  fun isIdentifierPart(c: Char) = c.isLetterOrDigit() || c == '_' || c == '$'
  if (!textAtServer.subSequence(start, serverEnd).all(::isIdentifierPart) || !textAtClient.subSequence(start, clientEnd).all(::isIdentifierPart)) return null
  return TextRange(start, clientEnd)
}
