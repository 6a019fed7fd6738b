/*
 * Represents a route through partition cells as an ordered list of CellEntrance objects plus a
 * cost. The public constructor wraps a list produced by search. The package constructor rebuilds
 * entrances for an edge from its CellSegmentInfo sequence, chaining each entrance to the one
 * before and attaching an EdgeCellInfo for the cell just left. joinRequests concatenates the paths
 * found for the requests of a group, copying their entrances. Where two pieces do not meet, it
 * bridges the gap cell by cell with nextEntrance and adds costs from computePenalty.
 */
package graph.layout.router.polyline;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.layout.Direction;
import graph.layout.router.polyline.PartitionCell.PartitionCellBorder;

public class Path {
    
    /**
     * CellEntrance objects in travel order; index 0 is the first cell entered.
     */
    private final ArrayList entrances;
    
    private final double cost;
    

    public Path(List path, double cost) {
        // An ArrayList argument is kept as is, so the caller's list and this path share it and
        // setEntrance changes both; any other List is copied.
        this.entrances = path instanceof ArrayList ? (ArrayList)path : new ArrayList(path);
        this.cost = cost;
    }
        
    
    /**
     * Cost is fixed at 0.0 here. Consecutive segment infos in the same cell collapse into one
     * entrance. A leading segment whose extension is under 1e-06 only supplies a starting
     * CellEntrance: it is not added to the list, but it becomes the previous entrance of the first
     * one that is added.
     */
    Path(Edge edge, ArrayList cellSegmentInfos) {
        boolean z = PathSearchExtension.z;
        
        this.entrances = new ArrayList();
        this.cost = 0.0;
        
        CellEntrance lastEntrance = null;
        boolean firstStep = true;
        int bendCount = 0;
        PartitionCell entrance = null;
        
        for (Iterator it = cellSegmentInfos.iterator(); it.hasNext();) {
            CellSegmentInfo segmentInfo = (CellSegmentInfo)it.next();
            
            if (entrance == null && segmentInfo.getMaxExtension().getSize() < 1e-06) {
                // Don't add an entrance for a leading segment without extension.
                entrance = segmentInfo.getCell();
                lastEntrance = new CellEntrance(entrance);
                if(!z){
                    continue;
                }
            }
            
            // Consider only the first segment info of the segments in a cell.
            if (entrance != null && segmentInfo.getCell() == entrance) {
                continue;
            }
            entrance = segmentInfo.getCell();
            
            CellEntrance cellEntr = new CellEntrance(segmentInfo.getCell());
            cellEntr.setPreviousEntrance(lastEntrance);
            Direction enterDirection = segmentInfo.getDirection();
            cellEntr.setEnterDirection(enterDirection);
            
            EdgeCellInfo edgeCellInfo;
            
            // The first added entrance gets no EdgeCellInfo. Its interval sits at the near end of
            // the extension: moving RIGHT or DOWN takes the minimum, otherwise the maximum. E.g.
            // extension [5,50] while moving RIGHT puts it at 5.
            if (firstStep) {
                firstStep = false;
               
                double maxExtent = enterDirection == Direction.RIGHT || enterDirection == Direction.DOWN ? segmentInfo.getMaxExtension().getMin() : segmentInfo.getMaxExtension().getMax(); 
                // The flag passed here is the same one the border interval in the else branch
                // would carry for that direction.
                cellEntr.setEnterInterval(new OrthogonalInterval(segmentInfo.getLocationRange(), maxExtent, enterDirection.isHorizontal()));
            } else {
                // Place the enter interval on the entered cell border.
                PartitionCellBorder enterBorder = PartitionCellBorder.valueOfEnterDirection(enterDirection); 
                OrthogonalInterval enterCellBorder = segmentInfo.getCell().createBorderInterval(enterBorder);
                cellEntr.setEnterInterval(new OrthogonalInterval(segmentInfo.getLocationRange(), enterCellBorder.getLocation(),  enterCellBorder.isVertical()));
                // Once any earlier entrance is bent the flag stays true; otherwise it turns true
                // only when the direction changes.
                boolean bent = lastEntrance.isBent() || lastEntrance.getEnterDirection() != enterDirection;
                cellEntr.setBent(bent);
                
                // The info covers the cell being left, from its enter interval to this one. The
                // running bend count goes in as the starting segment number, and this info's own
                // bends are added to it afterwards, so each bend advances the numbering.
                edgeCellInfo = new EdgeCellInfo(edge, lastEntrance.getCell(), lastEntrance.getEnterInterval(), cellEntr.getEnterInterval(), 
                        lastEntrance.getEnterDirection(), cellEntr.getEnterDirection(), bendCount);
                cellEntr.setPreviousEdgeCellInfo(edgeCellInfo);
                bendCount += edgeCellInfo.getBendCount();
            }
            
            lastEntrance = cellEntr;
            this.entrances.add(cellEntr);
            if(z){
            	break;
            }
        }
    }


