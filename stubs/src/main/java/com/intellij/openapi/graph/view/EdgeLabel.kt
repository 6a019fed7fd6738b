// Stand-in for the host's graph-library wrapper edge label: a text on an edge.
package com.intellij.openapi.graph.view

class EdgeLabel(val text: String)
