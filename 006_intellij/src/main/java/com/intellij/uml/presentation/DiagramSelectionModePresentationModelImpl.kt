package com.intellij.uml.presentation

import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project

/** The presentation of a diagram of [provider]'s in [project]: its graph drawn as diagrams are. */
class DiagramSelectionModePresentationModelImpl(graph: Graph2D, val project: Project, val provider: DiagramProvider<*>) : DiagramPresentationModel(graph)
