/*
 * Shows a dialog for focusing a diagram on the paths around one source node: the direction to
 * follow, and whether to keep all paths or only the k shortest. Unlike the cycles dialog, the
 * choices are written into myViewModel as a direction, a filter class and a separate integer
 * bound, not as ready filter objects. Only the source's title and the starting values are read
 * from the model.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.uml.utils.DiagramBundle
import javax.swing.JComponent

class DiagramFocusViewOnNodeNeighbourhoodDialog(
  model: DiagramAlgorithmsService.PathFindingParams,
  project: Project,
) : DiagramFocusViewDialogBase(model, project) {

  init {
    init()
    title = DiagramBundle.message("dialog.diagram.focus.view.on.node.neighbourhood.title")
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.on")) {
        // Both directed labels embed the source node's title, so myModel.source must be set before
        // the panel is built, or !! throws a NullPointerException.
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0", myModel.source!!.presentableTitle), DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET) }
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.to.0", myModel.source!!.presentableTitle), DiagramAlgorithmsService.PathDirection.DIRECTED_TARGET_TO_SOURCE) }
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.in.both.directions"), DiagramAlgorithmsService.PathDirection.DIRECTED_BOTH) }
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths"), DiagramAlgorithmsService.PathDirection.UNDIRECTED) }
      }.bind(
        { myViewModel.myPathDirection }, { myViewModel.myPathDirection = it }
      )

      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.path.filter")) {
        // These buttons carry filter classes rather than instances, so the group stores a Class
        // value in myPathFilterClass.
        row { radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.all"), DiagramAlgorithmsService.PathFilter.All::class.java) }
        row {
          // intTextField limits input to 1..100 with an arrow-key step of 1, and its value is
          // written to myKShortestBound.
          val kShortestRadio = radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.path.filter.k.shortest"),
            DiagramAlgorithmsService.PathFilter.KShortest::class.java)

          // The bound field is only editable while the "k shortest" option is chosen
          intTextField(1..100, 1).enabledIf(kShortestRadio.selected).bindIntText(
            { myViewModel.myKShortestBound }, { myViewModel.myKShortestBound = it }
          )
        }
      }.bind(
        { myViewModel.myPathFilterClass }, { myViewModel.myPathFilterClass = it }
      )
    }
  }
}
