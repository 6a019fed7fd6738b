package examples;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.grouping.GroupingKeys;
import y.layout.seriesparallel.DefaultPortAssignment;
import y.layout.seriesparallel.SeriesParallelLayouter;
import y.util.DataProviderAdapter;

/**
 * The series-parallel layout of 001_y (y.layout.seriesparallel) on a graph of parts in series and
 * in parallel, with ports spread along the nodes and octilinear corners; a graph that is not
 * series-parallel refused, then laid out with general graph handling, its extra edge routed
 * afterwards; a graph with two of its nodes in a group, the group fitted around them.
 */
public class Part001SeriesParallel {
  /**
   * This map is replaced by every call to graph(). The providers below read it at layout time, so
   * it must still belong to that graph.
   */
  static NodeMap names;

  /** A graph of 40x30 nodes named by letters, with edges such as "ab bc". */
  static LayoutGraph graph(String nodes, String edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    names = g.createNodeMap();
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) {
      names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
      g.setSize(v[i], 40, 30);
    }
    // Tokens are separated by single spaces: source letter, then target letter. An unknown letter
    // gives -1 and the lookup throws.
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    return g;
  }

  static void print(String title, LayoutGraph g) {
    System.out.println(title);
    StringBuilder sb = new StringBuilder("  nodes:");
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      sb.append(String.format(" %s(%.0f,%.0f)", names.get(nc.node()), g.getCenterX(nc.node()), g.getCenterY(nc.node())));
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      System.out.println("  " + names.get(e.source()) + names.get(e.target()) + " " + g.getPath(e));
    }
  }

  public static void main(String[] args) {
    run();
  }

  public static void run() {
    System.out.println("== series-parallel layout");
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    // s forks to a (then b) and to c, both join at t; s-t directly as well; t then u
    LayoutGraph g = graph("sabctu", "sa ab bt sc ct st tu");
    layouter.doLayout(g);
    print("a-b and c in parallel with s-t, then u:", g);

    layouter.setDefaultPortAssignment(new DefaultPortAssignment(DefaultPortAssignment.MODE_DISTRIBUTED,
        DefaultPortAssignment.FORK_STYLE_OUTSIDE_NODE));
    layouter.setRoutingStyle(SeriesParallelLayouter.ROUTING_STYLE_OCTILINEAR);
    // Branches s-a-d and s-b-d join at d, and c runs from s to t alongside them.
    g = graph("sabcdt", "sa sb sc ad bd dt ct");
    layouter.doLayout(g);
    print("ports spread, octilinear corners:", g);

    layouter = new SeriesParallelLayouter();
    // ab links the parallel branches s-a-t and s-b-t, so the graph is not series-parallel.
    g = graph("sabt", "sa sb at bt ab");
    try {
      layouter.doLayout(g);
    } catch (IllegalArgumentException e) {
      System.out.println("a-b across the parallel: " + e.getMessage());
    }
    // The same layouter is reused after the refusal.
    layouter.setGeneralGraphHandling(true);
    layouter.doLayout(g);
    print("the same with general graph handling:", g);

    // a and b in the group g
    g = graph("sabtg", "sa sb at bt");
    // g is index 4, the last letter of "sabtg".
    final Node group = g.getNodeArray()[4];
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        // Each node is its own id, so the parent provider returns the group node itself.
        return node;
      }
    });
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        // Only the single letters a and b match, and the group "g" gets no parent.
        return "ab".contains((String) names.get(node)) ? group : null;
      }
    });
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == group;
      }
    });
    // A new layouter, without general graph handling.
    new SeriesParallelLayouter().doLayout(g);
    print("a and b in group g:", g);
    System.out.println("  g: " + g.getRectangle(group));
  }
}
