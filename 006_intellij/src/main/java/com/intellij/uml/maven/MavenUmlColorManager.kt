package com.intellij.uml.maven

import com.intellij.diagram.DiagramColorManager
import com.intellij.openapi.components.Service

/** The Maven diagram's colours: those of every diagram. */
@Service
class MavenUmlColorManager : DiagramColorManager()
