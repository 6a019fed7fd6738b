/*
 * Finds cycles in a layout graph and, through a GraphHider, hides every cycle node except one
 * entry node while the rest of the graph is laid out. Each cycle is recorded in a SubstructureInfo
 * by computeSubstructures, or by ensureSubstructures when nothing has been computed yet.
 * embedSubstructures later unhides the nodes and routes each cycle into the planar information,
 * splitting its edges into four runs whose directions rotate. It registers the cycle's nodes and
 * edges with the LayoutContext and recomputes the faces while keeping the outer face. clear drops
 * the state so the next ensureSubstructures recomputes it.
 */
package y.layout.orthogonal.edgelabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import graph.algo.Substructure;
import graph.algo.Substructures;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.orthogonal.OrthogonalLayouter;
import y.layout.planar.PlanarInformation;
import y.util.GraphHider;

/**
 * Helper class to handle closed substructures such as cycles.
 * Hidden cycles are embedded into the planar drawing before they are added back to the
 * graph.
 */
public class SubstructureHider{
    
    /**
     * Per-cycle record: the node left visible (null when the cycle has no inter-edges), all cycle
     * nodes, and the cycle edges in the order routeSubstructure walks them.
     */
    private static class SubstructureInfo{
        private final Node entryNode;
        private final NodeList nodes;
        private final EdgeList edges;
        
        public SubstructureInfo(Node pEntryNode,NodeList pNodes,EdgeList pEdges){
            this.entryNode = pEntryNode;
            this.nodes = pNodes;
            this.edges = pEdges;
        }
    }
    
    /**
     * Null until computeSubstructures runs and again after clear; empty in mode 0 or when no
     * cycles are found.
     */
    private ArrayList substructures;

    private GraphHider graphHider;

    private boolean isSingleCycle;

    //current mode
    private byte mode;
    
    private int cycleType;

    public SubstructureHider(byte mode, int cycleType){
        this.mode = mode;
        this.cycleType = cycleType;
    }

    List getSubstructures(){
        return this.substructures;
    }
    
    /**
     * Determines the closed substructures, and sets the corresponding SubstructureInfo
     */
    public void computeSubstructures(LayoutGraph layoutGraph){
        // A fresh empty list marks the work as done even in mode 0, so ensureSubstructures will
        // not repeat it; graphHider stays null in that mode.
        this.substructures = new ArrayList();
        // mode 0: no substructures are hidden
        if(mode == 0) return; 
        graphHider = new GraphHider(layoutGraph);
        
        final DataProvider dpKey = layoutGraph.getDataProvider(OrthogonalLayouter.EDGE_DIRECTEDNESS_DPKEY);
        final DataProvider dpNodeType = layoutGraph.getDataProvider(Layouter.NODE_TYPE_DPKEY);


        List cycles = Substructures.getCycles(layoutGraph, cycleType, dpNodeType, dpKey);
        Iterator it = cycles.iterator();

        Substructure cycle;
        Node entryNode= null;
        isSingleCycle = false;
        while (it.hasNext() ) {
            cycle = (Substructure) it.next();

            // Set only when exactly one cycle is found and it contains every node of the graph,
            // i.e. the whole graph is one ring.
            if (cycles.size() == 1) {                
                if (cycle.getNodes().size() == layoutGraph.nodeCount()) {
                    this.isSingleCycle = true;
                }
            }
            
            // A cycle with no edges to the rest of the graph gets a null entry node, so all of its
            // nodes are hidden; otherwise its first node stays visible.
            if (cycle.getInterEdges().isEmpty()) {
                entryNode = null;
            }else{
                entryNode = cycle.getNodes().firstNode();
            }
            
            this.substructures.add(new SubstructureInfo(entryNode, cycle.getNodes(), cycle.getEdges()));
        }

        hideOutsideNodes();
    }
    
    /**
     * Hides all substructure nodes except the entry nodes, may be called during layout process 
     */
    public void hideOutsideNodes(){
        // Mode 0 leaves the list empty and graphHider null, so this early return also keeps
        // graphHider from being touched.
        if (substructures == null || substructures.isEmpty()) return;

        // Starting from a fully unhidden graph lets this be called again during layout and rebuild
        // the same hidden set.
        graphHider.unhideAll();
        Iterator it = substructures.iterator();        
        SubstructureInfo info;
        NodeCursor nc;
        Node n;
        while (it.hasNext()) {
            info = (SubstructureInfo) it.next();
            for (nc = info.nodes.nodes(); nc.ok(); nc.next()){
                n = nc.node();
                if (n != info.entryNode){ 
                    graphHider.hide(n);                	
                }
            }
        }
    }
    
