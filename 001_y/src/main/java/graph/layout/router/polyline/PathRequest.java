package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.geom.YRectangle;

/**
 * Routing request for one edge between a source and a target obstacle. It holds the port
 * candidates, the found path and the edge-cell infos derived from that path.
 */
public class PathRequest {
    
    private Obstacle sourceObstacle;
    private Obstacle targetObstacle;
    private final Edge edge;
    private final Node sourceNode;
    private final Node targetNode;
    private final RoutingBundleManager bundleManager;
    private final EdgeLayoutDescriptor descriptor;
    private Collection sourcePortCandidates;
    private Collection targetPortCandidates;
    private CellPortAssignment candidateSet; 

    private RoutingHint hintState;
    
    private Path foundPath;
    private List edgeCellInfos;
    private ArrayList storedHints;
    private SearchState searchState;
    private NodePortHolder nodePortHolder;

    
    private PathRequest(Edge edge, Obstacle source, Obstacle target, RoutingBundleManager bundleManager, EdgeLayoutDescriptor descriptor) {
        this.edge = edge;
        this.sourceObstacle = source;
        this.targetObstacle = target;
        this.sourceNode = edge.source();
        this.targetNode = edge.target();
        this.bundleManager = bundleManager;
        this.descriptor = descriptor;
    }

    
    PathRequest(Edge edge, Obstacle source, Obstacle target, RoutingBundleManager bundleManager, EdgeLayoutDescriptor settings, CellPortAssignment portAssignment) {
        this(edge, source, target, bundleManager, settings);
        this.candidateSet = portAssignment;
        // c(true) supplies the source candidates and c(false) the target candidates of the given
        // set.
        this.sourcePortCandidates = portAssignment.getSideCandidates(true);
        this.targetPortCandidates = portAssignment.getSideCandidates(false);
    }


    PathRequest(Edge edge, Obstacle source, Obstacle target, RoutingBundleManager bundleManager, EdgeLayoutDescriptor settings,
            Collection sourcePortCand, Collection targetPortCand) {
        this(edge, source, target, bundleManager, settings);
        this.sourcePortCandidates = sourcePortCand;
        this.targetPortCandidates = targetPortCand;
        // Runs after both collections are set because the candidate set is built from this
        // request.
        updateCandidates();
    }

    Edge getEdge() {
        return this.edge;
    }

    
    public Obstacle getSource() {
        return this.sourceObstacle;
    }


    void setSource(Obstacle sourceObstacle) {
        this.sourceObstacle = sourceObstacle;
    }
   
    
    public Obstacle getTarget() {
        return this.targetObstacle;
    }

    void setTarget(Obstacle targetObstacle) {
        this.targetObstacle = targetObstacle;
    }


    Node getSourceNode() {
        return this.sourceNode;
    }


    Node getTargetNode() {
        return this.targetNode;
    }


    public EdgeLayoutDescriptor getDescriptor() {
        return this.descriptor;
    }
    
    
    public Collection getSourcePortCandidates() {
        return this.sourcePortCandidates;
    }
    

    void setSourcePortCandidates(Collection portCandidates) {
        this.sourcePortCandidates = portCandidates;
        updateCandidates();
    }
    

    public Collection getTargetPortCandidates() {
        return this.targetPortCandidates;

    }
    

    void setTargetPortCandidates(Collection portCandidates) {
        this.targetPortCandidates = portCandidates;
        updateCandidates();
    }


    CellPortAssignment getCandidateSet() {
        return this.candidateSet;
    }
    

    RoutingBundleManager getBundleManager() {
        return this.bundleManager;
    }


    public Path getFoundPath() {
        return this.foundPath;
    }


    void setFoundPath(Path foundPath) {
        this.foundPath = foundPath;
        // Each new path recomputes the edge-cell infos, and null clears them, which makes
        // storeHints do nothing.
        this.edgeCellInfos = foundPath != null ? EdgeInfo.collectCellInfos(foundPath, this, candidateSet, null) : null;
    }

    /**
     * @return true if the source of the request is bound to a node obstacle.
     */
    boolean isSourceAtNode() {
        // Compares by identity, so obstacle data other than the edge's own source node counts as
        // not at a node.
        return this.sourceObstacle.getData() == this.sourceNode;
    }
    
    
    /**
     * @return true if the target of the request is bound to a node obstacle.
     */
    boolean isTargetAtNode() {
        return this.targetObstacle.getData() == this.targetNode;
    }
    

