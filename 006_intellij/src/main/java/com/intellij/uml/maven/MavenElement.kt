package com.intellij.uml.maven

import com.intellij.openapi.vfs.VirtualFile

/** A Maven artifact on a diagram: a project with its pom [file], or a dependency of one, in its [scope]. */
data class MavenElement(val groupId: String, val artifactId: String, val version: String?, val scope: String?, val file: VirtualFile?) {
  /**
   * This gives "g:a:1.0", or "g:a" when there is no version.
   */
  val qualifiedName: String get() = "$groupId:$artifactId" + (version?.let { ":$it" } ?: "")
}