    /**
     * Returns null for an empty group, or when any request lacks a found path. A single request
     * returns its own path as is, which may also be null.
     */
    static Path joinRequests(PathRequestGroup group, PathSearchContext searchContext, GraphPartition partition) {
        boolean z = PathSearchExtension.z;
        
        List requests = group.getRequests();
        
        if (requests.isEmpty()) {
            return null;
        }
        
        if (requests.size() == 1) {
            return ((PathRequest)requests.get(0)).getFoundPath();
        }
       
        // The summed lengths only size the result list; the same loop fails early on a missing
        // path.
        int count = 0;
        for (int i = 0; i < requests.size(); i++) {
            PathRequest request = (PathRequest)requests.get(i);
            Path path = request.getFoundPath();
            if (path == null) {
                return null;
            } else {
               count += path.length(); 
            }
            if(z){
            	break;
            }
        }
        
        ArrayList entranceList = new ArrayList(count);
        // State carried across pieces: the segment number where the joined route left off, the
        // last appended entrance, a bent flag that never resets, and a cost offset.
        int exitSegmentNo = 0;
        CellEntrance lastEntrance = null;
        boolean bent = false;
        double costs = 0;
        
        for (int i = 0; i < requests.size(); i++) {
            PathRequest request = (PathRequest)requests.get(i);
            
            Path path = request.getFoundPath();
            if(z){
            	return path;
            }
            int k = 0;
            EdgeCellInfo borderCellInfo = null;
            
            // Handle borders between subsequent requests (subsequent paths).
            if (lastEntrance != null && path.length() > 1) {
                lastEntrance.joinPoint = true;
                
                CellEntrance firstEntrance = path.getEntrance(k);
                firstEntrance.joinPoint = true;
                
                // A first entrance without a predecessor is a bare starting entrance, so the
                // second one is used instead; the length check above guarantees it exists.
                if (firstEntrance.getPreviousEntrance() == null) {
                    firstEntrance = path.getEntrance(++k);
                }
                
                // When the entrances cannot be merged, nextEntrance steps from the last cell
                // toward the cell just before firstEntrance, and costs and bent are taken from
                // each step. If that cell is already reached, no step is made and the earlier
                // values remain. A bridging EdgeCellInfo then crosses that cell into firstEntrance
                // and adds its penalty.
                if(!canMergeEntrances(request, (PathRequest)requests.get(i - 1), lastEntrance, firstEntrance)) {
                    PartitionCell nextCell = firstEntrance.getPreviousEntrance().getCell();
                    // Walk from the last entrance up to the cell preceding firstEntrance.
                    while (lastEntrance.getCell() != nextCell) {
                        lastEntrance = nextEntrance(searchContext, partition, group, lastEntrance, nextCell);
                        entranceList.add(lastEntrance);
                        exitSegmentNo = lastEntrance.getPreviousEdgeCellInfo().getExitSegmentNo();
                        costs = lastEntrance.getCosts();
                        bent = lastEntrance.isBent();
                        if(z){
                        	break;
                        }
                    }
                    
                    // Create edge-cell-info for joined edge (over subsequent paths).
                    borderCellInfo = new EdgeCellInfo(group, nextCell, lastEntrance.getEnterInterval(),
                            firstEntrance.getEnterInterval(), lastEntrance.getEnterDirection(), firstEntrance.getEnterDirection(), exitSegmentNo);
                    exitSegmentNo = borderCellInfo.getExitSegmentNo();
                    costs += computePenalty(searchContext, group, borderCellInfo);
                    bent = bent || borderCellInfo.getBendCount() > 0;
                } else {
                    // In the merge case the last appended entrance duplicates firstEntrance and is
                    // dropped. remove(Object) takes out the first equal element, which is that
                    // entrance unless it occurs earlier in the list.
                    entranceList.remove(entranceList.get(entranceList.size() - 1));
                }
            }
            
            // Copies are new CellEntrance objects linked to the joined chain. Their costs are
            // shifted by the offset, so costs stay cumulative over the whole route, and bent stays
            // true once set.
            for (; k < path.length(); ) {
                // Copy the entrances of the current path behind the joined ones.
                CellEntrance entrance = path.getEntrance(k);
                CellEntrance nextEntrance = new CellEntrance(entrance.getCell());
                
                nextEntrance.setEnterInterval(entrance.getEnterInterval());
                nextEntrance.setEnterDirection(entrance.getEnterDirection());
                nextEntrance.setCosts(entrance.getCosts() + costs);
                bent = bent || entrance.isBent();
                nextEntrance.setBent(bent);
                nextEntrance.setPreviousEntrance(lastEntrance);

                // Complete current path with entry info of current new entrance point.
                if (borderCellInfo != null) {
                    nextEntrance.setPreviousEdgeCellInfo(borderCellInfo);
                    borderCellInfo = null;
                } else {
                    EdgeCellInfo prevCellInfo = entrance.getPreviousEdgeCellInfo();
                    if (prevCellInfo != null) {
                        nextEntrance.setPreviousEdgeCellInfo(new EdgeCellInfo(group, prevCellInfo.getCell(), prevCellInfo.getEnterInterval(), prevCellInfo.getExitInterval(), 
                                prevCellInfo.getEnterDirection(), prevCellInfo.getExitDirection(), prevCellInfo.getEnterSegmentNo() + exitSegmentNo));
                    }
                }
                
                lastEntrance = nextEntrance;             
                entranceList.add(lastEntrance);
                
                k++;
                if(z){
                	break;
                }
            }
            
            // The last entrance must carry an EdgeCellInfo here, or this line throws
            // NullPointerException.
            costs += path.getCost();
            exitSegmentNo = lastEntrance.getPreviousEdgeCellInfo().getExitSegmentNo();
            if(z){
            	break;
            }
        }
        // The joined cost is the cumulative cost of the final entrance, not the local sum.
        return new Path(entranceList, lastEntrance.getCosts());
    }
    
    
    /**
     * Merging needs an obstacle whose data is an IntermediatePoints.Marker on one side of the junction, and both
     * entrances must be into the same cell over the same range in the same direction.
     */
    private static boolean canMergeEntrances(PathRequest request, PathRequest prevRequest, CellEntrance first, CellEntrance next) {
        return ((request.getTarget().getData() instanceof IntermediatePoints.Marker) || (prevRequest.getSource().getData() instanceof IntermediatePoints.Marker)) &&
                next.getCell() == first.getCell() && next.getEnterInterval().hasSameRange(first.getEnterInterval()) &&
                next.getEnterDirection().equals(first.getEnterDirection());
    }


