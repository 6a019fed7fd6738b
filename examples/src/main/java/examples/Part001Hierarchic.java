/*
 * Lays out small graphs of named 30x20 nodes with one shared HierarchicLayouter and prints each
 * node's layer and centre plus each edge's path. The scenes are a DAG, a cycle, swim lanes, layer
 * constraints (including a factory used after dispose), edge labels with a port candidate, long
 * edges that span layers, and nodes with more edges than fit on one side. Node names live in a
 * static map that graph() replaces, and node(), print() and the checkers read it. Each scene
 * therefore builds, lays out and prints its graph before the next graph is built.
 */
package examples;

import layout.hierarchic.incremental.HierarchicLayouter;
import layout.hierarchic.incremental.LayerConstraintFactory;
import layout.hierarchic.incremental.SwimLaneDescriptor;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/**
 * The hierarchic layout of 001_y (layout.hierarchic.incremental) on a DAG, a graph with a back
 * edge, a graph in swim lanes and with layer constraints; then a constraint factory used after
 * dispose.
 */
public class Part001Hierarchic {
  /**
   * Holds only the names of the most recently built graph. node(), print(), printNodeCrossings and
   * printPortsOffSide on an older graph would find no names.
   */
  static NodeMap names;

  /** A graph of 30x20 nodes named by letters, with directed edges such as "ab bc". */
  static LayoutGraph graph(String nodes, String edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    names = g.createNodeMap();
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) {
      names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
      g.setSize(v[i], 30, 20);
    }
    // Two letters per token as in "ab bc", looked up by indexOf. An unknown letter throws, and an
    // empty edges string throws on charAt(0).
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    return g;
  }

  static Node node(LayoutGraph g, String name) {
    // A linear search by name that returns null when no node has that name.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) if (name.equals(names.get(nc.node()))) return nc.node();
    return null;
  }

  static void print(String title, LayoutGraph g) {
    System.out.println(title);
    StringBuilder sb = new StringBuilder("  nodes (layer: position):");
    // The distinct centre y values, sorted.
    java.util.TreeSet<Double> rows = new java.util.TreeSet<>();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) rows.add(g.getCenterY(nc.node()));
    // A node's layer is the number of distinct centre y values below its own. For centres at y 10,
    // 60 and 110 that gives L0, L1 and L2, and nodes with equal y share a layer number.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      sb.append(' ').append(names.get(nc.node())).append(" L").append(rows.headSet(g.getCenterY(nc.node())).size())
          .append(": (").append(g.getCenterX(nc.node())).append(',').append(g.getCenterY(nc.node())).append(')');
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      System.out.println("  " + names.get(e.source()) + "->" + names.get(e.target()) + ": " + g.getPath(e));
    }
  }

  public static void run() {
    // One layouter serves every scene; swim lanes, labels and ports come from data providers
    // attached to each graph.
    HierarchicLayouter layouter = new HierarchicLayouter();
    LayoutGraph dag = graph("abcd", "ab ac bd cd ad");
    layouter.doLayout(dag);
    print("Hierarchic layout of a DAG (a->d spans two layers):", dag);

    LayoutGraph cyclic = graph("abc", "ab bc ca");
    layouter.doLayout(cyclic);
    print("A graph with the back edge c->a:", cyclic);

    LayoutGraph lanes = graph("abcde", "ab ac ad de");
    NodeMap lane = lanes.createNodeMap();
    SwimLaneDescriptor left = new SwimLaneDescriptor("1 left"), right = new SwimLaneDescriptor("2 right");
    lane.set(node(lanes, "a"), right);
    lane.set(node(lanes, "b"), right);
    lane.set(node(lanes, "c"), right);
    lane.set(node(lanes, "d"), left);
    lane.set(node(lanes, "e"), left);
    // Only the lanes graph carries this provider, so later scenes are laid out without lanes.
    lanes.addDataProvider(HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY, lane);
    layouter.doLayout(lanes);
    print("Swim lanes (d, e left; a, b, c right):", lanes);

    LayoutGraph constrained = graph("abcd", "ab ac");
    // The factory is bound to constrained and filled before doLayout.
    LayerConstraintFactory cf = layouter.createLayerConstraintFactory(constrained);
    cf.addPlaceNodeBelowConstraint(node(constrained, "b"), node(constrained, "d"));
    cf.addPlaceNodeInSameLayerConstraint(node(constrained, "d"), node(constrained, "c"));
    layouter.doLayout(constrained);
    print("Layer constraints (d below b, c in the layer of d):", constrained);
    // After dispose, adding a constraint is expected to throw IllegalStateException; that
    // exception is caught and its message printed.
    cf.dispose();
    try {
      cf.addPlaceNodeAtTopConstraint(node(constrained, "a"));
    } catch (IllegalStateException ex) {
      System.out.println("Constraint factory used after dispose: " + ex.getMessage());
    }

    // Edge labels: at an end of an edge between layers, at the end of a same-layer edge (b, c in
    // one layer), at a port; a port candidate on the west side of d.
    LayoutGraph labelled = graph("abcd", "ab ac bc ad");
    LayerConstraintFactory same = layouter.createLayerConstraintFactory(labelled);
    same.addPlaceNodeInSameLayerConstraint(node(labelled, "b"), node(labelled, "c"));
    // Each row gives the edge's letter pair, a tag, and the place-along-edge and side-of-edge
    // values, which are parsed as bytes.
    String[][] wanted = {{"ab", "src", "1", "4"}, {"ab", "tgt", "2", "1"}, {"bc", "src", "1", "1"}, {"ac", "tport", "16", "1"}};
    y.base.EdgeMap labelMap = labelled.createEdgeMap();
    java.util.List<Object[]> shown = new java.util.ArrayList<>();
    // Every edge gets an array holding one label per matching row; edges without a matching row
    // get an empty array.
    for (EdgeCursor ec = labelled.edges(); ec.ok(); ec.next()) {
      String name = "" + names.get(ec.edge().source()) + names.get(ec.edge().target());
      java.util.List<y.layout.LabelLayoutData> list = new java.util.ArrayList<>();
      for (String[] w : wanted) {
        if (!w[0].equals(name)) continue;
        y.layout.PreferredPlacementDescriptor ppd = new y.layout.PreferredPlacementDescriptor();
        ppd.setPlaceAlongEdge(Byte.parseByte(w[2]));
        ppd.setSideOfEdge(Byte.parseByte(w[3]));
        y.layout.LabelLayoutData label = new y.layout.LabelLayoutData(new y.geom.OrientedRectangle(0, 0, 24, 10), ppd);
        list.add(label);
        // The tag and label are kept together so the label's position can be read after the layout
        // has run.
        shown.add(new Object[] {name + " " + w[1], label});
      }
      labelMap.set(ec.edge(), list.toArray(new y.layout.LabelLayoutData[0]));
    }
    labelled.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labelMap);
    NodeMap ports = labelled.createNodeMap();
    y.layout.PortCandidateSet west = new y.layout.PortCandidateSet();
    west.add(y.layout.PortCandidate.createCandidate(8));
    ports.set(node(labelled, "d"), west);
    labelled.addDataProvider(y.layout.PortCandidateSet.NODE_DP_KEY, ports);
    layouter.doLayout(labelled);
    print("Edge labels (b, c in one layer; d has its port on the west side):", labelled);
    for (Object[] l : shown) {
      y.layout.LabelLayoutData label = (y.layout.LabelLayoutData) l[1];
      System.out.println("  label " + l[0] + " at (" + label.getX() + ',' + label.getY() + ") size " + label.getWidth() + 'x' + label.getHeight());
    }
    // Disposed only after the layout that used its constraint.
    same.dispose();
    longEdges(layouter);
    shortSides(layouter);
  }

  // Long edges pass the layers they span beside those layers' nodes.

  /** A graph of nodes given as "name:WxH" and directed edges such as "ab bc". */
  static LayoutGraph sized(String nodes, String edges) {
    // Each spec is "name:WxH"; the name is its first character, so names must be one character
    // long.
    String[] specs = nodes.split(" ");
    StringBuilder letters = new StringBuilder();
    for (String n : specs) letters.append(n.charAt(0));
    LayoutGraph g = graph(letters.toString(), edges);
    NodeCursor nc = g.nodes();
    for (String n : specs) {
      // substring(2) skips the name and the colon, so "r:60x30" yields 60 and 30.
      String[] wh = n.substring(2).split("x");
      // Assumes g.nodes() visits nodes in the order graph() created them, which matches the order
      // of the specs.
      g.setSize(nc.node(), Double.parseDouble(wh[0]), Double.parseDouble(wh[1]));
      nc.next();
    }
    return g;
  }

  /** Prints the edges whose path crosses the inside of a node other than their own ends. */
  static void printNodeCrossings(LayoutGraph g) {
    int count = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      y.geom.YPointPath path = g.getPath(e);
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        if (nc.node() == e.source() || nc.node() == e.target()) continue;
        y.geom.YRectangle r = g.getRectangle(nc.node());
        // Shrinking the box by 0.01 on each side keeps a segment that only touches a node's border
        // from counting as a crossing.
        java.awt.geom.Rectangle2D inside = new java.awt.geom.Rectangle2D.Double(r.x + 0.01, r.y + 0.01, r.width - 0.02, r.height - 0.02);
        for (y.geom.YLineSegmentCursor sc = path.lineSegments(); sc.ok(); sc.next()) {
          y.geom.LineSegment s = sc.lineSegment();
          if (inside.intersectsLine(s.getFirstEndPoint().x, s.getFirstEndPoint().y, s.getSecondEndPoint().x, s.getSecondEndPoint().y)) {
            System.out.println("  " + names.get(e.source()) + "->" + names.get(e.target()) + " crosses " + names.get(nc.node()));
            count++;
            // Counts each edge-node pair at most once; an edge through two nodes adds 2.
            break;
          }
        }
      }
    }
    System.out.println("  edges crossing a node: " + count);
  }

  static void longEdges(HierarchicLayouter layouter) {
    // r->f spans three layers past nodes of mixed sizes, including b at 80x40.
    LayoutGraph dag = sized("r:60x30 a:30x20 b:80x40 c:30x60 d:30x20 e:50x30 f:30x20", "ra rb rc ad bd ce ae df ef rf bf");
    layouter.doLayout(dag);
    print("Long edges beside the nodes of the layers they span (r->f spans three, b is 80x40):", dag);
    printNodeCrossings(dag);
    LayoutGraph chain = sized("s:30x20 t:30x20 u:30x20 v:30x20 w:30x20 x:120x30", "st tu uv vw sv sw tw sx");
    layouter.doLayout(chain);
    print("A chain s-t-u-v-w with shortcuts s-v, s-w, t-w and x (120x30) below s:", chain);
    printNodeCrossings(chain);
  }

  // More edges at a side than fit 10 apart.

  static void shortSides(HierarchicLayouter layouter) {
    // Six edges leave R's 30-wide bottom side. Six ports 10 apart would span 50, more than the
    // width of R.
    LayoutGraph wide = sized("R:30x20 a:30x20 b:30x20 c:30x20 d:30x20 e:30x20 f:30x20", "Ra Rb Rc Rd Re Rf");
    layouter.doLayout(wide);
    print("R (30x20) with six children:", wide);
    printPortsOffSide(wide, node(wide, "R"));
    // T is only 10 wide and receives six edges.
    LayoutGraph tall = sized("T:10x40 a:30x20 b:30x20 c:30x20 d:30x20 e:30x20 f:30x20", "aT bT cT dT eT fT");
    layouter.doLayout(tall);
    print("T (10x40) with six parents:", tall);
    printPortsOffSide(tall, node(tall, "T"));
  }

  /** Prints the ends of the node's edges and how many lie outside the node's box. */
  static void printPortsOffSide(LayoutGraph g, Node n) {
    StringBuilder sb = new StringBuilder("  ports of " + names.get(n) + " [" + g.getX(n) + ".." + (g.getX(n) + g.getWidth(n)) + "]:");
    int off = 0;
    for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
      // Uses the source end when n is the edge's source and the target end otherwise.
      y.geom.YPoint p = ec.edge().source() == n ? g.getSourcePointAbs(ec.edge()) : g.getTargetPointAbs(ec.edge());
      sb.append(" (").append(p.x).append(',').append(p.y).append(')');
      // A port counts as off when the point lies outside the node's rectangle.
      off += g.getRectangle(n).contains(p) ? 0 : 1;
    }
    System.out.println(sb);
    System.out.println("  ports off their node's side: " + off);
  }

  public static void main(String[] args) {
    run();
  }
}
