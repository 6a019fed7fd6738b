// Stand-in for the Node.js plugin's console filter of stack traces: "at f (/path/a.js:3:5)" links to that place.
package com.intellij.javascript.nodejs

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

class NodeStackTraceFilter(val project: Project, val workingDirectory: String?, val targetRun: NodeTargetRun?) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val match = LOCATION.find(line) ?: return null
    val (path, lineNumber, column) = match.destructured
    val localPath = targetRun?.convertTargetPathToLocalPath(path) ?: path
    val file = File(localPath).let { if (it.isAbsolute || workingDirectory == null) it else File(workingDirectory, localPath) }
    val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file) ?: return null
    val start = entireLength - line.length
    return Filter.Result(start + match.groups[1]!!.range.first, start + match.range.last + 1,
                         OpenFileHyperlinkInfo(virtualFile, lineNumber.toInt() - 1, column.toInt() - 1))
  }

  private companion object {
    val LOCATION = Regex("""at (?:.*\()?((?:file://)?[^\s()]+?):(\d+):(\d+)\)?\s*$""")
  }
}
