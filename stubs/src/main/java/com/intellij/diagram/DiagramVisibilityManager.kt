// Stand-in for the host's diagram visibility manager: the levels a diagram offers and the level of each element.
package com.intellij.diagram

interface DiagramVisibilityManager {
  fun getVisibilityLevels(): Array<VisibilityLevel>
  fun getVisibilityLevel(element: Any?): VisibilityLevel?
  fun getComparator(): Comparator<VisibilityLevel>
  fun isRelayoutNeeded(): Boolean
}
