// Stand-in for the host platform's action event: the data context, presentation and place of one invocation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.awt.event.InputEvent

class AnActionEvent(
  val inputEvent: InputEvent?,
  val dataContext: DataContext,
  val place: String,
  val presentation: Presentation,
) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  /** Whether the event comes from a context menu (a popup place). */
  val isFromContextMenu: Boolean get() = place.endsWith("Popup")

  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)

  @JvmName("presentationOf")
  fun getPresentation(): Presentation = presentation

  companion object {
    @JvmStatic
    fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext): AnActionEvent =
      AnActionEvent(null, dataContext, place, presentation ?: Presentation())

    /** The event the host makes to update and perform [action] in [dataContext]. */
    @JvmStatic
    fun createFromAnAction(action: AnAction, inputEvent: InputEvent?, place: String, dataContext: DataContext): AnActionEvent =
      AnActionEvent(inputEvent, dataContext, place, action.templatePresentation.clone())
  }
}
