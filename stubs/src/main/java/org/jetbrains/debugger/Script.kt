// Stand-in for the JavaScript debugger core's script loaded in a VM: its URL, position in the page, source map.
package org.jetbrains.debugger

import com.intellij.util.Url

interface Script {
  val url: Url
  val line: Int
  val column: Int
  val endLine: Int
  val sourceMap: SourceMap?
}
