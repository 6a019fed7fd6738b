package y.view;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.view.hierarchy.GroupFeature;

/**
 * Paints a graph: the group nodes, the edges as polylines with their labels, then the other
 * nodes, each through its realizer.
 */
public class DefaultGraph2DRenderer {
  public void paint(Graphics2D g, Graph2D graph) {
    // Group nodes go first, so edges and the other nodes paint over them.
    paintNodes(g, graph, true);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      paintEdge(g, graph, ec.edge());
      EdgeRealizer er = graph.getRealizer(ec.edge());
      // Each edge's labels are painted right after it, so later edges may cover them.
      for (int i = 0; i < er.labelCount(); i++) {
        er.getLabel(i).paint(g);
      }
    }
    paintNodes(g, graph, false);
  }

  /** Group nodes go below the edges, the other nodes above them. */
  private void paintNodes(Graphics2D g, Graph2D graph, boolean groups) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The instanceof result must match the flag, so each node is painted in exactly one pass.
      if (graph.getRealizer(nc.node()) instanceof GroupFeature == groups) {
        graph.getRealizer(nc.node()).paint(g);
      }
    }
  }

  /** Edges and nodes without labels. */
  public void paintSloppy(Graphics2D g, Graph2D graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      paintEdge(g, graph, ec.edge());
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.getRealizer(nc.node()).paintSloppy(g);
    }
  }

  private void paintEdge(Graphics2D g, Graph2D graph, Edge e) {
    YPoint[] path = graph.getPath(e).toArray();
    Path2D.Double line = new Path2D.Double();
    // Needs at least one path point.
    line.moveTo(path[0].x, path[0].y);
    for (int i = 1; i < path.length; i++) {
      line.lineTo(path[i].x, path[i].y);
    }
    g.setColor(graph.getRealizer(e).getLineColor());
    g.draw(line);
  }
}
