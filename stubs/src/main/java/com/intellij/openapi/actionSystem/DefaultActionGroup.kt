// Stand-in for the host platform's action group of a fixed list of actions.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup(actions: List<AnAction> = emptyList()) : ActionGroup() {
  private val actions = ArrayList(actions)

  constructor(vararg actions: AnAction) : this(actions.toList())

  /** The children as the action manager [actionManager] shows them. */
  fun getChildren(actionManager: ActionManager?): Array<AnAction> = actions.toTypedArray()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()

  fun add(action: AnAction) {
    actions.add(action)
  }

  fun addAll(vararg actions: AnAction) {
    this.actions.addAll(actions)
  }

  fun removeAll() = actions.clear()
}
