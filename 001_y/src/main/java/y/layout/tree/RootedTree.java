package y.layout.tree;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Provides information about the structural properties of the graph that is
 * laid out as an arborescence.
 * <p>
 * The graph is expected to have a <em>root</em>, which is one of its nodes
 * that itself has no incoming edges, while every other node has exactly one
 * incoming edge.
 * </p>
 * <p>
 * Note, that a root node can be explicitly specified with the constructor
 * {@link #RootedTree(LayoutGraph, Node)}. Otherwise the root is determined by
 * searching for a <em>source</em> node in the graph. A source node in <code>graph</code>
 * is a node with indegree zero.
 * </p>
 * The parent of a node is determined via its first incoming edge.
 */ 
class RootedTree {
  
  LayoutGraph graph;
  Node root;   
  
  /**
   * Constructs a new instance of <em>RootedTree</em> for <em>graph</em>,
   * searching for a root node in <em>graph</em>.
   * @param graph the input graph
   */
  public RootedTree(LayoutGraph graph) {
    this.graph = graph;
    // Picks the first node with indegree zero in graph node order; root stays null if every node
    // has an incoming edge.
    findRoot();
  }
  
  /**
   * Constructs a new instance of <em>RootedTree</em> for <em>graph</em> with
   * root node <em>root</em>.
   * @param graph the input graph
   * @param root the root node of <em>graph</em>
   */
  public RootedTree(LayoutGraph graph, Node root) {
    this.graph = graph;
    this.root = root;
  }
  
    
  /**
   * Returns the parent node of <em>node</em> or null if <em>node</em> has no
   * incoming edge.
   * @param node the node the parent of which is requested
   * @return the parent of <em>node</em> or null if <em>node</em> has no
   * incoming edge.
   */
  public Node getParent(Node node) {
      Edge e = getParentEdge( node);
      return e == null ? null : e.source();
  }
  
    /**
   * Returns the parent edge of <em>node</em>, i.e. its first incoming edge.
   * @param node node <em>node</em>
   * @return the parent edge of <em>node</em> or null if <em>node</em> has no
   * incoming edge.
   */
  public Edge getParentEdge(Node node) {
    // On a node with no incoming edge the cursor is not ok, and edge() is expected to give null,
    // as getParent relies on.
    return node.inEdges().edge();
  }
  
  /**
   * Returns whether <em>node</em> is the root of the graph represented by this
   * tree. 
   * @param node the node to check
   * @return whether <em>node</em> is the root of this graph
   */
  public boolean isRoot(Node node) {
    return root == node;
  }
  
  /**
   * Returns the root node of the graph represented by this tree.
   * If no root node has been specified by means of the constructor
   * {@link #RootedTree(LayoutGraph, Node)}, a search for the
   * root is performed. The root must be a source node in the graph, i.e.
   * a node with indegree zero.
   * @return the root node of this graph
   */
  public Node getRootNode() {
    // Only this getter searches lazily; getDepth returns -1 while root is still null.
    if (root == null) {
      findRoot();
    }
    
    return root;
  }

  /**
   * Returns the number of nodes along a longest path from the root node to a leaf node.
   * @return the maximum depth of the tree or -1 if no root node has been specified (and 
   * couldn't be found).
   */
   public int getDepth() {
    if (root == null){
      return -1;
    }
    return computeDepth(this.root);
   }
   
  /**
   * Computes the maximum depth of the tree with root <code>root</code>.
   * @param root The root of the tree
   * @return the maximum depth of the tree.
   */
  private int computeDepth(Node root){
    // Depth starts at 1 for the root, so a single node has depth 1.
    NodeMap depthMap = Maps.createHashedNodeMap();
    
    if (root == null){
      return -1;    
    }
    
    int curMaxDepth = 1; 
    
    YList nl = new YList();
    nl.push( root);
    
    
    // Set the depth, in which the current root Node is located
    depthMap.setInt(root,curMaxDepth);
    // Nodes are popped from a stack, so the order is depth first; each child's depth is set from
    // its parent before it is pushed.
    while( !nl.isEmpty()){
      Node curRoot = (Node)nl.pop();
      int curDepth = depthMap.getInt( curRoot);
      
      // Calculate the maximum depth    
      if( curDepth > curMaxDepth){
	curMaxDepth = curDepth;
      }
      
      // Without a visited check a cycle below the root keeps this loop running; a node with two
      // parents gets the depth of the last visit.
      for( NodeCursor nc = curRoot.successors(); nc.ok(); nc.next()){
	Node nc_node = nc.node();
	// Assume, that every node has to have one predecessor, thus
	// setting the depth of every child for this current root node 
	// to the increment of the parentdepth of this current root
	depthMap.setInt( nc_node, curDepth+1);
	nl.push( nc_node);
      }
    }
    return curMaxDepth;
  }
  
  /**
   * Determines whether <em>node</em> is a leaf node, i.e. a node with outdegree
   * zero.
   * @param node the node of interest
   * @return whether the node is a leaf
   */
  public boolean isLeaf(Node node) {
    return node.outDegree() == 0;
  }
  
  /**
   * Stops at the first source found, so with several sources the others are ignored.
   */
  private void findRoot() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        root = nc.node();
        break;
      }
    }
  }
  
  
}
