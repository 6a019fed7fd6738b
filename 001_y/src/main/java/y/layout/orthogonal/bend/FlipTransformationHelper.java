package y.layout.orthogonal.bend;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.Face;
import y.layout.planar.PlanarInformation;
import y.util.Comparators;
import y.util.Maps;

/**
 * Flips edge chains at placed nodes of degree six.
 */
public class FlipTransformationHelper {
  private FlipTransformationHelper(){

  }

  public static void flipBorders(LayoutContext graph){
    final boolean c = PathRoutingHook.cancelled;
    Graph g = graph.getGraph();
    // Optional provider of boolean flags marking group border edges; when it is absent, all group
    // checks are skipped.
    DataProvider groupProvider = g.getDataProvider(GROUP_BORDER_DPKEY);
    // Indexed by edge index, so edge indices must stay below the edge count taken here. Values
    // persist across all reorderings.
    EdgeMap edges = Maps.createIndexEdgeMap(new double[g.edgeCount()]);
    boolean changed = true;
    // Full passes repeat until one pass flips nothing, because each flip recomputes the faces that
    // later checks read.
    while(changed){
      changed = false;
      for(NodeCursor nc=g.nodes(); nc.ok(); nc.next()){
        Node n = nc.node();
        Edge e = findFlippableEdge(n,graph,groupProvider);
        if(c) return;
        if(e!=null){
          reorderAroundNode(e,edges,graph);
          flipEdgeChain(e,graph);
          changed=true;
        }
        if(c) return;
      }
    }
  }
  
  /**
   * Gives the border edge key 1, its next out-edge 0 and the one after that 2, then sorts the
   * out-edges by key. Other out-edges keep whatever value the map already holds.
   */
  private static void reorderAroundNode(Edge border, final EdgeMap outEdge2Index, LayoutContext graph){
    Node n = border.source();
    EdgeCursor ec = n.outEdges(border);
    outEdge2Index.setDouble(ec.edge(),1d);
    //second sunk and third top
    ec.cyclicNext();
    outEdge2Index.setDouble(ec.edge(),0d);
    ec.cyclicNext();
    outEdge2Index.setDouble(ec.edge(),2d);

    n.sortOutEdges(new Comparator(){
      public int compare(Object e1, Object e2){
        return Comparators.compare(outEdge2Index.getDouble(e1),
                                   outEdge2Index.getDouble(e2));
      }
    }
    );

    PlanarInformation h = graph.getPlanarInformation();
    //The reordering might break the current alignment of faces.
    //Here we take an edge of the previous outer face,
    //find it again in the new set of faces
    //and set its face as outer face
    Edge e = h.getOuterFace().edges().edge();
    h.calcFaces();
    h.setOuterFace(h.faceOf(e));
  }
  
  /**
   * Replaces the type of every non-inserted edge reachable from the target of the border edge
   * with its opposite directions.
   */
  private static void flipEdgeChain(Edge border, LayoutContext graph) {
    final boolean c = PathRoutingHook.cancelled;
    PlanarInformation h = graph.getPlanarInformation();
    EdgeList dfs=new EdgeList();
    if (!h.isInsertedEdge(border)) dfs.add(border);
    Set visitedNodes= new HashSet();

    // Marking the source as visited keeps the search from walking back through the node being
    // flipped.
    visitedNodes.add(border.source());
    visitedNodes.add(border.target());
        
    // Each node enters the worklist once, so each out-edge is collected at most once.
    NodeList nl=new NodeList(border.target());
    while (!(nl.isEmpty())) {  
      Node process = nl.popNode();
      
      // Alle Knoten, die bislang noch nicht besucht wurden
      for (EdgeCursor ec = process.outEdges(); ec.ok(); ec.next()) {
        Edge ee=ec.edge();
        if (visitedNodes.add(ee.target())) {
          nl.add(ee.target());
        }
        
        // fuer alle Kanten, die keine Hilfskanten sind
        if(!h.isInsertedEdge(ee))dfs.add(ee);
        if(c) return;
      }
    }

    for (EdgeCursor ec = dfs.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Each direction character is replaced by its opposite before the edge is released.
      graph.setDirections(e,mapCharacters(graph.getDirections(e)));
      graph.releaseEdge(e);      
      if(c) return;
    }
    graph.markNodeDone(border.source());
  }

