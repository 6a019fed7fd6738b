package com.intellij.uml.maven

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

/** Names Maven elements group:artifact:version, and finds the project of such a name by the pom in the project's folder. */
@Service
class MavenUmlVfsResolver : DiagramVfsResolver<MavenElement> {
  override fun getQualifiedName(element: MavenElement?): String? = element?.qualifiedName

  override fun resolveElementByFQN(fqn: String, project: Project): MavenElement? {
    val pom = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath("$it/pom.xml") } ?: return null
    return MavenUmlDataModel.readPom(pom)?.first?.takeIf { it.qualifiedName == fqn }
  }
}
