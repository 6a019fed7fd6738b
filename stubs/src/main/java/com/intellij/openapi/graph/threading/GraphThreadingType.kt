// Stand-in for the host's graph-library wrapper threading choice: where a builder's graph changes run.
package com.intellij.openapi.graph.threading

enum class GraphThreadingType { EDT, ASYNC }