    /**
     * Unhides all nodes.     
     */
    public void unhideNodes(){
        if (substructures == null || substructures.isEmpty()) return;
        this.graphHider.unhideAll();
    }

    /**
     * Computes substructures, if not done yet
     */
    void ensureSubstructures(LayoutGraph pGraph){
        // A null list means nothing has been computed yet or clear ran; an empty list counts as
        // computed.
        if(substructures == null) computeSubstructures(pGraph);
        
    }
    
    /**
     * Embeds substructures in a planar drawing
     */
    void embedSubstructures(LayoutContext pLayoutContext,PlanarInformation pPlanarInfo){
        
        // A graph that is one cycle has nothing else to embed into: all nodes are unhidden at
        // once, the cycle is routed without an entry edge, and the face of its first edge becomes
        // the outer face.
        if (isSingleCycle) {
            SubstructureInfo info = (SubstructureInfo) substructures.get(0);
            unhideNodes();
            routeSubstructure(info, pPlanarInfo, pLayoutContext);

            for (NodeCursor nc = info.nodes.nodes(); nc.ok(); nc.next()) {
                pLayoutContext.registerNode(nc.node());
            }
            //calc outer face; get an outer edge of this substructure
            pPlanarInfo.calcFaces();
            pPlanarInfo.setOuterFace(pPlanarInfo.faceOf(info.edges.firstEdge()));

            return;
        }

        if (substructures == null || substructures.isEmpty()) return;

        // calcFaces below rebuilds the faces, so the current outer face is remembered by one of
        // its edges and looked up again afterwards.
        Edge outerEdge = null;
        if(pPlanarInfo.getOuterFace() != null) outerEdge = pPlanarInfo.getOuterFace().edges().edge();

        SubstructureInfo info = null;
        NodeCursor nc;
        Node n;
        for (Iterator it = substructures.iterator(); it.hasNext();) {
            info = (SubstructureInfo) it.next();
            for (nc = info.nodes.nodes(); nc.ok(); nc.next()) {
                n = nc.node();
                // The entry node was never hidden, so only the other cycle nodes are unhidden.
                if (n != info.entryNode) this.graphHider.unhideNode(n, true);
            }
            
            routeSubstructure(info, pPlanarInfo,pLayoutContext);
            for (nc = info.nodes.nodes(); nc.ok(); nc.next()) {
                pLayoutContext.registerNode(nc.node());
            }

        }


        pPlanarInfo.calcFaces();        
        
        // With no outer face before embedding, the face of the first cycle's first edge is used
        // instead.
        if(outerEdge != null){
            pPlanarInfo.setOuterFace(pPlanarInfo.faceOf(outerEdge));
        }else{
            pPlanarInfo.setOuterFace(pPlanarInfo.faceOf(((SubstructureInfo)substructures.get(0)).edges.firstEdge()));
        }
    }
      
