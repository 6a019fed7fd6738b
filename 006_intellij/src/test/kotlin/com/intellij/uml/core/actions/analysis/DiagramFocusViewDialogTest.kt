/*
 * Checks that the focus-view dialogs write their chosen options into the `PathFindingParams` they
 * were given when OK is pressed. Controls are found in the dialog's centre panel by type and
 * label, set directly, and `doOKAction` commits them.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFindingParams
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JRadioButton
import javax.swing.JTextField

class DiagramFocusViewDialogTest {
  /**
   * Each test instance opens its own project in a fresh temporary directory.
   */
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("focus-test").toString())!!

  /**
   * A minimal node whose identity, tooltip and title are all `title`, with no icon.
   */
  private fun node(title: String) = object : DiagramNode<String> {
    override fun getIdentifyingElement() = title
    override fun getTooltip() = title
    override fun getIcon() = null
    override fun getPresentableTitle() = title
    override fun getIconAsText() = null
  }

  @Test
  fun `OK writes the chosen direction and the k-shortest filter with its bound into the parameters`() {
    // Source node A and target node B, so "from B to A" is the target-to-source direction.
    val params = PathFindingParams(node("A"), node("B"))
    val dialog = DiagramFocusViewOnPathBetweenTwoNodesDialog(params, project)
    val panel = dialog.centerPanel!!
    // The label must match exactly, or `first` throws.
    panel.components.filterIsInstance<JRadioButton>().first { it.text == "Directed paths from B to A" }.isSelected = true
    panel.components.filterIsInstance<JRadioButton>().first { it.text.startsWith("K shortest") }.isSelected = true
    panel.components.filterIsInstance<JTextField>().single().text = "5"
    dialog.doOKAction()
    assertEquals(PathDirection.DIRECTED_TARGET_TO_SOURCE, params.pathDirection)
    assertEquals(PathFilter.KShortest(5), params.pathFilter)
  }

  @Test
  fun `a bound out of range keeps the filter's bound, and all paths drop it`() {
    // The neighbourhood dialog has a source only, and starts from a filter with bound 3.
    val params = PathFindingParams(node("A"), null, pathFilter = PathFilter.KShortest(3))
    val dialog = DiagramFocusViewOnNodeNeighbourhoodDialog(params, project)
    // 500 lies outside the allowed range, so OK leaves the earlier bound of 3 in place.
    dialog.centerPanel!!.components.filterIsInstance<JTextField>().single().text = "500"
    dialog.doOKAction()
    assertEquals(PathFilter.KShortest(3), params.pathFilter)
    // A second dialog on the same parameters; choosing "All" replaces the k-shortest filter and
    // its bound with the shared `All` instance.
    val again = DiagramFocusViewOnNodeNeighbourhoodDialog(params, project)
    again.centerPanel!!.components.filterIsInstance<JRadioButton>().first { it.text == "All" }.isSelected = true
    again.doOKAction()
    assertEquals(PathFilter.All.getInstance(), params.pathFilter)
  }
}
