// Stand-in for the host's graph-library wrapper builder listener: told before and after a builder acts.
package com.intellij.openapi.graph.builder.event

import com.intellij.openapi.graph.builder.GraphBuilder

interface GraphBuilderListener {
  fun beforeActionPerformed(builder: GraphBuilder<*, *>, event: GraphBuilderEvent)
  fun actionPerformed(builder: GraphBuilder<*, *>, event: GraphBuilderEvent)
}
