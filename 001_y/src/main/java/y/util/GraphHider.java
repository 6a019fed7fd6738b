/*
 * Hides nodes and edges of a graph and restores them later, recording each hidden element in a
 * node list or an edge list so that the unhide methods know what to restore. Every hide goes
 * through the node or edge variant of hide, which records the element and then either hides it in
 * the graph or removes it, depending on the event flag. Hiding a node first hides all its in-edges
 * and out-edges. The unhide methods restore nodes before the edges that depend on them and drop
 * restored elements from the lists. The two static methods work on any graph and keep no record.
 */
package y.util;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;

public class  GraphHider
{
  private Graph graph;
 
  protected EdgeList hiddenEdges;
  protected NodeList hiddenNodes;
  /**
   * When true, elements leave and return through the graph's hide and unhide; when false, they
   * leave through removeEdge and removeNode and return through reInsertEdge and reInsertNode.
   */
  private  boolean fireGraphEvents;

  public GraphHider(final Graph graph) {
    this.fireGraphEvents = true;
    this.graph = graph;
    this.hiddenEdges = new EdgeList();
    this.hiddenNodes = new NodeList();
  }
  
  public void setFireGraphEventsEnabled(final boolean b) {
    this.fireGraphEvents = !b;
  }
  
  public boolean isFireGraphEventsEnabled() {
    return !this.fireGraphEvents;
  }
  
  public void hideAll() {
    final NodeCursor nodes = this.graph.nodes();
    while (nodes.ok()) {
      this.hide(nodes.node());
      nodes.next();
    }
  }
  
  public void hideEdges() {
    for (EdgeCursor edges = this.graph.edges(); edges.ok(); edges.next()) {
      this.hide(edges.edge());
    }
  }
  
  public void hideSelfLoops() {
    for (EdgeCursor edges = this.graph.edges(); edges.ok(); edges.next()) {
      if (edges.edge().isSelfLoop()) {
        this.hide(edges.edge());
      }
    }
  }
  
  public void simplifyGraph() {
    this.hideSelfLoops();
    this.hideMultipleEdges();
  }
  
  /**
   * Keeps one edge per unordered node pair, whatever its direction. For edges a = u→v, b = v→u and
   * c = u→v, scanning u keeps a and hides b and c.
   */
  public void hideMultipleEdges() {
    final NodeMap indexNodeMap = this.graph.createNodeMap();
    NodeCursor nodeCursor = this.graph.nodes();
    while (nodeCursor.ok()) {
      final Node node = nodeCursor.node();
      // remember the first edge to each neighbour and hide every further one
      for (EdgeCursor edgeCursor = node.edges(); edgeCursor.ok(); edgeCursor.next()) {
        final Edge edge2 = edgeCursor.edge();
        final Node opposite = edge2.opposite(node);
        final Edge edge = (Edge)indexNodeMap.get(opposite);
        // A self-loop shows up twice in the node's edge cursor because its opposite is the node
        // itself, so the second sighting finds itself in the map and is skipped rather than
        // hidden.
        if (edge == edge2) {
          continue;
        }
        if (edge == null) {
          indexNodeMap.set(opposite, edge2);
        }
        else {
          this.hide(edge2);
        }
      }
      // reset the entries for the remaining neighbours
      for (EdgeCursor edgeCursor = node.edges(); edgeCursor.ok(); edgeCursor.next()) {
        final Edge edge = edgeCursor.edge();
        indexNodeMap.set(edge.opposite(node), null);
      }
      nodeCursor.next();
    }
    this.graph.disposeNodeMap(indexNodeMap);
  }
  
  /**
   * Nodes go first because a hidden edge can only return once both endpoints are back in the
   * graph.
   */
  public void unhideAll() {
    this.unhideNodes();
    this.unhideEdges();
  }
  
  public void unhideNodes() {
    while (!this.hiddenNodes.isEmpty()) {
      final Node popNode = this.hiddenNodes.popNode();
      // Entries that are already back in the graph, for example after an unhideNode call, are
      // discarded without being restored a second time.
      if (this.graph.contains(popNode)) {
        continue;
      }
      this.unhide(popNode);
    }
  }
  
  public void unhideEdges() {
    while (!this.hiddenEdges.isEmpty()) {
      final Edge popEdge = this.hiddenEdges.popEdge();
      if (this.graph.contains(popEdge)) {
        continue;
      }
      this.unhide(popEdge);
    }
  }
  
