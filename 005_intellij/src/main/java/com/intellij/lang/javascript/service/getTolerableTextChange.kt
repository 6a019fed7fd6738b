package com.intellij.lang.javascript.service

import com.intellij.openapi.util.TextRange

/** An edit of the client's text that the server hasn't got: [textRange] of the client's text replaced [removedLength] chars. */
class TolerableTextChange(val textRange: TextRange, private val removedLength: Int) {
  fun isEmpty(): Boolean = textRange.isEmpty && removedLength == 0

  /** Only characters were added. */
  fun isInsert(): Boolean = !textRange.isEmpty && removedLength == 0
}

/**
 * The change from [textAtServer] to [textAtClient] when the server may go on with its text: none, or an edit within
 * one identifier (letters, digits, '_' or '$' only, on both sides). Null when the change is any other edit.
 */
fun getTolerableTextChange(textAtServer: CharSequence, textAtClient: CharSequence): TolerableTextChange? {
  var start = 0
  val minLength = minOf(textAtServer.length, textAtClient.length)
  while (start < minLength && textAtServer[start] == textAtClient[start]) start++
  if (start == textAtServer.length && start == textAtClient.length) return TolerableTextChange(TextRange(start, start), 0)
  var serverEnd = textAtServer.length
  var clientEnd = textAtClient.length
  // The suffix scan stops at start, so prefix and suffix never overlap: "aa" to "aaa" gives start
  // 2, range (2,3), 0 removed, an insert.
  while (serverEnd > start && clientEnd > start && textAtServer[serverEnd - 1] == textAtClient[clientEnd - 1]) {
    serverEnd--
    clientEnd--
  }
  fun isIdentifierPart(c: Char) = c.isLetterOrDigit() || c == '_' || c == '$'
  // A side may be empty, so pure inserts and deletions of identifier characters pass; any other
  // character on either side, such as '.' or a space, gives null.
  if (!textAtServer.subSequence(start, serverEnd).all(::isIdentifierPart) || !textAtClient.subSequence(start, clientEnd).all(::isIdentifierPart)) return null
  // Example: "fooBar()" to "fooBaz()" gives start 5, the suffix "()" matches, range (5,6), 1 char
  // removed.
  return TolerableTextChange(TextRange(start, clientEnd), serverEnd - start)
}
