// Stand-in for the host's graph-library wrapper export state: whether an export or a print is running.
package com.intellij.openapi.graph.services

class GraphExportService private constructor() {
  @Volatile var isExportMode: Boolean = false
  @Volatile var isPrintMode: Boolean = false

  companion object {
    private val instance = GraphExportService()
    @JvmStatic fun getInstance(): GraphExportService = instance
  }
}
