package y.layout.orthogonal.partition;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.biconnected.DebugFlags;
import y.layout.planar.SubdivisionHandler;

/**
 * Prepares the graph for the partition layout and restores it afterwards: a node turned by an odd
 * number of quarter turns (the primary provider) is laid out with width and height swapped and
 * gets them back after the layout; edges with a group (the secondary provider) are marked in the
 * edge groups and oriented along paths (bend group 1). Its flag is a guard that stays 0.
 */
public class PartitionProcessor {
  public static int flag;
  private SubdivisionHandler subdivisionHandler;
  private boolean useDrawingEmbedder;
  private EdgeMap edgeGroups;

  public void setSubdivisionHandler(SubdivisionHandler subdivisionHandler) {
    this.subdivisionHandler = subdivisionHandler;
  }

  public void setUseDrawingEmbedder(boolean useDrawingEmbedder) {
    this.useDrawingEmbedder = useDrawingEmbedder;
  }

  public EdgeMap getEdgeGroups() {
    return edgeGroups;
  }

  public void prepare(LayoutGraph graph, NodeMap nodeOrientations, DataProvider primary, DataProvider secondary,
      NodeMap ports) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Without a primary provider every node counts as unturned (0 turns).
      int turns = primary != null ? primary.getInt(v) : 0;
      // Stored for every node, so applyOrientations can undo exactly the swaps made here.
      nodeOrientations.setInt(v, turns);
      // 1 or 3 turns swap width and height; 0 or 2 do not. A negative odd count gives -1 here and
      // swaps too.
      if (turns % 2 != 0) {
        swapSize(graph, v);
      }
    }
    // A new map on each call; it has to be released with dispose.
    edgeGroups = graph.createEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // An edge counts as grouped when the provider has any non-null value for it; the value
      // itself is not read.
      edgeGroups.setBool(ec.edge(), secondary != null && secondary.get(ec.edge()) != null);
    }
  }

  public void prepareFlags(LayoutGraph graph, DebugFlags flags, EdgeMap edgeDirections, NodeMap nodeOrientations,
      EdgeMap edgeWidths) {
    // Needs prepare to have run first, since edgeGroups is made there.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      flags.setEdgeState(ec.edge(), 0);
      flags.setBendGroup(ec.edge(), edgeGroups.getBool(ec.edge()) ? 1 : 0);
    }
  }

  public void applyOrientations(LayoutGraph graph, NodeMap nodeOrientations) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Reads the turns stored by prepare; calling this twice swaps the sizes again.
      if (nodeOrientations.getInt(nc.node()) % 2 != 0) {
        swapSize(graph, nc.node());
      }
    }
  }

  public void dispose(LayoutGraph graph) {
    // A second call does nothing, as the field is set to null.
    if (edgeGroups != null) {
      graph.disposeEdgeMap(edgeGroups);
      edgeGroups = null;
    }
  }

  private static void swapSize(LayoutGraph graph, Node v) {
    // The centre is read first and set back, so the node turns in place around it.
    double x = graph.getCenterX(v), y = graph.getCenterY(v);
    graph.setSize(v, graph.getHeight(v), graph.getWidth(v));
    graph.setCenter(v, x, y);
  }
}
