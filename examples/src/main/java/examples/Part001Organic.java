/*
 * Runs organic, radial, single-cycle, orthogonal routing and labeling examples on small
 * letter-named graphs, printing node centres and bent edges. graph() replaces the static names map
 * for each graph, so print() and the node-type provider name only the nodes of the last graph
 * built. Per-node, per-edge and per-label choices are passed as anonymous DataProviderAdapters
 * that compare identity with a captured object. One SmartOrganicLayouter runs the first two graphs
 * and the star-size check, so its settings carry over between those calls.
 */
package examples;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.OrientedRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelLayoutImpl;
import y.layout.labeling.SALabeling;
import y.layout.Layouter;
import y.layout.circular.NodeTypeAwareSequencer;
import y.layout.circular.SingleCycleLayouter;
import y.layout.radial.RadialLayouter;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.DataProviderAdapter;

/**
 * The organic layout of 001_y (y.layout.organic with its substructures) on a graph with a star, a
 * cycle and a chain, on nodes in parallel between two others, with one node kept fixed; then a star
 * size the star finder refuses. Then the radial layout about a marked center and about the nodes of
 * highest degree of two components. Nodes on one circle, grouped by type. Then orthogonal edge routes for all edges and for selected
 * edges only, and a selection asked for but not given. Then labels placed off nodes and each other,
 * and a label left out of the selection.
 */
public class Part001Organic {
  /**
   * Belongs to the last graph built, because graph() replaces it on every call.
   */
  static NodeMap names;

