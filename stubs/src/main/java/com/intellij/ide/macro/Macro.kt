// Stand-in for the host platform's macro: a $Name$ in a setting, expanded from the context of an action.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.DataContext

abstract class Macro {
  abstract val name: String

  @Throws(ExecutionCancelledException::class)
  abstract fun expand(dataContext: DataContext): String?

  class ExecutionCancelledException : Exception()
}
