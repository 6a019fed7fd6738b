package org.jetbrains.completion.full.line

import com.intellij.psi.PsiFile

/** The path of [file] from its project's folder; the file's own path when it stands outside it. */
fun projectFilePath(file: PsiFile): String {
  val path = file.virtualFile.path
  // A trailing '/' is cut so "$base/" matches either form of basePath. With no basePath the full
  // path is returned.
  val base = file.project.basePath?.trimEnd('/') ?: return path
  return if (path.startsWith("$base/")) path.removePrefix("$base/") else path
}
