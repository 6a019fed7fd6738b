// Stand-in for the host platform's action group: an action that holds other actions.
package com.intellij.openapi.actionSystem

abstract class ActionGroup @JvmOverloads constructor(text: String? = null) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}
