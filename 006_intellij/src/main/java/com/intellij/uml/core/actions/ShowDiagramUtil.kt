package com.intellij.uml.core.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ReadAction
import com.intellij.ui.awt.RelativePoint

/** Finds what diagrams [action] can show for the event's context, and opens the one the user takes. */
fun invokeShowDiagramAction(action: ShowDiagramBase, e: AnActionEvent, point: RelativePoint) {
  val project = e.project ?: return
  // Seeds are read inside a read action; with no project or no seeds nothing is shown.
  val seeds = ReadAction.compute<List<ShowDiagramBase.DiagramSeed>, RuntimeException> { action.getSeeds(e.dataContext, project) }
  if (seeds.isEmpty()) return
  action.askUserAndOpenDiagram(seeds, e.dataContext, point)
}