  private static String mapCharacters(String s){
    final boolean c = PathRoutingHook.cancelled;
    char[] chars = s.toCharArray();
    StringBuffer buf = new StringBuffer(chars.length);
    for(int i=0;i<chars.length;i++){
      buf.append(EdgeDirection.fromChar(chars[i]).opposite().getName());
      if(c) break;
    }
    return buf.toString();
  }
  
  /**
   * Hilfsfunktion zur Bestimmung von "flip"baren Kanten.
   * @param n Der zu betrachtende Knoten.
   * @return Eine flipbare Kante oder null.
   */
  private static Edge findFlippableEdge(Node n, LayoutContext graph, DataProvider groupProvider ) {
    final boolean c = PathRoutingHook.cancelled;
    // Only placed nodes of degree six qualify; the first three out-edges are examined.
    if(!graph.isPlaced(n)) return null;
    if(!(n.degree()==6)) return null;
    
    Edge e1 = n.firstOutEdge();
    EdgeDirection e1D = graph.getDirection(e1);
    Edge e2 = e1.nextOutEdge();
    EdgeDirection e2D = graph.getDirection(e2);
    Edge e3 = e2.nextOutEdge();
    EdgeDirection e3D = graph.getDirection(e3);

    // A conflict between any two of the three directions rules the node out.
    if(e1D.conflictsWith(e2D) || e1D.conflictsWith(e3D) || e2D.conflictsWith(e3D))return null;
    
    // Chooses which of the three edges becomes the candidate, based on which one conflicts with a
    // reversed partner.
    if(e1D.conflictsWith(e2D.opposite())) {
      e1=e3;
      if(c) return null;
    } 
    else if(e1D.conflictsWith(e3D.opposite())) {
      e1=e2;
      if(c) return null;
    } // else e1=e1
    
    PlanarInformation h = graph.getPlanarInformation();	  
    Face f1 = h.faceOf(e1);
    Edge e1Reverse = h.getReverse(e1);
    Edge e1Prev = h.cyclicPrevEdge(e1);

    Face f2 = h.faceOf(e1Prev);

    // Rejects the node if the preceding edge is a group border, if the candidate's face is the
    // outer face, or if both sides share one face.
    if(groupProvider != null && groupProvider.getBool(e1Prev)) return null;
    if(f1==h.getOuterFace()) return null;
    if(f1==f2) return null;

    Face f3 = h.faceOf(e1Reverse);
    // The reverse edge must bound the same face as the candidate.
    if(f1!=f3) return null;
    
    // Wir haben eine geeignete Konstellation. Nun schauen, ob sich ein Flip lohnt.
    if(f2==h.getOuterFace()) return e1;

    boolean hasGroup1 = hasMarkedEdge(f1,groupProvider);
    boolean hasGroup2 = hasMarkedEdge(f2,groupProvider);
    if(hasGroup2 && !hasGroup1) return e1;
    if(!hasGroup2 && hasGroup1) return null;
    
    int innenFläche = countFaceEdges(f1)-countEdgesAround(e1,h);
    int aussenFläche = countFaceEdges(f2);
    if(innenFläche < aussenFläche) return e1;
    else return null;
  }

  private static boolean hasMarkedEdge(Face face, DataProvider provider) {
    final boolean c = PathRoutingHook.cancelled;
    // Without a provider, no edge counts as a group border.
    if(provider==null)return false;
    for(EdgeCursor ec = face.edges(); ec.ok(); ec.next()){
      if(provider.getBool(ec.edge())) return true;
      if(c) return false;
    }
    return false;
  }

  /**
   * Counts the edges from e up to its reverse, both included; an edge into a degree-one node
   * counts 2.
   */
  private static int countEdgesAround(Edge e, PlanarInformation h){
    final boolean c = PathRoutingHook.cancelled;
    int i = 1;
    Edge start = h.getReverse(e);
    Edge nxt=e;
    while(nxt!=start){
      nxt = h.cyclicNextEdge(h.getReverse(nxt));
      i++;
      if(c) return i;
    }
    return i;
  }
  
  private static int countFaceEdges(Face f){
    return f.edges().size();
  }

  /**
   * Dataprovider wo auf Edges gemerkt werden soll, dass sie Teil einer Gruppe sind.
   */
  public final static Object GROUP_BORDER_DPKEY = "FlipTransformationHelper#GROUP_BORDER_DPKEY";
  
}