  /**
   * The successor is read before each edge is hidden, because hiding unlinks the edge from the
   * node's edge chain. Once its edges are gone, the node is hidden with no edges left.
   */
  public void hide(final Node node) {
    Edge edge = node.firstInEdge();
    while (edge != null) {
      final Edge edge2 = edge;
      edge = edge.nextInEdge();
      final Edge edge3 = edge2;
      this.hiddenEdges.push(edge3);
      if (this.fireGraphEvents) {
        this.graph.hide(edge3);
      }
      else {
        this.graph.removeEdge(edge3);
      }
    }
    Edge edge4 = node.firstOutEdge();
    while (edge4 != null) {
      final Edge edge5 = edge4;
      edge4 = edge4.nextOutEdge();
      final Edge edge6 = edge5;
      this.hiddenEdges.push(edge6);
      if (this.fireGraphEvents) {
        this.graph.hide(edge6);
      }
      else {
        this.graph.removeEdge(edge6);
      }
    }
    this.hiddenNodes.push(node);
    if (this.fireGraphEvents) {
      this.graph.hide(node);
    }
    else {
      this.graph.removeNode(node);
    }
  }
  
  public void hide(final Edge edge) {
    this.hiddenEdges.push(edge);
    if (this.fireGraphEvents) {
      this.graph.hide(edge);
    }
    else {
      this.graph.removeEdge(edge);
    }
  }
  
  public void hide(final EdgeList list) {
    ListCell listCell = list.firstCell();
    while (listCell != null) {
      this.hide((Edge)listCell.getInfo());
      listCell = listCell.succ();
    }
  }
  
  public void hide(final NodeList list) {
    ListCell listCell = list.firstCell();
    while (listCell != null) {
      this.hide((Node)listCell.getInfo());
      listCell = listCell.succ();
    }
  }
  
  public void hide(final EdgeCursor edgeCursor) {
    while (edgeCursor.ok()) {
      this.hide(edgeCursor.edge());
      edgeCursor.next();
    }
  }
  
  public void hide(final NodeCursor nodeCursor) {
    while (nodeCursor.ok()) {
      this.hide(nodeCursor.node());
      nodeCursor.next();
    }
  }
  
  /**
   * Accepts mixed cursors of nodes and edges. Any other element throws a ClassCastException, and
   * elements handled before it stay hidden.
   */
  public void hide(final YCursor yCursor) {
    while (yCursor.ok()) {
      final Object current = yCursor.current();
      if (current instanceof Node) {
        this.hide((Node)current);
      }
      else {
        if (!(current instanceof Edge)) {
          throw new ClassCastException("Node or Edge expected");
        }
        this.hide((Edge)current);
      }
      yCursor.next();
    }
  }
  
  /**
   * Restores each endpoint before its edge so that the edge can be reinserted. The containment
   * checks make repeated endpoints and edges that are already present harmless.
   */
  public static void unhideSubgraph(final Graph graph, final EdgeCursor edgeCursor) {
    edgeCursor.toFirst();
    while (edgeCursor.ok()) {
      final Edge edge = edgeCursor.edge();
      if (!graph.contains(edge.source())) {
        graph.unhide(edge.source());
      }
      if (!graph.contains(edge.target())) {
        graph.unhide(edge.target());
      }
      if (!graph.contains(edge)) {
        graph.unhide(edge);
      }
      edgeCursor.next();
    }
  }
  
  /**
   * After its edge is hidden, an endpoint that has no edges left is hidden too. The target check
   * stops a self-loop's single node from being hidden twice.
   */
  public static void hideSubgraph(final Graph graph, final EdgeCursor edgeCursor) {
    edgeCursor.toFirst();
    while (edgeCursor.ok()) {
      final Edge edge = edgeCursor.edge();
      if (graph.contains(edge)) {
        graph.hide(edge);
      }
      if (edge.source().degree() == 0) {
        graph.hide(edge.source());
      }
      if (edge.target() != edge.source() && edge.target().degree() == 0) {
        graph.hide(edge.target());
      }
      edgeCursor.next();
    }
  }
  
  public Graph getGraph() {
    return this.graph;
  }
  
  protected void unhide(final Edge edge) {
    if (this.fireGraphEvents) {
      this.graph.unhide(edge);
    }
    else {
      this.graph.reInsertEdge(edge);
    }
  }
  
  /**
   * Restores the edge only if it belongs to no graph, and in either case stops tracking it.
   */
  public void unhideEdge(final Edge edge) {
    if (edge.getGraph() == null) {
      this.unhide(edge);
    }
    this.hiddenEdges.remove(edge);
  }
  
