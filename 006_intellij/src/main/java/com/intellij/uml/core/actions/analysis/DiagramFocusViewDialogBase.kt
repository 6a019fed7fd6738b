package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.openapi.project.Project

/**
 * A focus-view dialog edits [myModel]; [myViewModel] shows it as a direction, a filter class and the bound of the
 * k-shortest filter, and writes what the dialog applies back into it.
 */
abstract class DiagramFocusViewDialogBase(
  protected val myModel: DiagramAlgorithmsService.PathFindingParams,
  project: Project,
) : DiagramDialogBase(project) {

  inner class ViewModel {
    var myPathDirection: DiagramAlgorithmsService.PathDirection
      get() = myModel.pathDirection
      set(value) { myModel.pathDirection = value }

    /**
     * Starts from the model's bound, or 1 when its filter is not k-shortest; kept while another
     * filter is chosen, so switching back restores it.
     */
    var myKShortestBound: Int = (myModel.pathFilter as? PathFilter.KShortest)?.k ?: 1
      set(value) {
        field = value
        // Only a k-shortest filter is replaced; under another filter the bound is just remembered.
        if (myModel.pathFilter is PathFilter.KShortest) myModel.pathFilter = PathFilter.KShortest(value)
      }

    var myPathFilterClass: Class<out PathFilter>
      get() = myModel.pathFilter.javaClass
      set(value) {
        // Any class other than KShortest selects All.
        myModel.pathFilter = if (value == PathFilter.KShortest::class.java) PathFilter.KShortest(myKShortestBound) else PathFilter.All.getInstance()
      }
  }

  protected val myViewModel = ViewModel()
}
