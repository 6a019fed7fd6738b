package graph.layout.router.polyline;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.util.Maps;

/**
 * An edge bundle consists of a set of edges that share a common node.
 */
class EdgeBundle {
  private final Node source;
  private final EdgeList edges;

  private final Object key;
  private Node pivot;
  private Edge pivotEdge;
  private boolean selected;
  private boolean useSource;

  private EdgeMap sourceFlags;
  private EdgeMap targetFlags;

  private EdgeMap paths;
  private CellEntrance entrance;

  /**
   * Creates a new bundle that originates from a common {@link Node} and to which all specified edges
   * are assigned to.
   */
  EdgeBundle(final Node source, final EdgeList edges, boolean selected, boolean useSource, Object key, BundleManager manager) {
    this.source = source;
    this.key = key;
    this.edges = edges;
    this.selected = selected;
    this.useSource = useSource;
    sourceFlags = Maps.createHashedEdgeMap();
    targetFlags = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (e.source() == source) {
        // An edge at this end joins the bundle only if its key matches; with useSource the primary
        // key is checked, otherwise the secondary one.
        if (useSource && key.equals(manager.getPrimaryKey(e, true)) || !useSource && key.equals(manager.getSecondaryKey(e, true))) {
          sourceFlags.setBool(e, true);
            if (useSource) {
                // The matched key is cleared so the same edge end cannot be claimed again by
                // another bundle with an equal key.
                manager.setPrimaryKey(e, null, true);
            } else {
              manager.setSecondaryKey(e, null, true);
            }
        }
      }
      // This is not an else branch: a self-loop at the bundle node can be flagged at both ends.
      if (e.target() == source) {
        if (useSource && key.equals(manager.getPrimaryKey(e, false)) || !useSource && key.equals(manager.getSecondaryKey(e, false))) {
          targetFlags.setBool(e, true);
          if (useSource) {
            manager.setPrimaryKey(e, null, false);
          } else {
            manager.setSecondaryKey(e, null, false);
          }
        }
      }
    }
  }

  /**
   * Retrieves the key of this bundle, i.e. the object that is compared with {@link BundleManager#getPrimaryKey(y.base.Edge, boolean)}
   * if this bundle uses the source, or with {@link BundleManager#getSecondaryKey(y.base.Edge, boolean)} otherwise.
   */
  Object getKey() {
    return key;
  }

  /**
   * Gets the role of this bundle, i.e. whether its key is matched against the primary or the secondary keys.
   */
  boolean isUseSource() {
    return useSource;
  }

  /**
   * Retrieves the source node of this bundle. This node either coincides with the source
   * of the included edges or with their target.
   */
  Node getSource() {
    return source;
  }

  /**
   * Returns the contained edges.
   */
  EdgeList getEdges() {
    return edges;
  }

  /**
   * Retrieves true if the specified edge has been flagged source-side in this bundle.
   * This does not necessarily mean that it has also been flagged target-side.
   */
  boolean isSourceFlagged(final Edge e) {
    return sourceFlags.getBool(e);
  }

  /**
   * Retrieves true if the specified edge has been flagged target-side in this bundle.
   * This does not necessarily mean that it has also been flagged source-side.
   */
  boolean isTargetFlagged(final Edge e) {
    return targetFlags.getBool(e);
  }

  /**
   * Swaps the source-side and the target-side flag of the specified edge.
   */
  void swapFlags(final Edge e) {
    final boolean sf = sourceFlags.getBool(e);
    final boolean tf = targetFlags.getBool(e);
    // Both values are read before either is written, so the swap never overwrites one flag with
    // the other.
    targetFlags.setBool(e, sf);
    sourceFlags.setBool(e, tf);
  }

  /**
   * Returns the node at which the edges of this bundle are collected.
   */
  Node getPivot() {
    return pivot;
  }

  /**
   * Retrieves true in case a pivot has been assigned to this edge bundle.
   */
  boolean hasPivot() {
    return pivot != null;
  }

  /**
   * Sets a new pivot node for this edge bundle.
   */
  void setPivot(Node pivot) {
    this.pivot = pivot;
  }

  /**
   * Returns the pivot edge of this bundle.
   */
  Edge getPivotEdge() {
    return pivotEdge;
  }

  /**
   * Pivot edge setter.
   */
  void setPivotEdge(Edge pivotEdge) {
    this.pivotEdge = pivotEdge;
  }

  /**
   * Returns whether this bundle is selected.
   */
  boolean isSelected() {
    return selected;
  }

  /**
   * Sets the local path for the specified edge internally.
   */
  void putPath(final Edge edge, final Path path) {
    // The map is created lazily; until then getPath returns null for every edge.
    if (paths == null) {
      paths = Maps.createHashedEdgeMap();
    }
    paths.set(edge, path);
  }

  /**
   * Returns the local path that was recorded for the specified edge.
   */
  Path getPath(Edge edge) {
    return paths != null ? (Path) paths.get(edge) : null;
  }

  void setEntrance(CellEntrance entrance) {
      this.entrance = entrance;
  }

  CellEntrance getEntrance() {
      return entrance;
  }
}
