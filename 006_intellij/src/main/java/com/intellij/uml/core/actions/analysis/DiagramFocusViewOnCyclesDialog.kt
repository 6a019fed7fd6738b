/*
 * Shows a dialog for choosing how cycles in a diagram are searched: by directed or undirected
 * edges, and whether to keep all cycles or only those touching the selected control points. Each
 * radio group reads its starting value from, and writes the user's choice back into, the shared
 * PathFindingParams held by the base dialog as myModel.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.panel
import com.intellij.uml.utils.DiagramBundle
import javax.swing.JComponent

class DiagramFocusViewOnCyclesDialog(
  model: DiagramAlgorithmsService.PathFindingParams,
  private val myControlPoints: List<DiagramNode<*>>,
  project: Project,
) : DiagramFocusViewDialogBase(model, project) {

  /**
   * init() runs in the constructor body, after primary-constructor properties such as
   * myControlPoints are set, so anything it builds can already read them.
   */
  init {
    init()
    title = DiagramBundle.message("dialog.diagram.focus.view.on.cycles.title")
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // The binding preselects the button matching the current pathDirection and writes the chosen
      // enum value back to myModel.
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.on")) {
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.cycles"), DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET) }
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.undirected.cycles"), DiagramAlgorithmsService.PathDirection.UNDIRECTED) }
      }.bind(
        { myModel.pathDirection }, { myModel.pathDirection = it }
      )

      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.cycles.filter")) {
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.cycles.filter.all"), DiagramAlgorithmsService.PathFilter.All.getInstance())
        }
        // Both control-point filters wrap the same myControlPoints list; when no nodes are
        // selected these buttons are shown but disabled, which leaves All as the only usable
        // choice.
        row {
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.cycles.filter.containing.all.selected.nodes"),
            DiagramAlgorithmsService.PathFilter.ContainingAllControlPoints(myControlPoints)
          ).enabled(!myControlPoints.isEmpty())
        }
        row {
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.cycles.filter.containing.any.selected.node"),
            DiagramAlgorithmsService.PathFilter.ContainingAnyControlPoints(myControlPoints)
          ).enabled(!myControlPoints.isEmpty())
        }
      }.bind(
        { myModel.pathFilter }, { myModel.pathFilter = it }
      )
    }
  }
}
