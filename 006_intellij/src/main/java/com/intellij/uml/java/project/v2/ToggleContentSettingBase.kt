/*
 * Base class for chart toolbar toggles that flip one boolean setting, reached through a property
 * reference. The selected state is read from that property. Toggling writes the new value,
 * recomputes the model's graph, and after that finishes reloads the chart from the model's graph.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.NlsActions
import com.intellij.uml.java.project.ModuleItem

import javax.swing.Icon

import kotlin.reflect.KMutableProperty0

open class ToggleContentSettingBase(
  private val myModel: ModuleGraphModel,
  private val mySettingsProperty: KMutableProperty0<Boolean>,
  @NlsActions.ActionText val title: String,
  val icon: Icon,
) : GraphChartToolbarAction.GraphChartToolbarToggleAction<ModuleItem, ModuleEdge> {

  override fun setupTemplatePresentation(presentation: Presentation, chart: GraphChartHandle<ModuleItem, ModuleEdge>) {
    presentation.text = title
    presentation.icon = icon
  }

  /**
   * Reads the property every time, so it reflects changes made to the setting elsewhere.
   */
  override fun isSelected(): Boolean = mySettingsProperty.get()

  override fun onToggle(chart: GraphChartHandle<ModuleItem, ModuleEdge>, newState: Boolean) {
    mySettingsProperty.set(newState)
    // The setting must be written before the recompute, so the new graph reflects it.
    val rebuildStage = myModel.recomputeGraph()
    // The reload waits for the recompute. If that stage fails, the reload is skipped and the chart
    // keeps its old data.
    rebuildStage.thenAccept {
      chart.asUpdateHandle().reloadDataFromGraph(myModel.graph)
    }
  }
}
