// Stand-in for the host's graph-library wrapper collapsed edge: one edge standing for several between collapsed groups.
package com.intellij.openapi.graph.builder.edges

class CollapsedEdge(val edges: List<Any?>)
