/*
 * Opens the module dependency chart for the module in the action's context. It creates a structure
 * configurable context and a ModuleGraphModel seeded with that module. It then computes the graph
 * asynchronously. Only after that finishes does it build the chart configuration and show it in an
 * editor. Cancellation ends the chain quietly, and any other failure is logged.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.uml.java.project.ModuleItem

import java.util.concurrent.CancellationException

class ShowModulesGraphChartAction : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    // With no project or no module in context, the action does nothing, matching what update
    // disables.
    val project = e.project ?: return
    val module = e.getData(LangDataKeys.MODULE_CONTEXT) ?: return
    val seedModule = ModuleItem(module)
    // The libraries and the daemon analyzer are reset before the model gets this context.
    val confContext = StructureConfigurableContext(project, ModulesConfigurator(project)).apply {
      resetLibraries()
      daemonAnalyzer.reset()
    }
    val graphModel = ModuleGraphModel(project, seedModule, confContext)
    graphModel.recomputeGraph()
      .thenCompose {
        // Runs only after recomputeGraph completes, so the chart is built from a finished graph.
        val chartConfiguration = getModuleChartConfiguration(graphModel)
        GraphChartFactory.getInstance().instantiateAndShowInEditor(chartConfiguration)
      }
      .exceptionally { cause ->
        if (cause != null && cause !is ProcessCanceledException && cause !is CancellationException) {
          logger<ShowModulesGraphChartAction>().error("Can't show modules chart", cause)
        }
        null
      }
  }

  override fun update(e: AnActionEvent) {
    if (e.project == null || e.getData(LangDataKeys.MODULE_CONTEXT) == null) {
      // Only turns the action off; it never sets it back on here.
      e.presentation.isEnabledAndVisible = false
    }
  }

  /**
   * Runs update on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
