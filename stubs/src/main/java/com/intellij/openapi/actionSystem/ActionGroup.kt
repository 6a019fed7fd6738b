// Stand-in for the host platform's action group: an action that holds other actions.
package com.intellij.openapi.actionSystem

abstract class ActionGroup @JvmOverloads constructor(text: String? = null) : AnAction(text) {
  /** A group shown as a popup of its children when [popup]. */
  var isPopup: Boolean = false

  constructor(text: String?, popup: Boolean) : this(text) {
    isPopup = popup
  }

  abstract fun getChildren(e: AnActionEvent?): Array<out AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}
