// Stand-in for the host's direction a graph chart's layout flows in.
package com.intellij.diagram.v2.layout

enum class GraphChartLayoutOrientation { TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, BOTTOM_TO_TOP }
