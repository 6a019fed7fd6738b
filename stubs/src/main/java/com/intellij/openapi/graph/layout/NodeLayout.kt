// Stand-in for the host's graph-library wrapper node layout: where a node stands and how large it is.
package com.intellij.openapi.graph.layout

interface NodeLayout {
  fun setLocation(x: Double, y: Double)
}
