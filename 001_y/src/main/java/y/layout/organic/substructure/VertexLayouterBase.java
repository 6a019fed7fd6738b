/*
 * Manages the substructures collected from the main graph. initialize reads the graph's data
 * providers, lets the subclass collect the substructures, places each one through a shared
 * GraphHider and records it under its proxy node. The later methods each forward one lifecycle
 * hook to every collected substructure in list order. The predicates answer per-node questions
 * about visibility, fixing, node type and partition cell, using the providers read in initialize.
 */
package y.layout.organic.substructure;

import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.grid.PartitionCellId;
import y.layout.grid.PartitionGrid;
import y.layout.organic.SmartOrganicLayouter;
import y.util.GraphHider;

/**
 * Base class for layout operations operating on the general vertex structure of the main graph.
 */
abstract class VertexLayouterBase {

  // transient values
  protected SmartOrganicLayouter layouter;
  protected GraphHider hider;

  // data providers of the main graph
  private DataProvider visibilityFilter;
  private DataProvider fixedGroupFlags;
  private DataProvider partitionCells;
  protected DataProvider nodeTypes;

  // helper
  protected List vertices;
  protected int itemCount;
  /**
   * May be null, in which case no node counts as belonging to a vertex.
   */
  private final NodeMap vertexByNode;

  /**
   * Shared type returned for nodes without a type, so all untyped nodes compare as one type.
   */
  static final Object DEFAULT_VALUE = new Object();

  VertexLayouterBase(final SmartOrganicLayouter layouter, final NodeMap vertexByNode) {
    this.layouter = layouter;
    this.vertexByNode = vertexByNode;
  }

  /**
   * Must run before the other methods, since the hider, the providers and the vertex list are only
   * set here.
   */
  public void initialize(final LayoutGraph mainGraph) {
    this.hider = new GraphHider(mainGraph);
    this.visibilityFilter = mainGraph.getDataProvider(FilterManager.VISIBILITY_DPKEY);
    this.fixedGroupFlags = mainGraph.getDataProvider(SmartOrganicLayouter.FIXED_GROUP_DESCENDANT_DPKEY);
    this.partitionCells = mainGraph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
    this.nodeTypes = mainGraph.getDataProvider(Layouter.NODE_TYPE_DPKEY);

    this.vertices = collectVertices(mainGraph);

    for (Iterator it = this.vertices.iterator(); it.hasNext();) {
      Substructure2 v = (Substructure2) it.next();
      v.place(hider);

      // Each proxy node is registered here, which is what hasVertex and isMovable look up later.
      if (v.proxyNode != null && vertexByNode != null) {
        vertexByNode.set(v.proxyNode, v);
      }
    }
  }

  abstract List collectVertices(LayoutGraph mainGraph);

  protected boolean isMovable(final Node node) {
    // A node is movable when it is visible, not fixed, and either outside every vertex or inside
    // one whose starStyle is set.
    return !isHidden(node) && !isFixed(node)
        // not a member of any vertex *or* in a vertex where star layouts are active?
        && (!hasVertex(node) || ((Substructure2) this.vertexByNode.get(node)).starStyle);
  }

  protected boolean hasVertex(final Node node) {
    return vertexByNode != null && vertexByNode.get(node) != null;
  }

  protected boolean isHidden(final Node node) {
    // Without a visibility provider every node counts as visible; otherwise a false value hides
    // the node.
    return visibilityFilter != null && !visibilityFilter.getBool(node);
  }

  protected boolean isFixed(final Node node) {
    return this.fixedGroupFlags != null && this.fixedGroupFlags.getBool(node);
  }

  protected Object getNodeType(final Node node) {
    final Object value = nodeTypes == null ? null : this.nodeTypes.get(node);
    return value == null ? DEFAULT_VALUE : value;
  }

  boolean inSamePartition(final Node a, final Node b) {
    // Without partition cells, all nodes share one partition.
    if (this.partitionCells == null) {
      return true;
    }
    final PartitionCellId ca = (PartitionCellId) this.partitionCells.get(a);
    final PartitionCellId cb = (PartitionCellId) this.partitionCells.get(b);

    // Example: cells X and X give true, X and null give false, null and null give true.
    if (ca != null) {
      return ca.equals(cb);
    }
    return cb == null;
  }

  void restoreVertices() {
    for (Iterator it = vertices.iterator(); it.hasNext();) {
      ((Substructure2) it.next()).beforeHide(hider);
    }
  }

  void prepareVertices() {
    for (Iterator it = vertices.iterator(); it.hasNext();) {
      ((Substructure2) it.next()).afterHide(hider);
    }
  }

  /**
   * Dissolves every vertex of the graph.
   */
  public void layoutVertices() {
    for (Iterator it = vertices.iterator(); it.hasNext();) {
      ((Substructure2) it.next()).dissolve(hider);
    }
  }

  void finalizeVertices() {
    for (Iterator it = vertices.iterator(); it.hasNext();) {
      ((Substructure2) it.next()).afterLayout(hider);
    }
  }

  void exportFlags(final NodeMap nodeFlags) {
    for (Iterator it = this.vertices.iterator(); it.hasNext();) {
      Substructure2 vertex = (Substructure2) it.next();
      // Vertices without a proxy node have no node to carry a flag and are skipped.
      if (vertex.proxyNode == null) {
        continue;
      }
      nodeFlags.setBool(vertex.proxyNode, vertex.isApplicable());
    }
  }

}