    /**
     * @return true if the data of the source obstacle is the one referenced by the hint state.
     */
    boolean isSourceOnHint() {
        // Without a hint state this is always false.
        return this.hintState != null && this.hintState.getHintObject() == this.sourceObstacle.getData();
    }
    
    /**
     * @return true if the data of the target obstacle is the one referenced by the hint state.
     */
    boolean isTargetOnHint() {
        return this.hintState != null && this.hintState.getHintObject() == this.targetObstacle.getData();
    }
    
    
    /**
     * @return true if either the source or the target lies on the hint.
     */
    boolean isOnHint() {
        return isSourceOnHint() || isTargetOnHint();
    }

    
    void setHintState(RoutingHint hintState) {
        this.hintState = hintState;
    }
    
    
    RoutingHint getHintState() {
        return this.hintState;
    }
    
    
    /**
     * Publish edgeCellInfos to related cells and record registrations.
     */
    void storeHints(Graph graph) {
        boolean z = PathSearchExtension.z;
        
        // Without edge-cell infos there is nothing to register.
        if (this.edgeCellInfos == null) {
            return;
        }
       
        // If not yet registered.
        if (this.storedHints == null) {
            // Register edges in all cells their path runs through.
            for (Iterator it = this.edgeCellInfos.iterator(); it.hasNext();) {
                EdgeCellInfo edgeCellInfo = (EdgeCellInfo)it.next();
                CellIntervalIndex intervalIndex = edgeCellInfo.getCell().getRouteInfo();
                intervalIndex.register(edgeCellInfo, this, graph);
                
                if(z){
                	break;
                }
            }
            // The first call only registers each info with its cell's route info and returns.
            // storedHints is set only by restoreHints, so the loop below republishes registrations
            // withdrawn earlier.
            if(!z){
            	return;
            }
        }
       
        // Publish (store) the stored registrations again.
        for (int i = 0; i < this.storedHints.size(); i++) {
            CellIntervalIndex.EdgeRegistration registration = (CellIntervalIndex.EdgeRegistration)this.storedHints.get(i);
            registration.addToIndex();
            
            if(z){
            	break;
            }
        }
        // The graph must provide a DataMap under EdgeRouter.INTERVAL_REGISTRATIONS, or the cast fails. The list is
        // keyed by this request so restoreHints can find it.
        DataMap regs = (DataMap)graph.getDataProvider(EdgeRouter.INTERVAL_REGISTRATIONS);
        regs.set(this, this.storedHints);
    }
    
    
    /**
     * Withdraws the recorded registrations from their cells and clears the map entry. storedHints
     * keeps the list so a later storeHints can publish it again. Nothing happens when nothing was
     * recorded.
     */
    void restoreHints(Graph graph) {
        boolean z = PathSearchExtension.z;
       
        // Remove registrations from registered cells they belong to. 
        DataMap regs = (DataMap)graph.getDataProvider(EdgeRouter.INTERVAL_REGISTRATIONS);	
        this.storedHints = (ArrayList)regs.get(this);
       
        if (this.storedHints != null) {
            for (int i = 0; i < this.storedHints.size(); i++) {
                CellIntervalIndex.EdgeRegistration registrantion = (CellIntervalIndex.EdgeRegistration)this.storedHints.get(i);
                registrantion.removeFromIndex();
                if(z){
                	return;
                }
                
                if(z){
                	break;
                }
            }
            
            regs.set(this, null);
        }
    }
    
    
    private void updateCandidates() {
        // The first call creates the set from this request, and later calls update the existing
        // set through b(this).
        if (this.candidateSet == null) {
            this.candidateSet = new CellPortAssignment(this);
            if(!PathSearchExtension.z){
            	return;
            }
        }
        this.candidateSet.initFromRequest(this);
    }
    
    
    SearchState getSearchState() {
        return this.searchState;
    }


    void setSearchState(SearchState searchState) {
        this.searchState = searchState;
    }

    /** The port holder of the source node. */
    NodePortHolder getNodePortHolder() {
        if (this.nodePortHolder == null) {
            this.nodePortHolder = new NodePortHolder(this.sourceNode);
        }
        return this.nodePortHolder;
    }

    // The names the extensions use.
    boolean startsAtNode() {
        return isSourceAtNode();
    }

    boolean endsAtNode() {
        return isTargetAtNode();
    }

    PortAssignment getPortAssignment() {
        return getCandidateSet();
    }

    /**
     * @return true if the source and the target bounds overlap.
     */
    boolean boundsOverlap() {
        return YRectangle.intersects(this.sourceObstacle.getBounds(), this.targetObstacle.getBounds());
    }
}
