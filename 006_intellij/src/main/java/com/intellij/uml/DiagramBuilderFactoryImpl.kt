package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.graph.builder.GraphBuilder

/** Makes the diagram builders: a graph builder of another plugin is shown through [DiagramGraphBuilderAdapter]. */
internal class DiagramBuilderFactoryImpl : DiagramBuilderFactory() {
  override fun <N, E> create(graphBuilder: GraphBuilder<N, E>, provider: DiagramProvider<*>): DiagramBuilder =
    DiagramGraphBuilderAdapter(graphBuilder, provider, null, null, null, null, null, null)

  /** Each builder here shows its own data model. */
  override fun getModelBuilder(builder: DiagramBuilder): DiagramBuilder = builder
}
