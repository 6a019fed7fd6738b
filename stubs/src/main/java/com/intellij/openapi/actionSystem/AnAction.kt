// Stand-in for the host platform's action: updated and performed with an event.
package com.intellij.openapi.actionSystem

abstract class AnAction @JvmOverloads constructor(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)
  val templateText: String? get() = templatePresentation.text

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
