/*
 * Builds the dialog where the user picks how paths between a diagram's source and target nodes are
 * traced and filtered before the view is focused on them. The constructor hands the path-finding
 * model to DiagramFocusViewDialogBase, and createCenterPanel reads node titles from myModel. Two
 * button groups store their choices in myViewModel through bind callbacks.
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

class DiagramFocusViewOnPathBetweenTwoNodesDialog(model: DiagramAlgorithmsService.PathFindingParams, project: Project) :
  DiagramFocusViewDialogBase(model, project) {

  init {
    // Runs before the title is set, inside the constructor's init block.
    init()
    title = DiagramBundle.message("dialog.diagram.focus.view.on.paths.between.two.nodes.title")
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.on")) {
        row {
          // Both source and target must be non-null, or the !! throws while the panel is built.
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0.to.1", myModel.source!!.presentableTitle, myModel.target!!.presentableTitle),
            DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET)
        }
        row {
          // Reuses the same message key with the two titles swapped, which labels the reverse
          // direction.
          radioButton(
            DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.from.0.to.1", myModel.target!!.presentableTitle, myModel.source!!.presentableTitle),
            DiagramAlgorithmsService.PathDirection.DIRECTED_TARGET_TO_SOURCE)
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.in.both.directions"), DiagramAlgorithmsService.PathDirection.DIRECTED_BOTH)
        }
        row {
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths"), DiagramAlgorithmsService.PathDirection.UNDIRECTED)
        }
      }.bind({ myViewModel.myPathDirection }, { myViewModel.myPathDirection = it })
      buttonsGroup(DiagramBundle.message("dialog.diagram.focus.view.path.filter")) {
        row {
          // Each option's value is a filter Class object rather than an instance, so the group
          // stores only which filter kind was chosen.
          radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.all"), DiagramAlgorithmsService.PathFilter.All::class.java)
        }
        row {
          val kShortestButton = radioButton(DiagramBundle.message("dialog.diagram.focus.view.path.filter.k.shortest"), DiagramAlgorithmsService.PathFilter.KShortest::class.java)
          // Input is limited to 1..100, and the second argument is the arrow-key step. The field
          // is enabled only while the K-shortest button is selected.
          intTextField(1..100, 1).enabledIf(kShortestButton.selected).bindIntText({ myViewModel.myKShortestBound }, { myViewModel.myKShortestBound = it })
        }
      }.bind({ myViewModel.myPathFilterClass }, { myViewModel.myPathFilterClass = it })
    }
  }
}
