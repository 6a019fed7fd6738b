// Stand-in for the host's graph-library wrapper edge shapes: the providers of the edge shapes a view can use.
package com.intellij.openapi.graph.services

class GraphEdgeRealizerService private constructor() {
  class EdgeRealizerProvider(val name: String) {
    override fun toString(): String = name
  }

  val arcEdgeRealizerProvider = EdgeRealizerProvider("arc")
  val bezierEdgeRealizerProvider = EdgeRealizerProvider("bezier")
  val splineEdgeRealizerProvider = EdgeRealizerProvider("spline")
  val quadCurveEdgeRealizerProvider = EdgeRealizerProvider("quad curve")
  val straightPolylineEdgeRealizerProvider = EdgeRealizerProvider("polyline")
  val smoothedPolylineEdgeRealizerProvider = EdgeRealizerProvider("smoothed polyline")

  companion object {
    private val instance = GraphEdgeRealizerService()
    @JvmStatic fun getInstance(): GraphEdgeRealizerService = instance
  }
}
