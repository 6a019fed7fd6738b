// Stand-in for the host's graph-library wrapper point: a y.geom point.
package com.intellij.openapi.graph.geom

class YPoint(x: Double, y: Double) : y.geom.YPoint(x, y)
