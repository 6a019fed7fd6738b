// Stand-in for the host's graph-library wrapper layouter: one of 001_y's layouters, by name.
package com.intellij.openapi.graph.layout

class Layouter(val name: String, val yLayouter: y.layout.Layouter) {
  override fun toString(): String = name
}
