// Stand-in for the host platform's action with an on/off state: performing it flips the state.
package com.intellij.openapi.actionSystem

abstract class ToggleAction @JvmOverloads constructor(text: String? = null) : AnAction(text) {
  /**
   * The description is ignored here; the platform's constructor sets it.
   */
  constructor(text: String?, description: String?, icon: javax.swing.Icon?) : this(text) {
    templatePresentation.icon = icon
  }

  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
