// Stand-in for the host platform's macro manager: expands $Name$ macros of the project in a text.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.DataContext

class MacroManager {
  private val macros = listOf(ProjectFileDirMacro(), ProjectNameMacro(), ProjectPathMacro())

  /**
   * Ignores firstQueueExpand and knows only three macros, unlike the platform's manager, which
   * expands every registered macro.
   */
  @Throws(Macro.ExecutionCancelledException::class)
  fun expandMacrosInString(text: String, firstQueueExpand: Boolean, dataContext: DataContext): String =
    macros.fold(text) { result, macro -> result.replace("$" + macro.name + "$", macro.expand(dataContext) ?: "") }

  companion object {
    private val instance = MacroManager()

    @JvmStatic
    fun getInstance(): MacroManager = instance
  }
}
