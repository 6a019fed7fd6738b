package com.intellij.uml.components

import com.intellij.diagram.DiagramBuilder
import javax.swing.JScrollPane

/** A diagram's view in a scroll pane, for a caller that places the diagram itself. */
class UmlGraphZoomableViewport(val builder: DiagramBuilder) : JScrollPane(builder.view.getCanvasComponent())
