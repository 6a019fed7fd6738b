package com.intellij.uml.maven

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore

/** Names Maven elements group:artifact:version, and finds the project of such a name among the poms under the project's folder. */
@Service
class MavenUmlVfsResolver : DiagramVfsResolver<MavenElement> {
  override fun getQualifiedName(element: MavenElement?): String? = element?.qualifiedName

  override fun resolveElementByFQN(fqn: String, project: Project): MavenElement? {
    // Without a base path, or a folder found there, nothing is resolved.
    val root = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) } ?: return null
    var found: MavenElement? = null
    // Every pom under the folder is parsed until one names fqn. Returning false stops the walk,
    // and unreadable poms are passed over.
    VfsUtilCore.processFilesRecursively(root) { file ->
      if (file.name == "pom.xml") found = MavenUmlDataModel.readPom(file)?.first?.takeIf { it.qualifiedName == fqn }
      found == null
    }
    return found
  }
}
