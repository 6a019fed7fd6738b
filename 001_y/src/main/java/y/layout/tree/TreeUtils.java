package y.layout.tree;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Utility methods for tree traversal and data provider lookups.
 */
class TreeUtils {

  //disable direct instantiation
  private TreeUtils() {
  }

  /**
   * Computes the descendants of given root parameter, including the root
   * itself, by following outgoing edges.
   * 
   * @param root
   *            The root node of the subtree
   * @return The collection of all descendants of the given root.
   */
  static NodeList collectDescendants(Node root){
    // Used as a stack, so nodes are visited depth first; descendants are pushed, so the root ends
    // up last in the list.
    NodeList nl = new NodeList(root);
    NodeList descendants = new NodeList();

    while( !nl.isEmpty()){
        Node top = nl.popNode();
        descendants.push(top);

        for( EdgeCursor ec = top.outEdges(); ec.ok(); ec.next()){
            // No visited set: a node reachable by two paths is added twice, and a cycle never
            // ends.
            nl.push( ec.edge().target());
        }
    }
    return descendants;
  }


  //returns the first node of the graph that is marked true by the
  //data provider registered for key, or null if there is none.
  static Node findMarkedNode(Graph graph, Object key){
      // Without a registered provider the result is null, as when no node is marked.
      DataProvider dp = graph.getDataProvider(key);
      if( dp != null){
          for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
              Node node = nc.node();
              if( dp.getBool( node)){
                  return node;
              }
          }
      }
      return null;
  }

}
