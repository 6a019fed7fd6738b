// Stand-in for the host's graph-library wrapper group descriptor: a group of nodes shown as one group node.
package com.intellij.openapi.graph.builder

interface NodeGroupDescriptor {
  val groupName: String
}
