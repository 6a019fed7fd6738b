/*
 * Shows a read-only summary of graph metrics held in a
 * DiagramAlgorithmsService.CommonGraphCharacteristics value. The constructor stores that value,
 * runs the base dialog setup and sets the title. createCenterPanel builds three titled groups:
 * common metrics, connectivity and cycles. Each row has a localized caption, a value cell and a
 * context-help icon. Counts and averages appear as plain text labels, and flags appear as colored
 * yes/no labels through the two private helpers, which both use the text-field font.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.uml.utils.DiagramBundle
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.UIManager

/**
 * The characteristics are only read while the center panel is built. Their values become fixed
 * label strings, so anything that changes in the object afterwards does not show in an open
 * dialog.
 */
class DiagramShowGraphCharacteristicsDialog(
  private val myGraphCharacteristics: DiagramAlgorithmsService.CommonGraphCharacteristics,
  project: Project,
) : DiagramDialogBase(project) {

  init {
    // Kotlin assigns the constructor property before init blocks run. So if the base init builds
    // the panel here, myGraphCharacteristics is already available to createCenterPanel.
    init()

    title = DiagramBundle.message("dialog.diagram.graph.characteristics.title")
  }

  /**
   * Only the OK action is returned, so the dialog has no Cancel button; nothing shown here is
   * editable anyway.
   */
  override fun createActions(): Array<out Action?> = arrayOf(okAction)

  override fun createCenterPanel(): JComponent {
    return panel {
      // The group gaps are turned off so the three groups sit close together. Each row uses
      // RowLayout.PARENT_GRID, which lines up its caption, value and help icon with the sibling
      // rows in the same grid.
      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.common"), topGroupGap = false, bottomGroupGap = false) {
        row(DiagramBundle.message("diagram.graph.characteristics.node.count")) {
          // The count is turned into text with toString, so a graph with 12 nodes simply shows
          // "12".
          myTextLabel(this, myGraphCharacteristics.nodeCount.toString())
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.node.count.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.edge.count")) {
          myTextLabel(this, myGraphCharacteristics.edgeCount.toString())
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.edge.count.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.contains.self.loops")) {
          // Every boolean row goes through booleanReadOnlyField, so true is always a green "yes"
          // and false a red "no". This holds whatever the property means, so a graph with
          // self-loops still shows green.
          booleanReadOnlyField(this, myGraphCharacteristics.isContainsSelfLoops)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.contains.self.loops.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.simple")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isSimple)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.simple.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.contains.multiple.edges")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isContainsMultipleEdges)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.contains.multiple.edges.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.average.degree")) {
          // The format rounds to two decimals, so 2.5 shows as "2.50" and 0.3333 as "0.33". It
          // uses the default locale, so the decimal separator may be a comma.
          myTextLabel(this, "%.2f".format(myGraphCharacteristics.averageDegree))
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.average.degree.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.density")) {
          // Density uses the same two-decimal format and locale behavior as the average degree
          // above.
          myTextLabel(this, "%.2f".format(myGraphCharacteristics.density))
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.density.context.help"))
        }.layout(RowLayout.PARENT_GRID)
      }

      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.connectivity"), topGroupGap = false, bottomGroupGap = false) {
        row(DiagramBundle.message("diagram.graph.characteristics.is.connected")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isConnected)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.connected.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.biconnected")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isBiconnected)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.biconnected.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.strongly.connected")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isStronglyConnected)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.strongly.connected.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.bipartite")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isBipartite)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.bipartite.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.planar")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isPlanar)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.planar.context.help"))
        }.layout(RowLayout.PARENT_GRID)
      }

      groupRowsRange(DiagramBundle.message("diagram.graph.characteristics.group.cycles"), topGroupGap = false, bottomGroupGap = false) {
        row(DiagramBundle.message("diagram.graph.characteristics.is.acyclic")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isAcyclic)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.acyclic.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.forest")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isForest)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.forest.context.help"))
        }.layout(RowLayout.PARENT_GRID)

        row(DiagramBundle.message("diagram.graph.characteristics.is.tree")) {
          booleanReadOnlyField(this, myGraphCharacteristics.isTree)
          contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.tree.context.help"))
        }.layout(RowLayout.PARENT_GRID)
      }
    }
  }

  /**
   * Uses the text-field font so numeric values look like field contents, while staying a
   * non-editable label.
   */
  private fun myTextLabel(row: Row, text: @NlsContexts.Label String): Cell<JLabel> {
    return row.label(text).applyToComponent {
      font = UIManager.getFont("TextField.font")
    }
  }

  private fun booleanReadOnlyField(row: Row, value: Boolean): Cell<JLabel> {
    // The flag picks between two localized strings, so the wording follows the bundle's language.
    val text = if (value) DiagramBundle.message("diagram.graph.characteristics.yes")
    else DiagramBundle.message("diagram.graph.characteristics.no")

    return row.label(text).applyToComponent {
      font = UIManager.getFont("TextField.font")
      // Both colors are darkened from the base JBColor values, which keeps the yes/no text easier
      // to read on light backgrounds.
      foreground = if (value) JBColor.GREEN.darker() else JBColor.RED.darker()
    }
  }
}
