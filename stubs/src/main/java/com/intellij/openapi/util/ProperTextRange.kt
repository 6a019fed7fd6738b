// Stand-in for the host platform's text range whose start is never after its end.
package com.intellij.openapi.util

class ProperTextRange(startOffset: Int, endOffset: Int) : TextRange(startOffset, endOffset) {
  init {
    require(startOffset in 0..endOffset) { "Invalid range: $startOffset..$endOffset" }
  }
}
