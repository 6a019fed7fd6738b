package com.intellij.uml.maven

import com.intellij.diagram.AbstractDiagramElementManager

/** The Maven diagram's elements: titled by artifact, built from a project's pom. */
class MavenUmlElementManager : AbstractDiagramElementManager<MavenElement>() {
  override fun getElementTitle(element: MavenElement): String = element.artifactId

  override fun canBeBuiltFrom(element: Any?): Boolean = element is MavenElement && element.file != null
}
