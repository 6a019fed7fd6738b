// Stand-in for the host's graph-library wrapper layout orientation: the direction hierarchic layouts flow in.
package com.intellij.openapi.graph

enum class GraphLayoutOrientation { TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, BOTTOM_TO_TOP }
