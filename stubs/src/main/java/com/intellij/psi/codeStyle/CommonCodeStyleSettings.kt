// Stand-in for the host platform's common code style settings: their indent options and the spaces around the
// parentheses of statements and calls.
package com.intellij.psi.codeStyle

class CommonCodeStyleSettings {
  @JvmField var SPACE_BEFORE_METHOD_PARENTHESES = false
  @JvmField var SPACE_WITHIN_METHOD_PARENTHESES = false
  @JvmField var SPACE_BEFORE_WHILE_PARENTHESES = true
  @JvmField var SPACE_WITHIN_WHILE_PARENTHESES = false
  @JvmField var SPACE_BEFORE_FOR_PARENTHESES = true
  @JvmField var SPACE_WITHIN_FOR_PARENTHESES = false
  @JvmField var SPACE_BEFORE_IF_PARENTHESES = true
  @JvmField var SPACE_WITHIN_IF_PARENTHESES = false
  @JvmField var SPACE_BEFORE_SWITCH_PARENTHESES = true
  @JvmField var SPACE_WITHIN_SWITCH_PARENTHESES = false
  @JvmField var SPACE_BEFORE_CATCH_PARENTHESES = true
  @JvmField var SPACE_WITHIN_CATCH_PARENTHESES = false

  class IndentOptions {
    @JvmField var INDENT_SIZE: Int = 4
    @JvmField var TAB_SIZE: Int = 4
    @JvmField var USE_TAB_CHARACTER: Boolean = false
  }
}
