/*
 * Inserts a temporary 1×1 dummy node between a parent and its non-assistant children, places the
 * children through the profiles of the dummy's first child, then restores the original edges.
 * placeNode drives this: it stores the context, parent and assistant provider in fields, calls
 * createAssistantNode, then placeChildren, then removeAssistantNode. The helper methods
 * minContourValue, childContourAt and getChildBound read the assistantNode field, so they are only
 * meaningful between dummy creation and removal. measureNode works on its own, reading a node's
 * profiles to set its level and bounds.
 */
package y.layout.tree;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YDimension;
import y.layout.NodeLayout;

class AssistantNodePlacer extends TreeNodePlacer
{
  private DataProvider assistantProvider;
  private TreeLayoutContext context;
  private Node parentNode;
  private Node assistantNode;

  /**
   * Returns false without touching the graph when no assistant provider is registered. The cursor
   * is consumed completely before any edge is changed, so rerouting cannot disturb the walk over
   * the parent's children.
   */
  private boolean createAssistantNode(NodeCursor nc)
  {
    EdgeList Elist = new EdgeList();
    Edge[] edges;

    if (assistantProvider == null) {
      return false;
    }
    while (nc.ok()) {
      Node node = nc.node();
      if (!(assistantProvider.getBool(node))) {
        // Only unmarked children move under the dummy; marked children stay attached to the
        // parent.
        Elist.add(node.getEdgeFrom(parentNode));
      }
      nc.next();
    }

    edges = Elist.toEdgeArray();
    assistantNode = context.getGraph().createNode();
    NodeLayout cnl = context.getGraph().getLayout(assistantNode);
    cnl.setSize(1, 1);
    cnl.setLocation(0, 0);
    for (int i = 0; i < edges.length; ++i) {
      context.getGraph().changeEdge(edges[i], assistantNode, edges[i].target());
    }
    // After this edge exists, the parent's successors are its marked children plus the dummy.
    context.getGraph().createEdge(parentNode, assistantNode);
    return true;
  }

  private void removeAssistantNode()
  {
    if (assistantNode == null) {
      return;
    }
    Edge edge;
    // The cursor is advanced before each edge is moved back to the parent, so it stays on the
    // dummy's out-edges.
    EdgeCursor ec = assistantNode.outEdges();
    while (ec.ok()) {
      edge = ec.edge();
      ec.next();
      context.getGraph().changeEdge(edge, parentNode, edge.target());
    }
    // This is the edge that createAssistantNode added from the parent to the dummy.
    edge = parentNode.getEdge(assistantNode);
    context.getGraph().removeEdge(edge);
    context.getGraph().removeNode(assistantNode);
  }

  /**
   * Returns the smallest value of the left profile of the dummy node's first child.
   */
  private int minContourValue()
  {
    int min = Integer.MAX_VALUE;
    if (assistantNode.successors().ok()) {
      Node child = assistantNode.successors().node();
      IntSequence seq = context.getLeftProfile(child);
      for (int i = 0; i < seq.getSize(); ++i) {
        min = Math.min(min, seq.getValue(i));
      }
      return min;
    }
    return 0;
  }

  /**
   * Reads the left profile of the dummy's first child at the given index, or returns 0 when the
   * dummy has no child.
   */
  private int childContourAt(int index)
  {
    if (assistantNode.successors().ok()) {
      Node child = assistantNode.successors().node();
      return context.getLeftProfile(child).getValue(index);
    }
    return 0;
  }

  /**
   * Places the children of the given node after moving its non-assistant children below a
   * temporary dummy node.
   */
  public void placeNode(Node root /*parent*/, IntSequence left, IntSequence right,
                        IntSequence[] neighbors, TreeLayoutContext info)
  {
    // These fields are overwritten on every call, so values passed to the setters below only last
    // until this point.
    context = info;
    parentNode = root;
    assistantProvider = info.getGraph().getDataProvider(AssistantPlacer.ASSISTANT_DPKEY);
    if (createAssistantNode(parentNode.successors())) {
      // The snapshot is taken after rerouting, so it includes the dummy; placeChildren skips it by
      // identity.
      Node[] orderedChildren = new Node[root.outDegree()];
      int counter = 0;
      for (NodeCursor outEdges = root.successors(); outEdges.ok(); outEdges.next(), ++counter) {
        orderedChildren[counter] = outEdges.node();
      }
      placeChildren(orderedChildren, left, right, neighbors);
      removeAssistantNode();
    }
  }

  /**
   * For each index from the smallest profile value up to the context's maxX, the bound of the
   * dummy's child is looked up; a zero bound is replaced by the parent's height, e.g. 0 becomes 30
   * for a parent 30 high. Each other child then shifts childRight by its right bound and may raise
   * childLeft to its profile value plus the parent's width. Contours are updated only when both
   * values stay inside maxX and maxY.
   */
  private void placeChildren(Node[] chArr, IntSequence left, IntSequence right, IntSequence[] neighbors)
  {
    int offset = minContourValue();
    YDimension dim = context.getSize(parentNode);
    for (int i = offset; i < context.getMaxX(); i++) {
      int childRight = getChildBound(i);
      if (childRight >= context.getMaxY()) {
        continue;
      }
      if (childRight == 0) {
        childRight = (int) dim.getHeight();
      }
      int childLeft = childContourAt(childRight);
      if (childLeft < context.getMaxY()) {
        for (int j = 0; j < chArr.length; j++) {
          Node child = chArr[j];
          if (child != assistantNode) {
            IntSequence part = context.getLeftProfile(child);
            childRight += context.getRightBound(child, i, null);
            if (childRight < context.getMaxX()) {
              childLeft = (int) Math.max(childLeft, part.getValue(childRight) + dim.getWidth());
            }
          }
        }
        if (childRight < context.getMaxX() && childLeft < context.getMaxY()) {
          updateContours(childRight, childLeft, right, left, neighbors);
        }
      }
    }
  }

  public int getPlacerType()
  {
    return NodePlacerType.TYPE_ASSISTANT;
  }

  /**
   * A Integer.MAX_VALUE profile entry is mapped to maxY, so the check in placeChildren skips that
   * index.
   */
  private int getChildBound(int index)
  {
    int result = 0;
    if (assistantNode.successors().ok()) {
      Node child = assistantNode.successors().node();
      result = context.getRightProfile(child).getValue(index);
    }
    return (result == Integer.MAX_VALUE) ? context.getMaxY() : result;
  }

  /**
   * The right profile at the node width gives yb, the left profile at yb gives xb, and the left
   * child profile at xb gives the level. For the single-child type, every child also gets its
   * index from the child map at xb.
   */
  public void measureNode(Node v, YDimension size, TreeLayoutContext info)
  {
    IntSequence right = info.getRightProfile(v);
    IntSequence left = info.getLeftProfile(v);
    int yb = right.getValue((int) size.getWidth());
    int xb = left.getValue(yb);
    int nt = info.getChildProfiles(v)[leftIndex].getValue(xb);
    info.setLevel(v, nt);
    info.setBounds(v, new YDimension(xb, yb));
    if (nt == NodePlacerType.TYPE_SINGLE_CHILD) {
      NodeMap m = info.getChildMapAt(xb, v);
      for (NodeCursor outEdges = v.successors(); outEdges.ok(); outEdges.next()) {
        Node w = outEdges.node();
        info.setIndex(w, m.getInt(w));
      }
    }
  }

  public void setParentNode(Node node)
  {
    this.parentNode = node;
  }

  public void setAssistantProvider(DataProvider assistantProvider)
  {
    this.assistantProvider = assistantProvider;
  }
}
