package y.base;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.util.Maps;

/**
 * A directed graph. It keeps its nodes and edges in linked lists; the indices of the nodes and
 * edges it holds are dense (0 .. N()-1, 0 .. E()-1). A hidden or removed node or edge keeps its
 * links and map values and can be put back with unhide/reInsert, at its former place.
 */
public class Graph
{
  /** Flags the obfuscated code reads; they stay false. */
  public static boolean z;
  public static boolean flag;
  public static boolean stateFlag;
  public static boolean toggleFlag;
  public static boolean alternateFlow;
  public static boolean debugFlag;
  public static boolean toggleState;

  /** Placing of a new edge relative to a reference edge, see createEdge. */
  private static final int AFTER = 0;

  private final YList nodeList = new YList();
  private final YList edgeList = new YList();
  private final Map dataProviders = new HashMap();

  public Graph() {
  }

  public Node createNode() {
    Node v = new Node();
    v.graph = this;
    v.index = this.nodeList.size();
    v.cell = this.nodeList.addLast(v);
    return v;
  }

  public Edge createEdge(Node v, Node w) {
    // Both reference edges are null, so the edge goes last in v's out-list and in w's in-list.
    return this.createEdge(v, null, w, null, AFTER, AFTER);
  }

  /**
   * Creates an edge from v to w, placed after (d == 0) or before (d == 1) the out-edge e1 of v and
   * the in-edge e2 of w; a null reference edge places it last.
   */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
    Edge e = new Edge(v, w);
    e.graph = this;
    // The new edge takes index E() as it was before adding, which keeps the indices dense.
    e.index = this.edgeList.size();
    e.cell = this.edgeList.addLast(e);
    // Any d other than 0 means before. link inserts before a cell, so "after e1" means "before
    // e1's successor", or at the end when e1 is last.
    v.outList.link(e.outCell, e1 == null ? null : d1 == AFTER ? e1.outCell.next : e1.outCell);
    w.inList.link(e.inCell, e2 == null ? null : d2 == AFTER ? e2.inCell.next : e2.inCell);
    return e;
  }

  /**
   * Edges go first, each through removeEdge, so edge indices stay dense; a self-loop leaves both
   * lists at once. reInsertNode does not bring these edges back.
   */
  public void removeNode(Node v) {
    while (v.outList.firstCell() != null) this.removeEdge(v.firstOutEdge());
    while (v.inList.firstCell() != null) this.removeEdge(v.firstInEdge());
    this.nodeList.removeCell(v.cell);
    // The removed cell kept its links, so the walk starts at the former successor and moves each
    // later node down one index; this costs O(N).
    for (ListCell c = v.cell.next; c != null; c = c.next) ((Node) c.info).index--;
    v.graph = null;
  }

  public void removeEdge(Edge e) {
    this.edgeList.removeCell(e.cell);
    e.source.outList.removeCell(e.outCell);
    e.target.inList.removeCell(e.inCell);
    for (ListCell c = e.cell.next; c != null; c = c.next) ((Edge) c.info).index--;
    e.graph = null;
  }

  /**
   * Puts a removed node back where it was: after its former predecessor if that is still here, else
   * before its former successor, else first or last as it was. Undoing removals in reverse order so
   * restores the old order.
   */
  public void reInsertNode(Node v) {
    // Read before link overwrites the cell's links.
    ListCell p = v.cell.prev, n = v.cell.next;
    this.nodeList.link(v.cell, place(this.nodeList, v.cell, p != null && ((Node) p.info).graph == this, n != null && ((Node) n.info).graph == this));
    v.graph = this;
    // Every node from here on shifts up by one, so renumber from the predecessor's index plus one,
    // or from 0 at the front.
    int i = v.cell.prev == null ? 0 : ((Node) v.cell.prev.info).index + 1;
    for (ListCell c = v.cell; c != null; c = c.next) ((Node) c.info).index = i++;
  }

  /** Puts a removed edge back between its end nodes, in each list where it was (see reInsertNode). */
  public void reInsertEdge(Edge e) {
    // Each list checks its own neighbours: in the out-list only edges still leaving the same
    // source count, in the in-list only edges still entering the same target.
    this.edgeList.link(e.cell, place(this.edgeList, e.cell, this.holds(e.cell.prev, null, null), this.holds(e.cell.next, null, null)));
    e.source.outList.link(e.outCell, place(e.source.outList, e.outCell, this.holds(e.outCell.prev, e.source, null), this.holds(e.outCell.next, e.source, null)));
    e.target.inList.link(e.inCell, place(e.target.inList, e.inCell, this.holds(e.inCell.prev, null, e.target), this.holds(e.inCell.next, null, e.target)));
    e.graph = this;
    int i = e.cell.prev == null ? 0 : ((Edge) e.cell.prev.info).index + 1;
    for (ListCell c = e.cell; c != null; c = c.next) ((Edge) c.info).index = i++;
  }

  /** Whether the cell holds an edge of this graph (from source v, to target w where given). */
  private boolean holds(ListCell c, Node v, Node w) {
    Edge e = c == null ? null : (Edge) c.info;
    return e != null && e.graph == this && (v == null || e.source == v) && (w == null || e.target == w);
  }

  /** The cell before which a removed cell goes back, null for the end. */
  private static ListCell place(YList list, ListCell cell, boolean predHere, boolean succHere) {
    // cell.prev.next is the predecessor's current successor, so the cell lands right after it even
    // if other cells were inserted meanwhile.
    return predHere ? cell.prev.next : succHere ? cell.next : cell.prev == null ? list.firstCell() : null;
  }

  /** Hides a node and its edges; unhide puts the node back, its edges are unhidden one by one. */
  public void hide(Node v) {
    this.removeNode(v);
  }

  public void hide(Edge e) {
    this.removeEdge(e);
  }

  public void unhide(Node v) {
    this.reInsertNode(v);
  }

  public void unhide(Edge e) {
    this.reInsertEdge(e);
  }

  /** Gives the edge new end nodes; it becomes the last out-edge of v and the last in-edge of w. */
  public void changeEdge(Edge e, Node v, Node w) {
    this.changeEdge(e, v, null, AFTER, w, null, AFTER);
  }

  /**
   * Gives the edge new end nodes, placed after (d == 0) or before (d == 1) the out-edge e1 of v and
   * the in-edge e2 of w; a null reference edge places it last.
   */
  public void changeEdge(Edge e, Node v, Edge e1, int d1, Node w, Edge e2, int d2) {
    // The cells are unlinked from the old end nodes' lists before the ends change, because
    // removeCell needs the lists that hold them.
    e.source.outList.removeCell(e.outCell);
    e.target.inList.removeCell(e.inCell);
    e.source = v;
    e.target = w;
    v.outList.link(e.outCell, e1 == null ? null : d1 == AFTER ? e1.outCell.next : e1.outCell);
    w.inList.link(e.inCell, e2 == null ? null : d2 == AFTER ? e2.inCell.next : e2.inCell);
  }

  public void reverseEdge(Edge e) {
    // The edge goes to the end of its new source's out-list and its new target's in-list.
    this.changeEdge(e, e.target, e.source);
  }

  /**
   * Removing the first node each time also empties the edge list and leaves every node with graph
   * set to null.
   */
  public void clear() {
    while (!this.nodeList.isEmpty()) this.removeNode(this.firstNode());
  }

  public boolean contains(Node v) {
    return v.graph == this;
  }

  public boolean contains(Edge e) {
    return e.graph == this;
  }

  public boolean isEmpty() {
    return this.nodeList.isEmpty();
  }

  public int N() {
    return this.nodeList.size();
  }

  public int nodeCount() {
    return this.N();
  }

  public int E() {
    return this.edgeList.size();
  }

  public int edgeCount() {
    return this.E();
  }

  public Node firstNode() {
    return (Node) this.nodeList.first();
  }

  public NodeCursor nodes() {
    return (NodeCursor) this.nodeList.cursor();
  }

  public EdgeCursor edges() {
    return (EdgeCursor) this.edgeList.cursor();
  }

  public Node[] getNodeArray() {
    return (Node[]) this.nodeList.toArray(new Node[this.N()]);
  }

  public Edge[] getEdgeArray() {
    return (Edge[]) this.edgeList.toArray(new Edge[this.E()]);
  }

  public EdgeList getEdgeList() {
    return new EdgeList(this.edges());
  }

  /** Sorts the nodes and gives them new indices in the sorted order. */
  public void sortNodes(Comparator c) {
    this.nodeList.sort(c);
    int i = 0;
    // Sorting relinks the cells, so the indices are renumbered from 0 to match the new order.
    for (ListCell cell = this.nodeList.firstCell(); cell != null; cell = cell.next) ((Node) cell.info).index = i++;
  }

  public NodeMap createNodeMap() {
    return Maps.createHashedNodeMap();
  }

  public EdgeMap createEdgeMap() {
    return Maps.createHashedEdgeMap();
  }

  /** The maps are hashed and hold nothing of the graph, so there is nothing to release. */
  public void disposeNodeMap(NodeMap map) {
  }

  public void disposeEdgeMap(EdgeMap map) {
  }

  public void addDataProvider(Object key, DataProvider provider) {
    // One provider per key; adding under an existing key replaces the previous provider.
    this.dataProviders.put(key, provider);
  }

  public DataProvider getDataProvider(Object key) {
    // Null when no provider is registered under the key.
    return (DataProvider) this.dataProviders.get(key);
  }

  public void removeDataProvider(Object key) {
    this.dataProviders.remove(key);
  }
}
