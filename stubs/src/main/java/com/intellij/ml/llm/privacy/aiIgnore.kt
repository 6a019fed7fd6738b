// Stand-in for the AI plugin's AI-ignore rules: a file is blocked when a glob line of <project>/.aiignore matches its
// path relative to the project (a line ending in / matches a folder and all under it).
package com.intellij.ml.llm.privacy

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

@JvmName("isAiIgnoreBlockedIn")
fun Project.isAiIgnoreBlocked(file: VirtualFile): Boolean = isAiIgnoreBlocked(this, file)

fun isAiIgnoreBlocked(project: Project, file: VirtualFile): Boolean {
  val base = project.basePath?.let { Path.of(it) } ?: return false
  val rules = base.resolve(".aiignore").takeIf { Files.isRegularFile(it) }?.let { Files.readAllLines(it) } ?: return false
  val relative = runCatching { base.relativize(Path.of(file.path)) }.getOrNull() ?: return false
  return rules.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.any { rule ->
    val glob = if (rule.endsWith("/")) "$rule**" else rule
    val matcher = FileSystems.getDefault().getPathMatcher("glob:$glob")
    matcher.matches(relative) || matcher.matches(relative.fileName)
  }
}
