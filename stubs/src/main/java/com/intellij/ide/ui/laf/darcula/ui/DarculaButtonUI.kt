// Stand-in for the host platform's button look: the client property that marks the default button.
package com.intellij.ide.ui.laf.darcula.ui

object DarculaButtonUI {
  const val DEFAULT_STYLE_KEY: String = "JButton.defaultStyle"
}
