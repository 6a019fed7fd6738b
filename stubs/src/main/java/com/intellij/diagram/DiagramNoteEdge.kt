// Stand-in for the host's edge from a diagram node to its note: a dotted line without arrows.
package com.intellij.diagram

import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.LineType

class DiagramNoteEdge<T>(source: DiagramNode<T>, note: DiagramNoteNode) :
  DiagramEdgeBase<T>(source, @Suppress("UNCHECKED_CAST") (note as DiagramNode<T>), object : DiagramRelationshipInfo {
    override fun getStartArrow(): Arrow = Arrow.NONE
    override fun getEndArrow(): Arrow = Arrow.NONE
    override fun getLineType(): LineType = LineType.DOTTED_1
  })
