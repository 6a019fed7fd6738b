// Stand-in for the host platform's action group of a fixed list of actions.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup(actions: List<AnAction> = emptyList()) : ActionGroup() {
  private val actions = ArrayList(actions)

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}
