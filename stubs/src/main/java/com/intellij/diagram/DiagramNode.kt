// Stand-in for the host's diagram node: an element of a diagram with its title.
package com.intellij.diagram

interface DiagramNode<T> {
  val presentableTitle: String?
}