    ArrayList getEntrances() {
        return this.entrances;
    }
    
    
    public double getCost() {
        return this.cost;
    }


    /**
     * Indices outside 0..length()-1 throw IndexOutOfBoundsException.
     */
    public CellEntrance getEntrance(int index) {
        return (CellEntrance)this.entrances.get(index);
    }


    public void setEntrance(int index, CellEntrance entrance) {
        this.entrances.set(index, entrance);
    }

    /**
     * Returns -1 when the entrance is not in this path.
     */
    public int positionOf(CellEntrance entrance) {
        return this.entrances.indexOf(entrance);
    }


    public int length() {
        return this.entrances.size();
    }


    /**
     * Each entrance prints as "<< id [min max] (cost c)", with the bracket part present only when
     * an interval exists. Costs use the default-locale number format with at most two fraction
     * digits, while interval bounds are printed unformatted.
     */
    public String toString() {
        boolean z = PathSearchExtension.z;
        
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        
        StringBuffer buf = new StringBuffer();
        buf.append(": ");
        for (int i = 0; i < this.entrances.size(); i++) {
            CellEntrance entrance = (CellEntrance)this.entrances.get(i);
            buf.append(" << ").append(entrance.getCell().getId());
            
            if(z){
            	break;
            }

            OrthogonalInterval interval = entrance.getEnterInterval();
            if (interval != null) {
                buf.append(" [").append(interval.getMin()).append(" ").append(interval.getMax()).append("]");
            
            }
            buf.append(" (cost ").append(nf.format(entrance.getCosts())).append(")");
            if(z){
            	break;
            }
        }
        return buf.toString();
    }
    

