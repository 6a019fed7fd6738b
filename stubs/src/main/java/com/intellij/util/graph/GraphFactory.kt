// Stand-in for the host platform's graph factory: networks of nodes and edges, in the order they were added.
package com.intellij.util.graph

class GraphFactory private constructor() {
  private class LinkedNetwork<N, E> : MutableNetwork<N, E> {
    private val nodes = LinkedHashSet<N>()
    private val edges = LinkedHashMap<E, Network.EndpointPair<N>>()

    override fun nodes(): Set<N> = nodes
    override fun edges(): Set<E> = edges.keys
    override fun incidentNodes(edge: E): Network.EndpointPair<N> = edges[edge] ?: throw IllegalArgumentException("No edge $edge")
    override fun addNode(node: N): Boolean = nodes.add(node)
    override fun addEdge(nodeU: N, nodeV: N, edge: E): Boolean {
      if (edge in edges) return false
      nodes.add(nodeU); nodes.add(nodeV)
      edges[edge] = Network.EndpointPair(nodeU, nodeV)
      return true
    }
    override fun removeNode(node: N): Boolean {
      if (!nodes.remove(node)) return false
      edges.entries.removeIf { it.value.nodeU() == node || it.value.nodeV() == node }
      return true
    }
    override fun removeEdge(edge: E): Boolean = edges.remove(edge) != null
    override fun toString(): String = "nodes $nodes, edges ${edges.keys}"
  }

  fun <N, E> emptyMutableNetwork(): MutableNetwork<N, E> = LinkedNetwork()

  /** A network of its own with the nodes and edges of [network]. */
  fun <N, E> copyOf(network: Network<N, E>): MutableNetwork<N, E> = LinkedNetwork<N, E>().also { copy ->
    network.nodes().forEach { copy.addNode(it) }
    network.edges().forEach { edge -> network.incidentNodes(edge).let { copy.addEdge(it.nodeU(), it.nodeV(), edge) } }
  }

  companion object {
    private val instance = GraphFactory()
    @JvmStatic fun getInstance(): GraphFactory = instance
  }
}