    private void routeSubstructure(SubstructureInfo info,PlanarInformation pPlanarInfo,LayoutContext pLayoutContext){
        Edge first = null;
        EdgeDirection firstDirection = null;
        String nBendNodeDir;
        // Without an entry node there is no incoming edge to follow, so the default direction is
        // used; otherwise the last character of the direction string of the entry node's first
        // incoming edge gives firstDirection.
        if (this.isSingleCycle || info.entryNode == null) {
            firstDirection = EdgeDirection.DEFAULT;
        }else{
            first = info.entryNode.firstInEdge();
            nBendNodeDir = pLayoutContext.getDirections(first);
            firstDirection = EdgeDirection.valueOf(nBendNodeDir.charAt(nBendNodeDir.length() - 1));
        }
        // One direction per quarter of the cycle: the mirror of firstDirection, then each further
        // entry is rotate() of the one before.
        EdgeDirection[] dirs = new EdgeDirection[4];
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                dirs[i] = firstDirection.mirror();
            }else{
                dirs[i] = dirs[i-1].rotate();
            }
        }
        

        EdgeList el;
        //partition edges 
        EdgeList[] elParts = new EdgeList[4];
        
        //distribute the edges to four parts of nearly equal length,
        //the first parts take the remaining edges
        
        el = info.edges;

        // Quarter sizes: partLength = n/4, and the first n%4 parts get one extra edge; for 10
        // edges that is 2 with remainder 2, giving parts of 3, 3, 2 and 2 edges. One cursor runs
        // across all parts, so they keep list order.
        int modulo = el.size(); 
        int partLength = modulo/4; 
        modulo = modulo - partLength * 4;
        
        Edge last = el.lastEdge();

        EdgeCursor ec = el.edges();
        int k;
        for(int i = 0; i < 4; i++){

            el = new EdgeList();
            if (modulo > i) {
                k = partLength + 1;
            }else{
                k = partLength;
            }

            for(int j = 0; j< k; j++, ec.next()){
                el.add(ec.edge());                
            }
            
            elParts[i] = el;    
        }

        boolean mirrorNodeSpecialized = (mode == 2);

        //node we are currently on:
        Node startNode;
        // With no entry node, the walk starts at the end of the first edge that the second edge
        // does not touch, so it runs from the first edge into the second; this reads
        // info.edges.get(1), so the cycle needs at least two edges.
        if (this.isSingleCycle || info.entryNode == null) {
            Edge e1 = info.edges.firstEdge();
            Edge e2 = (Edge) info.edges.get(1);            
            if (e1.source() == e2.source() || e1.source() == e2.target()) {
                startNode = e1.target();
            }else{
                startNode = e1.source();
            }
        }else{
            startNode = info.entryNode;
        }
        
        for (int lastPartIndex= 0 ; lastPartIndex< 4; lastPartIndex++) {

            Edge bendNodeEdge = elParts[lastPartIndex].lastEdge();
            
            ec = elParts[lastPartIndex].edges();

            
            while (ec.ok()) {

                Edge src = ec.edge();
                // opposite() relies on consecutive edges sharing the current node, so info.edges
                // must be in cycle order.
                Node tgt = src.opposite(startNode);

                pPlanarInfo.markAsOriginalEdge(src);
                
                // When an entry edge exists, the cycle edge goes in through insertNodeWithEdge
                // with first's reference; without one, only a reverse edge is created for it.
                if(first != null){
                    pPlanarInfo.insertNodeWithEdge(src,tgt,pLayoutContext.referenceOf(first));
                }else{
                    pPlanarInfo.createReverse(src);
                }
                

                // edge of the cycle that points to tgt
                Edge eOriginal;
                // Directions and registration go to whichever of src and its reverse points along
                // the walk, so every cycle edge is oriented the same way round.
                if (src.target() == tgt) {
                    eOriginal = src;
                }else{
                    eOriginal = pPlanarInfo.getReverse(src);
                }
                    
                // In mode 2 the last edge of each quarter gets two directions, its own and the
                // next quarter's (part 3 wraps to part 0), so it turns into the next side; for
                // example, in part 1 it gets dirs[1] then dirs[2].
                if(mirrorNodeSpecialized && src == bendNodeEdge){
                    pLayoutContext.setDirections(eOriginal,new StringBuffer().append(dirs[lastPartIndex].toString()).append(dirs[(lastPartIndex+1)%4].toString()).toString());
                }else{
                    pLayoutContext.setDirection(eOriginal, dirs[lastPartIndex]);
                }    
                    
                pLayoutContext.registerEdge(eOriginal);


                // src == last only on the final edge, where the walk is back at the entry node
                // first.target(); its reverse is placed there against first's reverse.
                if (first != null && src == last) {
                    Embeddings.placeEdge(first.target(), pPlanarInfo.getReverse(eOriginal), pPlanarInfo.getReverse(first), true);
                }

                startNode = tgt;

                
                ec.next();                
            }
        }

    }
    
    /**
     * Lists only the entry nodes, one per cycle, including null for cycles without inter-edges;
     * the hidden cycle nodes are not included.
     */
    Collection getSubstructureNodes(){
        if (substructures == null || substructures.isEmpty()) return Collections.EMPTY_LIST;
        ArrayList r = new ArrayList();
        Iterator it = substructures.iterator();
        while (it.hasNext()) {
            r.add(((SubstructureInfo)it.next()).entryNode);
        }
        
        return r;
    }

    public void clear() {
        // Nulling the list makes the next ensureSubstructures recompute from scratch.
        this.substructures = null;
        this.graphHider = null;
    }
}
