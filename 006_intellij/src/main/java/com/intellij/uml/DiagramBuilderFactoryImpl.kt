/*
 * Builds diagram builders from a provider. The graph, presentation model and data model are made
 * in that order, each from the one before, and then wired into a UmlGraphBuilder. The builder and
 * the file it shows point at each other, and disposing the builder unlinks the file and disposes
 * the data model. create also loads the data and initialises the graph, while createBuilder leaves
 * that to the caller.
 */
package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.threading.GraphThreadingType
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

/**
 * Makes the diagram builders: a provider's diagram is a [UmlGraphBuilder] over the provider's data and presentation
 * models; a graph builder of another plugin is shown through [DiagramGraphBuilderAdapter].
 */
internal class DiagramBuilderFactoryImpl : DiagramBuilderFactory() {
  @Suppress("UNCHECKED_CAST")
  override fun createBuilder(project: Project, provider: DiagramProvider<*>, element: Any?, file: VirtualFile?): DiagramBuilder {
    val graph = Graph2D()
    // The presentation model comes first because the data model is created from it.
    val presentationModel = provider.createPresentationModel(project, graph)
    // The cast lets element and file reach a provider of any element type.
    val dataModel = (provider as DiagramProvider<Any?>).createDataModel(project, element, file, presentationModel)
    val builder = object : UmlGraphBuilder(project, graph, Graph2DView(graph), dataModel, GraphThreadingType.EDT, presentationModel) {}
    builder.putUserData(DiagramDataKeys.UML_PROVIDER, provider)
    builder.putUserData(DiagramDataKeys.ORIGINAL_ELEMENT, element)
    // With no file, no link is made and no disposal step is registered for one.
    file?.let {
      builder.putUserData(DiagramDataKeys.EDITOR_FILE, it)
      it.putUserData(DiagramDataKeys.GRAPH_BUILDER, builder)
      // On disposal the link is cleared only if the file still points to this builder, so a newer
      // builder set on the same file keeps its link.
      Disposer.register(builder) { if (it.getUserData(DiagramDataKeys.GRAPH_BUILDER) === builder) it.putUserData(DiagramDataKeys.GRAPH_BUILDER, null) }
    }
    // The data model is disposed together with the builder.
    Disposer.register(builder, dataModel)
    return builder
  }

  override fun create(project: Project, provider: DiagramProvider<*>, element: Any?, file: VirtualFile?): DiagramBuilder =
    createBuilder(project, provider, element, file).also { it.dataModel.refreshDataModel(); it.graphBuilder.initialize() }

  override fun <N, E> create(graphBuilder: GraphBuilder<N, E>, provider: DiagramProvider<*>): DiagramBuilder =
    DiagramGraphBuilderAdapter(graphBuilder, provider, null, null, null, null, null, null)

  /** Each builder here shows its own data model. */
  override fun getModelBuilder(builder: DiagramBuilder): DiagramBuilder = builder
}
