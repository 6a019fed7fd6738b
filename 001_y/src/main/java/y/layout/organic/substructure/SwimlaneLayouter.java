/*
 * Lays out a substructure as a grid. When the main graph provides swimlane ids, it instead lays
 * out one grid per id and places them in a row from left to right in ascending id order.
 * prepareCopy reads the id provider. doSubcomponentLayoutOnCopy sorts the copied nodes into id
 * groups, and layoutGroups lays out each group alone with a GridLayouter before shifting it next
 * to the previous one.
 */
package y.layout.organic.substructure;

import java.util.Arrays;
import java.util.Comparator;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.GraphHider;

class SwimlaneLayouter extends SubgraphLayouter {

  static final Object SWIMLANE_KEY = "RectangularLayouter.SWIMLANE_ID_DPKEY";

  /**
   * Gap used inside each grid and between neighbouring lanes.
   */
  private double spacing = 5d;
  private DataProvider swimlaneIds;

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  protected void prepareCopy(Substructure2 root, LayoutGraph mainGraph) {
    // Read on every layout run; a null provider selects the plain grid.
    swimlaneIds = mainGraph.getDataProvider(SWIMLANE_KEY);
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph copy) {
    GridLayouter layouter = new GridLayouter();
    layouter.setSpacing(spacing);
    layouter.setAspectRatio(1.25d);

    if (swimlaneIds == null) {
      //apply regular grid layout
      layouter.doSubcomponentLayoutOnCopy(copy);
      return;
    }

    NodeList[] groups = groupNodes(copy, new DataProviderAdapter() {
      public int getInt(final Object dataHolder) {
        // Ids are stored on original nodes, so each copied node is mapped back before the lookup.
        Node original = getOriginal((Node) dataHolder);
        return swimlaneIds.getInt(original);
      }
    });

    layoutGroups(copy, groups, layouter);
  }

  static NodeList[] groupNodes(LayoutGraph g, DataProvider keys) {
    // Called from doSubcomponentLayoutOnCopy, the copy has at least one node, because
    // layoutSubcomponent returns early for empty substructures.
    Node[] nodes = g.getNodeArray();
    Comparator cmp = Comparators.createIntDataComparator(keys);
    Arrays.sort(nodes, cmp);
    //the nodes are now sorted by their swimlane id, smallest first


    //now compactify the array into the NodeLists
    YList groups = new YList();
    NodeList currentList = new NodeList(nodes[0]);
    for (int i = 1; i < nodes.length; i++) {
      Node current = nodes[i];
      // Example: ids 2, 2, 5 after sorting give the groups [a, b] and [c].
      int check = cmp.compare(nodes[i - 1], current);
      if (check != 0) {
        //new group starts
        groups.add(currentList);
        currentList = new NodeList();
      }
      currentList.add(current);
    }
    groups.add(currentList);
    return (NodeList[]) groups.toArray(new NodeList[0]);
  }

  private void layoutGroups(LayoutGraph topLevelCopy, NodeList[] groups, SubgraphLayouter child) {
    GraphHider hider = new GraphHider(topLevelCopy);

    double offset = 0d;

    final int lastGroup = groups.length - 1;
    for (int i = 0; i < groups.length; i++) {
      NodeList currentGroup = groups[i];
      // Hiding every other node lets the child lay out just this group and lets leftEdge measure
      // only this group.
      hider.hideAll();
      hider.unhideNodes(currentGroup, false);

      child.doSubcomponentLayoutOnCopy(topLevelCopy);

      double left = leftEdge(topLevelCopy);

      hider.unhideAll();

      // The first lane keeps its position; each later lane is shifted so that its left edge lands
      // at offset.
      if (i > 0) {
        LayoutTool.moveNodes(topLevelCopy, currentGroup.nodes(), offset - left, 0d);
      }
      if (i < lastGroup) {
        // Measured after unhiding, so it is limited to this group's own nodes.
        double right = rightEdge(topLevelCopy, currentGroup);
        // Example: with spacing 5, a lane ending at x = 100 sets offset to 105, and a next lane
        // whose left edge is at 20 is moved right by 85.
        offset = right + spacing;
      }
    }
  }

  private static double rightEdge(LayoutGraph g, NodeList groupNodes) {
    double right = -Double.MAX_VALUE;
    for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      double width = SubstructureUtils.getWidth(g, n);
      right = Math.max(right, g.getCenterX(n) + width * 0.5d);
    }
    return right;
  }

  private static double leftEdge(LayoutGraph g) {
    double left = Double.MAX_VALUE;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      double width = SubstructureUtils.getWidth(g, n);
      left = Math.min(left, g.getCenterX(n) - width * 0.5d);
    }
    return left;
  }
}
