/*
 * Models one axis-aligned rectangular cell of a partition. Each cell carries its bounds, an id
 * drawn from a static counter, a general key/value map, and package-level slots for routing state
 * (interval index, auxiliary map, eight coordinates, partition state) that routing code sets and
 * reads. createBorderInterval turns one side of the bounds into an OrthogonalInterval.
 * PartitionCellBorder maps directions and port constraints onto those sides, so path code can ask
 * which side a move crosses and then build that side's interval.
 */
package graph.layout.router.polyline;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.PortCandidate;
import y.layout.PortConstraint;

public class PartitionCell {
	/**
	 * Shared by every cell: each constructor call takes the current value and then increments it,
	 * so ids are distinct only between calls to resetIdCounter.
	 */
	private static int nextId = 0;
    
    private final int id;

    private final Partition partition;
    
    /**
     * General key/value store owned by this cell; putData, getData and removeData return what
     * HashMap returns, i.e. the previous or current value, or null when the key is absent.
     */
    private final HashMap data;
    
    private final YRectangle bounds; 
    
    /**
     * Eight slots addressed by index through getCoordinate and setCoordinate; an index outside
     * 0..7 throws ArrayIndexOutOfBoundsException.
     */
    private final double[] coordinates;

    /**
     * These three stay null until routing code sets them through the package-level setters.
     */
    private CellPartitionInfo.State partitionState;
    private CellIntervalIndex routeInfo;
    private HashMap auxData;
    

    public PartitionCell(YRectangle bounds, Partition partition) {
        // The rectangle is kept as given, not copied, and every extent getter below reads it.
        this.bounds = bounds;
        this.id = nextId++;
        this.partition = partition;
        this.data = new HashMap();
        
        // All eight coordinate slots start at 0.0.
        this.coordinates = new double[8];
    }

    
    public PartitionCell(double x, double y, double width, double height, Partition partition) {
        this(new YRectangle(x, y, width, height), partition);
    }


    public Object putData(Object key, Object value) {
        return this.data.put(key, value);
    }

    
    public Object getData(Object key) {
        return this.data.get(key);
    }


    public Object removeData(Object key) {
        return this.data.remove(key);
    }


    public void clearData() {
        this.data.clear();
    }


    CellIntervalIndex getRouteInfo() {
        return this.routeInfo;
    }

    /**
     * Alias for getRouteInfo that returns the same object.
     */
    CellIntervalIndex getIntervalIndex() {
        return getRouteInfo();
    }


    void setRouteInfo(CellIntervalIndex routeInfo) {
        this.routeInfo = routeInfo;
    }


    HashMap getAuxData() {
        return this.auxData;
    }


    void setAuxData(HashMap auxData) {
        this.auxData = auxData;
    }


    double getCoordinate(int coord) {
        return this.coordinates[coord];
    }


    void setCoordinate(int coord, double value) {
        this.coordinates[coord] = value;
    }


    CellPartitionInfo.State getPartitionState() {
        return this.partitionState;
    }


    void setPartitionState(CellPartitionInfo.State partitionState) {
        this.partitionState = partitionState;
    }


    public Partition getPartition() {
        return this.partition;
    }


    public int getId() {
        return this.id;
    }


    static void resetIdCounter() {
        nextId = 0;
    }


    public YRectangle getBounds() {
        return this.bounds;
    }


    public double getMinX() {
        return this.bounds.getX();
    }


    public double getMinY() {
        return this.bounds.getY();
    }


    /**
     * Right edge is x plus width, e.g. x 10 and width 30 give 40; getMaxY works the same way on y
     * and height.
     */
    public double getMaxX() {
        return this.bounds.getX() + this.bounds.getWidth();
    }


    public double getMaxY() {
        return this.bounds.getY() + this.bounds.getHeight();
    }


    public double getWidth() {
        return this.bounds.getWidth();
    }


    public double getHeight() {
        return this.bounds.getHeight();
    }


