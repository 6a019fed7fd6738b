// Stand-in for the host's graph-library wrapper builder events: what a graph builder has just done.
package com.intellij.openapi.graph.builder.event

enum class GraphBuilderEvent { GRAPH_UPDATED, ZOOM_CHANGED }
