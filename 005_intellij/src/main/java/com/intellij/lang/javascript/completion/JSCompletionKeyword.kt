package com.intellij.lang.javascript.completion

/** The keywords that completion offers with their own insert handling. */
enum class JSCompletionKeyword {
  /**
   * A keyword without a constant here gets no handling of its own.
   */
  FUNCTION, WHILE, FOR, IF, SWITCH, WITH, DO, TRY, FINALLY, CATCH, RETURN, CONSTRUCTOR, CLASS, REQUIRE, INTERFACE, ENUM
}