  public void unhideEdges(final EdgeList list) {
    final EdgeList list2 = new EdgeList();
    for (ListCell succ = list.firstCell(); succ != null; succ = succ.succ()) {
      final Edge edge = (Edge)succ.getInfo();
      if (edge.getGraph() == null) {
        this.unhide(edge);
        list2.add(edge);
      }
    }
    // The boolean array is sized after the restore step, so the reinserted edges have indices
    // below E().
    final EdgeMap indexEdgeMap = Maps.createIndexEdgeMap(new boolean[this.graph.E()]);
    for (ListCell succ2 = list2.firstCell(); succ2 != null; succ2 = succ2.succ()) {
      indexEdgeMap.setBool(succ2.getInfo(), true);
    }
    // Removes only entries that are back in this graph and were restored by this call. Edges
    // restored elsewhere stay listed until unhideEdges runs.
    for (ListCell succ3 = this.hiddenEdges.firstCell(); succ3 != null; succ3 = succ3.succ()) {
      final Edge edge2 = (Edge)succ3.getInfo();
      if (edge2.getGraph() != this.graph) {
        continue;
      }
      if (indexEdgeMap.getBool(edge2)) {
        this.hiddenEdges.removeCell(succ3);
      }
    }
  }
  
  public void unhideNodes(final NodeList list, final boolean b) {
    final NodeList list2 = new NodeList();
    for (ListCell succ = list.firstCell(); succ != null; succ = succ.succ()) {
      final Node node = (Node)succ.getInfo();
      if (node.getGraph() == null) {
        this.unhide(node);
        list2.add(node);
      }
    }
    final NodeMap indexNodeMap = Maps.createIndexNodeMap(new boolean[this.graph.N()]);
    for (ListCell succ2 = list2.firstCell(); succ2 != null; succ2 = succ2.succ()) {
      indexNodeMap.setBool(succ2.getInfo(), true);
    }
    // Unlike the edge variant, this drops every tracked node that is back in the graph, not only
    // the nodes restored here.
    ListCell succ3 = this.hiddenNodes.firstCell();
    while (succ3 != null) {
      final Object info = ((Node)succ3.getInfo()).getGraph();
      if (info == this.graph) {
        this.hiddenNodes.removeCell(succ3);
      }
      succ3 = succ3.succ();
    }
    // When b is true, a hidden edge is restored only if both endpoints are in the graph and at
    // least one was restored by this call. With x restored and y already visible, a hidden edge
    // y→x returns; an edge between two nodes that were already visible stays hidden.
    if (!b) {
      return;
    }
    // restore hidden edges that connect a newly unhidden node to the graph
    ListCell listCell4;
    for (listCell4 = this.hiddenEdges.firstCell(); listCell4 != null; listCell4 = listCell4.succ()) {
      final Edge edge = (Edge)listCell4.getInfo();
      if (edge.source().getGraph() == this.graph && edge.target().getGraph() == this.graph && (indexNodeMap.getBool(edge.target()) || indexNodeMap.getBool(edge.source()))) {
        this.hiddenEdges.removeCell(listCell4);
        this.unhide(edge);
      }
    }
  }
  
  public void unhideNode(final Node node, final boolean b) {
    if (node.getGraph() == null) {
      this.unhide(node);
    }
    this.hiddenNodes.remove(node);
    // Restores the hidden edges that join the node to a node already in the graph. A self-loop on
    // the node also qualifies, because the node itself is now in the graph.
    if (b) {
      for (ListCell succ = this.hiddenEdges.firstCell(); succ != null; succ = succ.succ()) {
        final Edge edge = (Edge)succ.getInfo();
        if ((edge.source() == node && edge.target().getGraph() == this.graph) || (edge.target() == node && edge.source().getGraph() == this.graph)) {
          this.hiddenEdges.removeCell(succ);
          this.unhide(edge);
        }
      }
    }
  }
  
  protected void unhide(final Node node) {
    if (this.fireGraphEvents) {
      this.graph.unhide(node);
    }
    else {
      this.graph.reInsertNode(node);
    }
  }
  
  /**
   * The cursors read the tracking lists directly, so later hide or unhide calls change what they
   * yield.
   */
  public NodeCursor hiddenNodes() {
    return this.hiddenNodes.nodes();
  }
  
  public EdgeCursor hiddenEdges() {
    return this.hiddenEdges.edges();
  }
}
