// Stand-in for the host platform's action: updated and performed with an event.
package com.intellij.openapi.actionSystem

abstract class AnAction @JvmOverloads constructor(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)

  constructor(text: String?, description: String?, icon: javax.swing.Icon?) : this(text) {
    templatePresentation.description = description
    templatePresentation.icon = icon
  }

  constructor(text: () -> String, icon: javax.swing.Icon?) : this(text(), null, icon)

  val templateText: String? get() = templatePresentation.text

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  abstract fun actionPerformed(e: AnActionEvent)
}