  /** A graph of 30x30 nodes named by letters, with edges such as "ab bc". */
  static LayoutGraph graph(String nodes, String edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    names = g.createNodeMap();
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) {
      names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
      g.setSize(v[i], 30, 30);
    }
    // The first two characters of each token name the source and target. An unknown letter makes
    // indexOf -1, and an empty edges string fails at charAt(0).
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    return g;
  }

  static void print(String title, LayoutGraph g) {
    System.out.println(title);
    StringBuilder sb = new StringBuilder("  nodes:");
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      sb.append(String.format(" %s(%.0f,%.0f)", names.get(nc.node()), g.getCenterX(nc.node()), g.getCenterY(nc.node())));
    System.out.println(sb);
    StringBuilder eb = new StringBuilder("  bends:");
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges without bends are left out, so a straight-line layout prints an empty "bends:" line.
      if (g.getEdgeLayout(e).pointCount() > 0) eb.append(' ').append(names.get(e.source())).append(names.get(e.target())).append(g.getPath(e));
    }
    System.out.println(eb);
  }

  public static void run() {
    System.out.println("== organic layout");
    SmartOrganicLayouter layouter = new SmartOrganicLayouter();
    // The four substructure styles stay set on this shared layouter for every later doLayout call
    // on it.
    layouter.setStarSubstructureStyle((byte) 1);
    layouter.setCycleSubstructureStyle((byte) 1);
    layouter.setChainSubstructureStyle((byte) 1);
    layouter.setParallelSubstructureStyle((byte) 1);
    // star a-bcde, cycle fghi hanging at a, chain jkl hanging at f... a-j
    LayoutGraph g = graph("abcdefghijkl", "ab ac ad ae af fg gh hi if aj jk kl");
    layouter.doLayout(g);
    print("star, cycle and chain around a:", g);

    g = graph("stuvwx", "su ut sv vt sw wt sx xt");
    layouter.doLayout(g);
    print("u, v, w, x in parallel between s and t:", g);

    g = graph("abcd", "ab bc cd da");
    // a is moved to (500,500) first. The subset provider below returns false only for a, which
    // keeps a out of the node subset.
    g.setCenter(g.firstNode(), 500, 500);
    final Node fixed = g.firstNode();
    g.addDataProvider(SmartOrganicLayouter.NODE_SUBSET_DATA, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node != fixed;
      }
    });
    // A new layouter, so the substructure styles set above do not apply here.
    new SmartOrganicLayouter().doLayout(g);
    print("a square with a kept at (500,500):", g);

    // The star size is set on the shared layouter, and the layout of a three-node star is expected
    // to throw IllegalArgumentException.
    layouter.setStarSubstructureSize(2);
    try {
      layouter.doLayout(graph("abc", "ab ac"));
    } catch (IllegalArgumentException e) {
      System.out.println("star size 2: " + e.getMessage());
    }

    System.out.println("== radial layout");
    g = graph("abcdef", "ab bc cd be bf");
    // Index 1 in creation order is b.
    final Node center = g.getNodeArray()[1];
    g.addDataProvider(RadialLayouter.CENTER_NODES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == center;
      }
    });
    new RadialLayouter().doLayout(g);
    print("b in the middle, c-d outwards:", g);
    g = graph("abcde", "ab ac de");
    new RadialLayouter().doLayout(g);
    // No center provider is registered for this graph.
    print("two components about an empty middle:", g);

    System.out.println("== one circle");
    // "ab" appears twice, so a and b are joined by two parallel edges.
    g = graph("abcdef", "ab bc cd de ef fa ab");
    final String vowels = "ae";
    g.addDataProvider(Layouter.NODE_TYPE_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        // a and e map to "vowel" and the rest to "consonant"; names here is this graph's map.
        return vowels.contains((String) names.get(node)) ? "vowel" : "consonant";
      }
    });
    SingleCycleLayouter cycle = new SingleCycleLayouter();
    cycle.setNodeSequencer(new NodeTypeAwareSequencer());
    cycle.doLayout(g);
    print("vowels a, e side by side:", g);

    System.out.println("== orthogonal edge routes");
    g = graph("abcd", "ab ac ad");
    Node[] v = g.getNodeArray();
    // b at (200,100), c at (200,-100), d at (10,200), while a keeps its position.
    g.setCenter(v[1], 200, 100);
    g.setCenter(v[2], 200, -100);
    g.setCenter(v[3], 10, 200);
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.doLayout(g);
    print("a to b, c and d:", g);
    // With this setting the router needs a selection, so the doLayout below is expected to throw
    // IllegalStateException until a provider is registered.
    router.setSphereOfAction((byte) 2);
    g = graph("abc", "ab ac");
    g.setCenter(g.getNodeArray()[1], 200, 100);
    g.setCenter(g.getNodeArray()[2], 200, -100);
    try {
      router.doLayout(g);
    } catch (IllegalStateException e) {
      System.out.println("no selection: " + e.getMessage());
    }
    // Edge array index 0 is a->b, the first edge created.
    final Object first = g.getEdgeArray()[0];
    // The key is taken from the router itself, so the provider is registered under the key the
    // router reads.
    g.addDataProvider(router.getSelectedEdgesDpKey(), new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == first;
      }
    });
    router.doLayout(g);
    print("only a to b selected:", g);

    System.out.println("== labeling");
    g = graph("abc", "ab");
    v = g.getNodeArray();
    g.setCenter(v[1], 100, 0);
    g.setCenter(v[2], 0, 40);
    g.setCenter(v[0], 0, 0);
    NodeLabelLayoutImpl nodeLabel = new NodeLabelLayoutImpl();
    // a's label box is placed over c, as the next print states.
    nodeLabel.setOrientedBox(new OrientedRectangle(-10, 30, 20, 10));
    EdgeLabelLayoutImpl edgeLabel = new EdgeLabelLayoutImpl(new OrientedRectangle(0, 0, 30, 10), null, null);
    ((DefaultLayoutGraph) g).setLabelLayout(v[0], new NodeLabelLayout[] {nodeLabel});
    ((DefaultLayoutGraph) g).setLabelLayout(g.getEdgeArray()[0], new EdgeLabelLayout[] {edgeLabel});
    System.out.println("a's label starts on c: " + nodeLabel.getOrientedBox().getBoundingBox());
    new SALabeling().doLayout(g);
    System.out.println("a's label: " + nodeLabel.getOrientedBox().getBoundingBox() + ", ab's label: " + edgeLabel.getOrientedBox().getBoundingBox());
    // The box is reset before the second run so that an unchanged result shows the node label was
    // outside the selection.
    nodeLabel.setOrientedBox(new OrientedRectangle(-10, 30, 20, 10));
    SALabeling labeling = new SALabeling();
    // The selection key must match the "selected" provider below, which is true only for the edge
    // label.
    labeling.setSelection("selected");
    final Object selectedLabel = edgeLabel;
    g.addDataProvider("selected", new DataProviderAdapter() {
      public boolean getBool(Object label) {
        return label == selectedLabel;
      }
    });
    labeling.doLayout(g);
    System.out.println("only ab's label selected, a's stays: " + nodeLabel.getOrientedBox().getBoundingBox());
  }

  public static void main(String[] args) {
    run();
  }
}
