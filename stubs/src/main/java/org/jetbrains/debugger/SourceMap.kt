// Stand-in for the JavaScript debugger core's source map of a script: the sources it was made from.
package org.jetbrains.debugger

import com.intellij.util.Url

interface SourceMap {
  val sources: List<Url>
}
