// Stand-in for the host's factory of diagram builders (an application service the diagrams plugin implements).
package com.intellij.diagram

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class DiagramBuilderFactory {
  /** A diagram builder showing what [graphBuilder] builds, drawn as [provider]'s diagrams are. */
  abstract fun <N, E> create(graphBuilder: GraphBuilder<N, E>, provider: DiagramProvider<*>): DiagramBuilder

  /** A diagram builder of [provider]'s diagram of [element], shown in [file]. */
  abstract fun createBuilder(project: Project, provider: DiagramProvider<*>, element: Any?, file: VirtualFile?): DiagramBuilder

  /** A diagram builder as [createBuilder] makes it, with its graph built and laid out. */
  abstract fun create(project: Project, provider: DiagramProvider<*>, element: Any?, file: VirtualFile?): DiagramBuilder

  /** The builder whose data model [builder] shows. */
  abstract fun getModelBuilder(builder: DiagramBuilder): DiagramBuilder

  companion object {
    @JvmStatic fun getInstance(): DiagramBuilderFactory = ApplicationManager.getApplication().getService(DiagramBuilderFactory::class.java)
  }
}
