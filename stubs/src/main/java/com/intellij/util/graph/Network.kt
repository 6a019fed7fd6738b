// Stand-in for the host platform's graph of nodes joined by edge objects.
package com.intellij.util.graph

interface Network<N, E> {
  fun nodes(): Set<N>
  fun edges(): Set<E>
  fun incidentNodes(edge: E): EndpointPair<N>

  /** The two ends of an edge. */
  data class EndpointPair<N>(private val u: N, private val v: N) {
    fun nodeU(): N = u
    fun nodeV(): N = v
  }
}
