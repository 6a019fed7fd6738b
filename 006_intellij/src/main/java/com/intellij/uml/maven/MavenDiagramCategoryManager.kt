package com.intellij.uml.maven

import com.intellij.diagram.DiagramNodeContentManager
import com.intellij.openapi.components.Service

/** The contents a Maven node may show: an artifact node has no member categories. */
@Service
class MavenDiagramCategoryManager : DiagramNodeContentManager
