// Stand-in for the host's diagram graph algorithms: the parameters of a path search and a graph's characteristics.
package com.intellij.diagram.util

import com.intellij.diagram.DiagramNode

interface DiagramAlgorithmsService {
  enum class PathDirection { DIRECTED_SOURCE_TO_TARGET, DIRECTED_TARGET_TO_SOURCE, DIRECTED_BOTH, UNDIRECTED }

  /** Which of the found paths are kept. */
  sealed class PathFilter {
    class All private constructor() : PathFilter() {
      companion object {
        private val instance = All()
        @JvmStatic fun getInstance(): All = instance
      }
    }
    data class KShortest(val k: Int) : PathFilter()
    data class ContainingAllControlPoints(val controlPoints: List<DiagramNode<*>>) : PathFilter()
    data class ContainingAnyControlPoints(val controlPoints: List<DiagramNode<*>>) : PathFilter()
  }

  class PathFindingParams(
    var source: DiagramNode<*>?,
    var target: DiagramNode<*>?,
    var pathDirection: PathDirection = PathDirection.DIRECTED_SOURCE_TO_TARGET,
    var pathFilter: PathFilter = PathFilter.All.getInstance(),
  )

  class CommonGraphCharacteristics(
    val nodeCount: Int, val edgeCount: Int, val isContainsSelfLoops: Boolean, val isSimple: Boolean,
    val isContainsMultipleEdges: Boolean, val averageDegree: Double, val density: Double,
    val isConnected: Boolean, val isBiconnected: Boolean, val isStronglyConnected: Boolean, val isBipartite: Boolean,
    val isPlanar: Boolean, val isAcyclic: Boolean, val isForest: Boolean, val isTree: Boolean,
  )
}
