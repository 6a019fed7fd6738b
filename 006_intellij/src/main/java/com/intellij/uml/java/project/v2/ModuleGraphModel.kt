/*
 * Builds, off the calling thread, the dependency graph reachable from the seed module through the
 * configurator's order entries. recomputeGraph walks the modules depth-first and collects edges,
 * then classifies and deduplicates them into a fresh network. That network replaces graph in one
 * volatile write, so readers see either the old graph or the finished new one. The two show flags
 * are read during the walk, so a change to them applies at the next recomputeGraph.
 */
package com.intellij.uml.java.project.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleOrderEntry
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.uml.java.project.ModuleItem
import com.intellij.util.graph.GraphFactory
import com.intellij.util.graph.MutableNetwork
import java.util.concurrent.CompletableFuture

/**
 * The modules the seed module depends on, directly or not, as a graph: test dependencies and libraries only when the
 * settings ask for them. The graph is rebuilt by [recomputeGraph] on a pooled thread.
 */
class ModuleGraphModel(val project: Project, val seedModule: ModuleItem, private val myContext: StructureConfigurableContext) : Disposable {
  var showTestDependencies: Boolean = false
  var showLibraries: Boolean = false

  @Volatile var graph: MutableNetwork<ModuleItem, ModuleEdge> = GraphFactory.getInstance().emptyMutableNetwork()
    private set

  fun isTestDependency(edge: ModuleEdge): Boolean = edge.scope == DependencyScope.TEST

  /**
   * Without an executor, runAsync runs the walk on the common fork-join pool; the future completes
   * once graph has been replaced.
   */
  fun recomputeGraph(): CompletableFuture<Void> = CompletableFuture.runAsync {
    val newGraph = GraphFactory.getInstance().emptyMutableNetwork<ModuleItem, ModuleEdge>()
    val edges = ArrayList<ModuleEdge>()
    val visited = HashSet<ModuleItem>()
    fun visit(item: ModuleItem) {
      // Each item is expanded only once, which ends the walk on cycles between modules.
      if (!visited.add(item)) return
      newGraph.addNode(item)
      val entries = myContext.modulesConfigurator.getRootModel(item.module!!).orderEntries
        .filter { showTestDependencies || it.scope != DependencyScope.TEST }
      for (entry in entries) {
        when (entry) {
          is ModuleOrderEntry -> {
            val target = ModuleItem(entry.module)
            edges.add(ModuleEdge(item, target, if (item == seedModule) ModuleConnectionType.COLORED_MODULE else ModuleConnectionType.MODULE, entry.scope))
            // what a dependency exports is a dependency of this module too, unless it is this module
            myContext.modulesConfigurator.getRootModel(entry.module).orderEntries.filter { it.isExported }.forEach { exported ->
              when (exported) {
                is ModuleOrderEntry -> if (ModuleItem(exported.module) != item) edges.add(ModuleEdge(item, ModuleItem(exported.module), ModuleConnectionType.MODULE_IMPLICIT, entry.scope))
                is LibraryOrderEntry -> if (showLibraries) edges.add(ModuleEdge(item, ModuleItem(null, exported.libraryName), ModuleConnectionType.LIB_IMPLICIT, entry.scope))
              }
            }
            // Recursing here makes the walk depth-first, and the target's own entries become edges
            // from the target, not from this module.
            visit(target)
          }
          is LibraryOrderEntry -> if (showLibraries) edges.add(ModuleEdge(item, ModuleItem(null, entry.libraryName), ModuleConnectionType.LIB, entry.scope))
        }
      }
    }
    visit(seedModule)
    // Sorting on a Boolean puts false first, and the sort is stable, so direct edges come before
    // implicit ones. Since at most one edge is kept for each source and target pair, a direct
    // dependency wins over the same pair reached through an export.
    for (edge in edges.sortedBy { it.connectionType == ModuleConnectionType.MODULE_IMPLICIT || it.connectionType == ModuleConnectionType.LIB_IMPLICIT }) {
      // An edge lies on a cycle when its target module can reach its source through the collected
      // edges, implicit ones included. With edges from A to B and from B to A, both become
      // CIRCLE_DEPENDENCY; library targets never do.
      val onCycle = edge.target.module != null && reaches(edges, edge.target, edge.source)
      val shown = if (onCycle) edge.copy(connectionType = ModuleConnectionType.CIRCLE_DEPENDENCY) else edge
      if (newGraph.edges().none { it.source == shown.source && it.target == shown.target }) newGraph.addEdge(shown.source, shown.target, shown)
    }
    graph = newGraph
  }

  /**
   * Runs a breadth-first search over the edge list. Each item is compared with the target before
   * the seen check, so a start equal to the target returns true.
   */
  private fun reaches(edges: List<ModuleEdge>, from: ModuleItem, to: ModuleItem): Boolean {
    val seen = HashSet<ModuleItem>()
    val queue = ArrayDeque(listOf(from))
    while (queue.isNotEmpty()) {
      val item = queue.removeFirst()
      if (item == to) return true
      if (seen.add(item)) edges.filter { it.source == item }.forEach { queue.add(it.target) }
    }
    return false
  }

  override fun dispose() {}
}
