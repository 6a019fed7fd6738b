package y.layout.tree;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;

/**
 * Works out on the grid of a {@link TreeLayoutContext}, bottom-up, the sizes each subtree below
 * the top nodes can take with the contour placers its node's type allows, then chooses top-down
 * the type of each inner node: a top node takes the squarest size its profile holds, a node below
 * it what its parent's placer measures for it in the parent's size.
 */
class TreeContextBuilder
{
  /**
   * The placer types tried for a node of each type: a row or a column; assistants or a column
   * for the parent of assistants; rows of two, a row or a column; the single child; a row or a
   * column for a helper node over the other children; a rotated block or rows of two; the size
   * layouter.
   */
  private static final int[][] CANDIDATES = {{0, 1}, {4, 1}, {2, 0, 1}, {3}, {0, 1}, {5, 2}, {6}};

  TreeLayoutContext create(LayoutGraph graph, NodeList topLevelNodes, DataProvider assistants, NodeMap types,
                           GenericTreeLayouter layouter)
  {
    // The context treats a node without out-edges as a leaf.
    TreeLayoutContext context = new TreeLayoutContext(graph, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return ((Node) node).outDegree() == 0;
      }
    }, layouter);
    for (NodeCursor nc = topLevelNodes.nodes(); nc.ok(); nc.next()) {
      NodeList order = new NodeList(nc.node());
      // The list grows while it is read, giving the subtree breadth-first with parents before
      // children.
      for (int i = 0; i < order.size(); i++) {
        order.addAll(((Node) order.get(i)).successors());
      }
      Node[] nodes = order.toNodeArray();
      // Reverse order, so every child has its profiles before its parent uses them.
      for (int i = nodes.length - 1; i >= 0; i--) {
        profile(nodes[i], types.getInt(nodes[i]), context);
      }
      for (int i = 0; i < nodes.length; i++) {
        Node v = nodes[i];
        // Leaves keep what profile gave them.
        if (v.outDegree() == 0) continue;
        if (i > 0) {
          Node parent = v.firstInEdge().source();
          NodePlacerType.createPlacer(context.getLevel(parent)).measureNode(v, context.getBounds(parent), context);
        }
        // Top nodes, and nodes whose measured type is invalid or that got no bounds, take the
        // squarest size instead.
        if (i == 0 || !NodePlacerType.isValidType(v, context.getLevel(v)) || context.getBounds(v) == null) {
          chooseSquarest(v, context);
        }
      }
    }
    return context;
  }

  private static void profile(Node v, int type, TreeLayoutContext context)
  {
    int size = context.getMaxX();
    // Integer.MAX_VALUE marks a size not reached and -1 a type not chosen.
    IntSequence left = filled(size, Integer.MAX_VALUE), right = filled(size, Integer.MAX_VALUE);
    IntSequence[] growDir = {filled(size, -1), filled(size, -1)};
    YDimension box = context.getSize(v);
    if (v.outDegree() == 0) {
      for (int i = 0; i < size; i++) {
        // E.g. a leaf 30 wide and 10 high is 10 high at every width from 30 on; smaller widths
        // stay unreached.
        if (i >= box.getHeight()) left.setValue(i, (int) box.getWidth());
        if (i >= box.getWidth()) right.setValue(i, (int) box.getHeight());
      }
    } else {
      // A single child overrides the declared type.
      int[] candidates = CANDIDATES[v.outDegree() == 1 ? NodePlacerType.TYPE_SINGLE_CHILD : type];
      for (int i = 0; i < candidates.length; i++) {
        if (NodePlacerType.isValidType(v, candidates[i])) {
          // Every valid candidate writes into the same profiles and growth map.
          NodePlacerType.createPlacer(candidates[i]).placeNode(v, left, right, growDir, context);
        }
      }
    }
    context.setLeftProfile(v, left);
    context.setRightProfile(v, right);
    context.setChildProfiles(v, growDir);
  }

  /** Takes the size of the profile whose longer side is least, and the type that reached it. */
  private static void chooseSquarest(Node v, TreeLayoutContext context)
  {
    IntSequence right = context.getRightProfile(v);
    int best = -1;
    for (int w = 0; w < right.getSize(); w++) {
      int h = right.getValue(w);
      // E.g. 20×50 (longer side 50) loses to 40×30 (longer side 40); a tie keeps the smaller
      // width.
      if (h != Integer.MAX_VALUE && (best < 0 || Math.max(w, h) < Math.max(best, right.getValue(best)))) {
        best = w;
      }
    }
    if (best < 0) {
      // With no reachable size the node becomes a leaf and gets no bounds.
      context.setLevel(v, NodePlacerType.TYPE_LEAF);
      return;
    }
    // The first growth map holds, per width, the type that reached it.
    context.setLevel(v, context.getChildProfiles(v)[0].getValue(best));
    context.setBounds(v, new YDimension(best, right.getValue(best)));
  }

  private static IntSequence filled(int size, int value)
  {
    IntSequence s = new IntSequence(size);
    for (int i = 0; i < size; i++) s.setValue(i, value);
    return s;
  }
}
