// Stand-in for the host platform's kind of console text, with the attributes it is printed in.
package com.intellij.execution.ui

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class ConsoleViewContentType(val name: String, val attributes: TextAttributes?) {
  override fun toString(): String = name

  companion object {
    @JvmField val NORMAL_OUTPUT = ConsoleViewContentType("NORMAL_OUTPUT", TextAttributes(null, null))
    @JvmField val LOG_DEBUG_OUTPUT = ConsoleViewContentType("LOG_DEBUG_OUTPUT", TextAttributes(Color.GRAY, null))
  }
}
