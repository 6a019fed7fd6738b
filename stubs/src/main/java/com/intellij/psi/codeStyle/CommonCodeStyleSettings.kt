// Stand-in for the host platform's common code style settings: here their indent options.
package com.intellij.psi.codeStyle

class CommonCodeStyleSettings {
  class IndentOptions {
    @JvmField var INDENT_SIZE: Int = 4
    @JvmField var TAB_SIZE: Int = 4
    @JvmField var USE_TAB_CHARACTER: Boolean = false
  }
}
