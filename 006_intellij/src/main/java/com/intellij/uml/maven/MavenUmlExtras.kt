package com.intellij.uml.maven

import com.intellij.diagram.DiagramExtras
import com.intellij.openapi.components.Service

/** What the Maven diagram adds to its editor: nothing beyond every diagram's. */
@Service
class MavenUmlExtras : DiagramExtras<MavenElement>()
