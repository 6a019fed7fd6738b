package examples;

import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YDimension;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.multipage.LayoutContext;
import y.layout.multipage.MultiPageLayouter;
import y.layout.multipage.NodeInfo;
import y.layout.tree.TreeLayouter;
import y.layout.tree.TreeReductionStage;
import y.util.DataProviderAdapter;

/**
 * The multi-page layout of 001_y (y.layout.multipage): a tree too big for one page split into
 * pages, the cut edges ending at connectors that point to each other; then the same tree with an
 * extra edge marked as a non-tree edge, cut into two connectors, and a node kept on two pages
 * whose moved subtree a proxy references; a forest of two small trees sharing one page; then a page size of zero,
 * refused.
 */
public class Part001Pages {

  /** A complete binary tree of 40x30 nodes; node i has the children 2i+1 and 2i+2. */
  static LayoutGraph tree(int size) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[size];
    for (int i = 0; i < size; i++) {
      g.setSize(v[i] = g.createNode(), 40, 30);
      // (i - 1) / 2 is the parent: 1 and 2 hang from 0, and 13 and 14 from 6. Node 0 alone has no
      // incoming edge.
      if (i > 0) g.createEdge(v[(i - 1) / 2], v[i]);
    }
    return g;
  }

  /**
   * Prints each page with every node's id, the kind and target id for connectors and proxy
   * references, and its centre.
   */
  static void print(String title, MultiPageLayouter layouter, List pages) {
    System.out.println(title + " " + pages.size() + " pages");
    // calcLayout is evaluated as an argument before this body runs, so the context describes that
    // run.
    LayoutContext context = layouter.getLayoutContext();
    for (int p = 0; p < pages.size(); p++) {
      LayoutGraph page = (LayoutGraph) pages.get(p);
      StringBuilder sb = new StringBuilder(String.format("  page %d (%dx%d):", p, page.getBoundingBox().width, page.getBoundingBox().height));
      for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
        NodeInfo info = context.getNodeInfo(nc.node());
        String kind = info.getType() == NodeInfo.TYPE_CONNECTOR ? "connector->" + info.getRepresentedId()
            : info.getType() == NodeInfo.TYPE_PROXY_REFERENCE ? "proxy->" + info.getRepresentedId() : "";
        sb.append(String.format(" %s%s(%.0f,%.0f)", info.getId(), kind.isEmpty() ? "" : "[" + kind + "]",
            page.getCenterX(nc.node()), page.getCenterY(nc.node())));
      }
      System.out.println(sb);
      StringBuilder eb = new StringBuilder("    edges:");
      for (EdgeCursor ec = page.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        eb.append(' ').append(context.getNodeInfo(e.source()).getId()).append('-').append(context.getNodeInfo(e.target()).getId());
      }
      System.out.println(eb);
    }
  }

  public static void main(String[] args) {
    run();
  }

  public static void run() {
    System.out.println("== multi-page layout");
    MultiPageLayouter layouter = new MultiPageLayouter(new TreeLayouter());
    layouter.setMaxPageSize(new YDimension(250, 200));
    LayoutGraph g = tree(15);
    print("15-node tree on 250x200 pages:", layouter, layouter.calcLayout(g));

    g = tree(15);
    // 3 to 14 closes a cycle through 1, 0, 2 and 6, so the graph is no longer a tree.
    final Edge extra = g.createEdge(g.getNodeArray()[3], g.getNodeArray()[14]);
    g.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == extra;
      }
    });
    print("with n3-n14 as a non-tree edge:", layouter, layouter.calcLayout(g));

    // This is set after both 15-node runs, and the forest is laid out with it.
    layouter.setMaxPageSize(new YDimension(1000, 1000));
    print("a forest of two trees on 1000x1000 pages:", layouter, layouter.calcLayout(forest()));

    try {
      // The setter itself is inside the try, so a refusal here comes when the size is set, not at
      // layout.
      layouter.setMaxPageSize(new YDimension(0, 200));
    } catch (IllegalArgumentException e) {
      System.out.println("page size 0x200: " + e.getMessage());
    }
  }

  static LayoutGraph forest() {
    // Nodes 0..2 form one tree. a and b form a second two-node tree with no edge to the first.
    LayoutGraph g = tree(3);
    Node a = g.createNode(), b = g.createNode();
    g.setSize(a, 40, 30);
    g.setSize(b, 40, 30);
    g.createEdge(a, b);
    return g;
  }
}
