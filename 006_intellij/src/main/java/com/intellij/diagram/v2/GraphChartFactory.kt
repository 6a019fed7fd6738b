/*
 * Declares the application service that turns a graph Network into charts. A configuration is
 * built through a configurator or the Kotlin DSL block, then passed to one of the instantiate
 * methods. These yield a GraphChartHandle on its own, or asynchronously paired with an editor,
 * popup or plain Swing component. Callers reach the implementation through getInstance.
 */
package com.intellij.diagram.v2

import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.intellij.util.graph.Network

import java.util.concurrent.CompletionStage
import java.util.function.Consumer

import javax.swing.JComponent

import kotlin.jvm.JvmStatic

/** Creates graph charts. */
interface GraphChartFactory {


  /**
   * Returns a configurator for a chart over the given [graph].
   */
  fun <N, E> getGraphChartConfigurator(
    project: Project,
    graph: Network<N, E>
  ): GraphChartConfigurator<N, E>

  /**
   * Creates a chart configuration for the given [graph], set up by [init].
   */
  fun <N, E> graphChart(project: Project, graph: Network<N, E>, init: GraphChartKtConfigurator<N, E>.() -> Unit): GraphChartConfiguration<N, E>

  /**
   * Creates a [GraphChartHandle] from provided [conf].
   */
  fun <N, E> instantiate(conf: GraphChartConfiguration<N, E>): GraphChartHandle<N, E>


  /**
   * The stage completes with the handle and the file editor showing the chart. withLoaderScreen
   * defaults to false, and the setup callback, which takes the handle, defaults to a no-op.
   */
  fun <N, E> instantiateAndShowInEditor(
    conf: GraphChartConfiguration<N, E>,
    withLoaderScreen: Boolean = false,
    setUpGraphChartHandle: (GraphChartHandle<N, E>) -> Unit = {}
  ): CompletionStage<Pair<GraphChartHandle<N, E>, FileEditor>>

  /**
   * popupCustomizer is given the ComponentPopupBuilder to adjust, and the stage completes with the
   * handle and the resulting JBPopup.
   */
  fun <N, E> instantiateAndShowInPopup(
    conf: GraphChartConfiguration<N, E>,
    popupCustomizer: Consumer<ComponentPopupBuilder>,
    setUpGraphChartHandle: (GraphChartHandle<N, E>) -> Unit = {}
  ): CompletionStage<Pair<GraphChartHandle<N, E>, JBPopup>>

  /**
   * Completes with the handle and its Swing component, for callers that place the chart in their
   * own UI.
   */
  fun <N, E> instantiateAndGetComponent(
    conf: GraphChartConfiguration<N, E>,
    setUpGraphChartHandle: (GraphChartHandle<N, E>) -> Unit = {}
  ): CompletionStage<Pair<GraphChartHandle<N, E>, JComponent>>


  companion object {
    // JvmStatic lets Java code call GraphChartFactory.getInstance() directly, and the result is
    // whatever implementation the application registered as this service.
    @JvmStatic
    fun getInstance(): GraphChartFactory = ApplicationManager.getApplication().getService(GraphChartFactory::class.java)

  }
}
