package com.intellij.lang.javascript.service

import java.io.File

/** Writes the messages one service exchanges to its own file, one line a message, prefixed by their direction. */
class MessageStreamLogger(val file: File) {
  /**
   * Synchronized so lines written from several threads don't interleave; each call reopens the
   * file and appends.
   */
  @Synchronized
  private fun log(prefix: String, text: CharSequence) {
    file.appendText("$prefix $text\n")
  }

  fun logInbound(text: CharSequence) = log("<-", text)
  fun logOutbound(text: CharSequence) = log("->", text)
  fun logError(text: CharSequence) = log("!!", text)
}