    /**
     * Makes one step from the entrance's cell toward nextCell. The tests below, with a 1e-06
     * tolerance, decide whether nextCell lies wholly ahead, to the clockwise side or to the
     * counterclockwise side of the current direction. They are preferred in that order, and if
     * none holds the direction reverses. E.g. moving UP out of a cell spanning y 100..150 toward a
     * cell spanning y 40..100 keeps UP, since 100 >= 100 - 1e-06.
     */
    private static CellEntrance nextEntrance(PathSearchContext searchContext, GraphPartition partition, PathRequestGroup requestGroup, 
            CellEntrance entrance, PartitionCell nextCell) {
        boolean z = PathSearchExtension.z;
        
        PartitionCell enterCell = entrance.getCell();
        Direction enterDir = entrance.getEnterDirection();
        boolean keepDir = false;
        boolean turnCW = false;
        boolean turnCCW = false;
        OrthogonalInterval enterInterval = entrance.getEnterInterval();
        
        if (enterDir == Direction.UP) {
            keepDir = enterCell.getMinY() >= nextCell.getMaxY() - 1e-06;
            turnCW = enterCell.getMaxX() <= nextCell.getMinX() + 1e-06;
            turnCCW = enterCell.getMinX() >= nextCell.getMaxX() - 1e-06;
        }

        if (enterDir == Direction.RIGHT) {
            keepDir = enterCell.getMaxX() <= nextCell.getMinX() + 1e-06;
            turnCW = enterCell.getMaxY() <= nextCell.getMinY() + 1e-06;
            turnCCW = enterCell.getMinY() >= nextCell.getMaxY() - 1e-06;
        }

        if (enterDir == Direction.DOWN) {
            keepDir = enterCell.getMaxY() <= nextCell.getMinY() + 1e-06;
            turnCW = enterCell.getMinX() >= nextCell.getMaxX() - 1e-06;
            turnCCW = enterCell.getMaxX() <= nextCell.getMinX() + 1e-06;
        }

        if (enterDir == Direction.LEFT) {
            keepDir = enterCell.getMinX() >= nextCell.getMaxX() - 1e-06;
            turnCW = enterCell.getMinY() >= nextCell.getMaxY() - 1e-06;
            turnCCW = enterCell.getMaxY() <= nextCell.getMinY() + 1e-06;
        }

        Direction exitDirection =
            keepDir ? enterDir :
            turnCW ? enterDir.getTurnCW() :
            turnCCW ? enterDir.getTurnCCW() :
            enterDir.getMirror();
        
        PartitionCellBorder exitBorder = PartitionCellBorder.valueOfExitDirection(exitDirection);
        // The exit direction picks both borders: the side of enterCell that is left and the side
        // of a neighbor that is entered.
        PartitionCellBorder entranceBorder = PartitionCellBorder.valueOfEnterDirection(exitDirection);
        
        OrthogonalInterval exitInterval = enterCell.createBorderInterval(exitBorder);
        OrthogonalInterval enterInterval2 = nextCell.createBorderInterval(entranceBorder);
        // Create exit interval dependent on previously used enter interval location (continue using enter interval location).
        if (enterDir.isHorizontal() == exitDirection.isHorizontal()) {
            exitInterval = OrthogonalInterval.calculateIntersection(enterInterval, exitInterval);
        }
        
        // Get neighbor cell nearest to the previous one and lying in "direction".
        List neighbors = partition.getNeighbors(enterCell);
        PartitionCell nearestCell = null;
        OrthogonalInterval nearestInterval = null;
        double nearestDist = Double.POSITIVE_INFINITY;
        for (Iterator it = neighbors.iterator(); it.hasNext();) {
            PartitionCell neighborCell = (PartitionCell)it.next();
            
            if (exitDirection != PathSearch.getDirection(entrance, neighborCell)) {
                continue;
            }
            
            OrthogonalInterval interval = neighborCell.createBorderInterval(entranceBorder);
           
            if (!exitInterval.intersects(interval)) {
                continue;
            }
            interval = OrthogonalInterval.calculateIntersection(exitInterval, interval);
            double distance;

            if (!interval.intersects(enterInterval2)) {
                // No common interval found: use the end point closest to the target interval.
                distance = interval.getMin() < enterInterval2.getMin() ? interval.getMax() : interval.getMin();
                interval = new OrthogonalInterval(distance, distance, interval.getLocation(), interval.isVertical());
                distance = interval.distanceTo(enterInterval2);
                if ((nearestInterval == null || (nearestInterval.getSize() == 0 && nearestDist > distance))) {
                    nearestDist = distance;
                    nearestCell = neighborCell;
                    nearestInterval = interval;
                    if(z){
                    	break;
                    }
                }
            } else {
                // Neighbor cell has a common interval with the border of the next cell.
                interval = OrthogonalInterval.calculateIntersection(enterInterval2, interval);
                if (nearestInterval == null || nearestInterval.getSize() < interval.getSize()) { 
                    nearestCell = neighborCell;
                    nearestInterval = interval;
                    nearestDist = 0;
                    if(z){
                    	break;
                    }
                }
            }
            if(z){
            	break;
            }
        }
        
        // The entrance must carry an EdgeCellInfo, whose exit segment continues the numbering.
        int exitSegmentNo = entrance.getPreviousEdgeCellInfo().getExitSegmentNo();
        EdgeCellInfo cellInfo = new EdgeCellInfo(requestGroup, enterCell, entrance.getEnterInterval(), nearestInterval, entrance.getEnterDirection(), exitDirection, exitSegmentNo);
        
        CellEntrance nextEntrance = new CellEntrance(nearestCell);
        
        nextEntrance.setEnterInterval(nearestInterval);
        nextEntrance.setEnterDirection(exitDirection);
        // Cost stays cumulative: the previous cost plus the penalty for crossing enterCell.
        nextEntrance.setCosts(entrance.getCosts() + computePenalty(searchContext, requestGroup, cellInfo));
        nextEntrance.setBent(entrance.isBent() || cellInfo.getBendCount() > 0);
        nextEntrance.setPreviousEntrance(entrance);
        nextEntrance.setPreviousEdgeCellInfo(cellInfo);
        
        return nextEntrance;
    }
    
    
    /**
     * Bends times the bend penalty, plus the Manhattan distance between the enter and exit
     * intervals divided by searchContext.getLengthUnit() times the length penalty. E.g. 1 bend at 10, distance
     * 40, length unit 20 and length penalty 2 give 10 + 4 = 14.
     */
    private static double computePenalty(PathSearchContext searchContext, PathRequestGroup requestGroup, EdgeCellInfo cellInfo) {
        PenaltySettings penaltySettings = requestGroup.getDescriptor().getPenaltySettings();
        return cellInfo.getBendCount() * penaltySettings.getBendPenalty() +
            cellInfo.getEnterInterval().manhattanDistanceTo(cellInfo.getExitInterval()) / searchContext.getLengthUnit() *
            penaltySettings.getEdgeLengthPenalty();
    }
     
    
}
