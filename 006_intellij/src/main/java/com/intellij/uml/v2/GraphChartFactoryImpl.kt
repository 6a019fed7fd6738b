/*
 * Builds graph charts from a network and shows them in an editor, a popup or a bare component.
 * Configurations are GraphChartBuilderImpl instances, either returned for the caller to fill in or
 * filled by a Kotlin DSL block and then finished. Every instantiate method casts the configuration
 * back to GraphChartBuilderImpl, so a configuration from another factory fails with
 * ClassCastException. The three asynchronous show methods share one pipeline: setup and
 * initialization, then the show action's two steps, then pairing the handle with its editor, popup
 * or viewport. A separate EDT-only path restores an existing handle and opens its editor at once.
 */
package com.intellij.uml.v2

import com.intellij.concurrency.ThreadContext
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartConfigurator
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopupBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.intellij.ui.awt.RelativePoint
import com.intellij.uml.UmlEditorProvider
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.components.UmlGraphZoomableViewport
import com.intellij.uml.core.actions.ShowDiagram
import com.intellij.uml.core.actions.ShowDiagramBase
import com.intellij.uml.core.actions.ShowDiagramInControl
import com.intellij.uml.core.actions.ShowDiagramPopup
import com.intellij.uml.v2.dsl.GraphChartKtConfiguratorImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.graph.Network
import java.awt.Point
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.function.Consumer
import java.util.function.Supplier
import javax.swing.JComponent

class GraphChartFactoryImpl : GraphChartFactory {
  override fun <N, E> getGraphChartConfigurator(project: Project, graph: Network<N, E>): GraphChartConfigurator<N, E> {
    val builder = GraphChartBuilderImpl(project, graph)
    return builder
  }

  override fun <N, E> graphChart(
    project: Project,
    graph: Network<N, E>,
    init: GraphChartKtConfigurator<N, E>.() -> Unit
  ): GraphChartConfiguration<N, E> {
    val builder = GraphChartBuilderImpl(project, graph)
    // The DSL block writes into the builder through the wrapping configurator, so it must finish
    // before finishSetup freezes the result.
    GraphChartKtConfiguratorImpl(builder).init()
    return builder.finishSetup()
  }

  /** The chart of [conf] with its diagram built, not shown anywhere; only configurations of this factory are accepted. */
  override fun <N, E> instantiate(conf: GraphChartConfiguration<N, E>): GraphChartHandle<N, E> =
    GraphChartHandleImpl(conf as GraphChartBuilderImpl<N, E>).also { it.initialize(); it.diagramHandle.graphBuilder.initialize() }

  override fun <N, E> instantiateAndShowInEditor(
    conf: GraphChartConfiguration<N, E>,
    withLoaderScreen: Boolean,
    setUpGraphChartHandle: GraphChartHandle<N, E>.() -> Unit
  ): CompletionStage<Pair<GraphChartHandle<N, E>, FileEditor>> {
    val showInEditorAction = ShowDiagram(withLoaderScreen = withLoaderScreen)
    // The editor is read from the diagram handle only after both show steps have completed.
    return instantiateAndRunShowDiagramAction(conf, showInEditorAction, setUpGraphChartHandle).thenApply { handle -> Pair.create(handle, handle.diagramHandle.editor) }
  }

  override fun <N, E> instantiateAndShowInPopup(
    conf: GraphChartConfiguration<N, E>,
    popupCustomizer: Consumer<ComponentPopupBuilder>,
    setUpGraphChartHandle: GraphChartHandle<N, E>.() -> Unit
  ): CompletionStage<Pair<GraphChartHandle<N, E>, JBPopup>> {
    val showPopupAction = ShowDiagramPopup()
    // The popup is read after the popup action has run both steps, so it exists by the time the
    // pair is built.
    return instantiateAndRunShowDiagramAction(conf, showPopupAction, setUpGraphChartHandle).thenApply { handle -> Pair.create(handle, handle.diagramHandle.popup) }

  }

  override fun <N, E> instantiateAndGetComponent(
    conf: GraphChartConfiguration<N, E>,
    setUpGraphChartHandle: GraphChartHandle<N, E>.() -> Unit
  ): CompletionStage<Pair<GraphChartHandle<N, E>, JComponent>> {
    val showInControlAction = ShowDiagramInControl()
    // A new zoomable viewport wraps the diagram handle on every call.
    return instantiateAndRunShowDiagramAction(conf, showInControlAction, setUpGraphChartHandle).thenApply { handle -> Pair.create(handle, UmlGraphZoomableViewport(handle.diagramHandle), ) }
  }


  private fun <N, E> instantiateAndRunShowDiagramAction(
    conf: GraphChartConfiguration<N, E>,
    showDiagramAction: ShowDiagramBase,
    setUpGraphChartHandle: GraphChartHandle<N, E>.() -> Unit
  ): CompletionStage<GraphChartHandleImpl<N, E>> {
    // The cast comes first, so a foreign configuration throws here, before any asynchronous work
    // starts.
    val graphChartHandle = GraphChartHandleImpl(conf as GraphChartBuilderImpl<N, E>)

    // The supplier runs on the common ForkJoin pool, not the caller's thread, so the caller's
    // thread context is captured to carry it across.
    return CompletableFuture.supplyAsync(ThreadContext.captureThreadContext(Supplier {
      // The caller's setup block runs before initialize, so its settings are in place when the
      // handle initializes.
      graphChartHandle.setUpGraphChartHandle()
      graphChartHandle.initialize()
    })).thenCompose {
      // The diagram's file comes from EDITOR_FILE user data. If that data is missing or of another
      // type, the cast throws and the returned stage completes exceptionally.
      showDiagramAction.showReadyDiagram(
        null,
        emptyList(),
        graphChartHandle.diagramHandle,
        graphChartHandle.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFileSystem.UmlVirtualFile,
        RelativePoint(Point(0, 0))
      )
    }.thenCompose {
      // This is composed on the previous stage, so the after-shown step starts only once
      // showReadyDiagram's stage completes.
      showDiagramAction.afterDiagramIsShown(
        null,
        emptyList(),
        graphChartHandle.diagramHandle,
        graphChartHandle.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFileSystem.UmlVirtualFile,
        RelativePoint(Point(0, 0))
      )
    }.thenApply {
      graphChartHandle
    }
  }

  @RequiresEdt
  internal fun <N, E> instantiateAndShowInEditorImmediately(chart: GraphChartHandleImpl<N, E>): Pair<GraphChartHandle<N, E>, FileEditor> {
    // The handle is restored before its EDITOR_FILE data is read and an editor is built on it.
    chart.restore()

    val file = chart.diagramHandle.getUserData(DiagramDataKeys.EDITOR_FILE) as UmlVirtualFileSystem.UmlVirtualFile
    // The file is marked initialized before the editor provider creates an editor for it.
    UmlVirtualFileSystem.setInitialized(file)
    // The !! throws if no UmlEditorProvider is registered among the file editor providers.
    val editorProvider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.findExtension(UmlEditorProvider::class.java)!!
    val fileEditor = editorProvider.createEditor(chart.project, file)
    return Pair.create(chart, fileEditor)
  }
}
