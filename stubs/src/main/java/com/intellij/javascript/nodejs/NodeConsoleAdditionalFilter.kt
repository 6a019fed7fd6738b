// Stand-in for the Node.js plugin's console filter of other file mentions: "path/a.js:3" alone on a line (as node
// prints the place of an error) links to that place.
package com.intellij.javascript.nodejs

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

class NodeConsoleAdditionalFilter(val project: Project, val workingDirectory: String?) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val match = PLACE.matchEntire(line.trimEnd()) ?: return null
    val (path, lineNumber) = match.destructured
    val file = File(path).let { if (it.isAbsolute || workingDirectory == null) it else File(workingDirectory, path) }
    val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file) ?: return null
    val start = entireLength - line.length
    return Filter.Result(start, start + match.range.last + 1, OpenFileHyperlinkInfo(virtualFile, lineNumber.toInt() - 1, 0))
  }

  private companion object {
    val PLACE = Regex("""([^\s:]+\.[cm]?[jt]sx?):(\d+)""")
  }
}
