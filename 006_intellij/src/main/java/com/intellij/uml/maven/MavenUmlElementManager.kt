package com.intellij.uml.maven

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext

/** The Maven diagram's elements: titled by artifact, built from a project's pom. */
class MavenUmlElementManager : AbstractDiagramElementManager<MavenElement>() {
  /**
   * Only the artifactId is shown, so artifacts of different groups can share a title.
   */
  override fun getElementTitle(element: MavenElement): String = element.artifactId

  /** The project of the pom the context is about. */
  override fun findInDataContext(context: DataContext): MavenElement? =
    CommonDataKeys.VIRTUAL_FILE.getData(context)?.takeIf { it.name == "pom.xml" }?.let { MavenUmlDataModel.readPom(it)?.first }

  /**
   * Only a project read from a pom has a file. Dependencies can't be built from.
   */
  override fun canBeBuiltFrom(element: Any?): Boolean = element is MavenElement && element.file != null
}
