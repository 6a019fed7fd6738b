// Stand-in for the host platform's editor font styles.
package com.intellij.openapi.editor.colors

enum class EditorFontType(val style: Int) {
  PLAIN(java.awt.Font.PLAIN), BOLD(java.awt.Font.BOLD), ITALIC(java.awt.Font.ITALIC), CONSOLE_PLAIN(java.awt.Font.PLAIN), CONSOLE_BOLD(java.awt.Font.BOLD)
}