    /**
     * North and south give a horizontal interval from minX to maxX at y = minY or maxY, with the
     * flag false. West and east give an interval from minY to maxY at x = minX or maxX, with the
     * flag true. E.g. a cell at (10,20) of size 30x40 gives NORTH [10,40] at 20 and EAST [20,60]
     * at 40. Any other value, including null, gives null.
     */
    public OrthogonalInterval createBorderInterval(PartitionCellBorder border) {
        if(border == PartitionCellBorder.NORTH) {
            return new OrthogonalInterval(getMinX(), getMaxX(), getMinY(), false);
        }
        else if(border == PartitionCellBorder.SOUTH) {
            return new OrthogonalInterval(getMinX(), getMaxX(), getMaxY(), false);
        }
        else if(border == PartitionCellBorder.WEST) {
            return new OrthogonalInterval(getMinY(), getMaxY(), getMinX(), true);
        }
        else if(border == PartitionCellBorder.EAST) {
            return new OrthogonalInterval(getMinY(), getMaxY(), getMaxX(), true);
        }
        else {
            return null;
        }
    }
    
  
    /**
     * The bounds start at opposite extremes so the first cell sets them, and each further cell can
     * only widen them. E.g. cells (0,0,10,10) and (20,5,10,10) give (0,0,30,15). The result has a
     * null partition and still takes an id from the counter. An empty collection leaves the
     * extremes in place, so width and height overflow to negative infinity.
     */
    static PartitionCell enclosingCell(Collection partitionCells) {
        boolean z = PathSearchExtension.z;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        
        for (Iterator it = partitionCells.iterator(); it.hasNext();) {
            PartitionCell regCell = (PartitionCell)it.next();
            if (z) {
                return regCell;
            }
            
            minX = Math.min(minX, regCell.getMinX());
            maxX = Math.max(maxX, regCell.getMaxX());
            minY = Math.min(minY, regCell.getMinY());
            maxY = Math.max(maxY, regCell.getMaxY());
            if (z) {
                break;
            }
        }
        
        return new PartitionCell(minX, minY, maxX - minX, maxY - minY, null);
    }
    
    
    /**
     * Enumeration of the four borders of a cell.
     */
    public static class PartitionCellBorder {
        /**
         * The private constructor means only the four constants below exist, which is why every
         * method compares borders with ==.
         */
        private PartitionCellBorder() {
        }
        
        
        /**
         * @return the border of a cell, which is crossed when moving at a given <code>exitDirection</code>.
         */
        public static PartitionCellBorder valueOfExitDirection(Direction exitDirection) {
            // Any direction other than the four, including null, yields null.
            if (Direction.UP == exitDirection) {
                return NORTH;
            } else if (Direction.DOWN == exitDirection) {
                return SOUTH;
            } else if (Direction.LEFT == exitDirection) {
                return WEST;
            } else if (Direction.RIGHT == exitDirection) {
                return EAST;
            } else {
                return null;
            }
        }


        /**
         * @return the border of a cell, which is crossed when entering the cell from an <code>enterDirection</code>.
         */
        public static PartitionCellBorder valueOfEnterDirection(Direction enterDirection) {
            // The enter border is the exit border of the opposite move: entering while moving DOWN
            // mirrors to UP and gives NORTH. A null direction throws NullPointerException here.
            return valueOfExitDirection(enterDirection.getMirror());
        }


        /**
         * @return the border to which a port constraint is bound.
         */
        public static PartitionCellBorder valueOfPortConstraint(PortConstraint portConstraint) {
            // Tests run in the order north, south, east, west, and the first one that holds wins,
            // so a constraint with no side yields null.
            if (portConstraint.isAtNorth()) {
                return NORTH;
            } else if (portConstraint.isAtSouth()) {
                return SOUTH;
            } else if (portConstraint.isAtEast()) {
                return EAST;
            } else if (portConstraint.isAtWest()) {
                return WEST;
            } else {
                return null;
            }
        }
        
        
        /**
         * @return the border to which a port candidate is bound.
         */
        public static PartitionCellBorder valueOfPortCandidate(PortCandidate portCandidate) {
            return valueOfPortConstraint(portCandidate.toPortConstraint());
        }


        /**
         * @return the opposite border of this border.
         */
        public PartitionCellBorder getMirrorBorder() {
            // Pairs north with south and east with west; this is what valueOfEnterDirection
            // achieves through the mirrored direction.
            if (this == NORTH) {
                return SOUTH;
            } else if (this == SOUTH) {
                return NORTH;
            } else if (this == WEST) {
                return EAST;
            } else if (this == EAST) {
                return WEST;
            } else {
                return null;
            }
        }
        

        public static final PartitionCellBorder NORTH = new PartitionCellBorder();
        
        public static final PartitionCellBorder SOUTH = new PartitionCellBorder();
        
        public static final PartitionCellBorder EAST = new PartitionCellBorder();
        
        public static final PartitionCellBorder WEST = new PartitionCellBorder();
    }
}
