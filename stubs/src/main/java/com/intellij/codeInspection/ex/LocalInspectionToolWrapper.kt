// Stand-in for the host platform's wrapper of an inspection, known by its id.
package com.intellij.codeInspection.ex

import com.intellij.codeInspection.LocalInspectionTool

class LocalInspectionToolWrapper(val tool: LocalInspectionTool) {
  val id: String get() = tool.shortName
}
