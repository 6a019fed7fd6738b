package y.layout.hierarchic;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.PlaneObject;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.LabelLayoutFactory;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.NodeHalo;
import y.layout.NodeLabelLayout;

/**
 * Places node labels on a grid laid over a given area.
 */
class GridNodeLabelPlacer
{

    private static final boolean b = true;

    private static final boolean d = true;

    /** Width of a grid cell. */
    private static final double CELL_WIDTH = 30.0;

    /** Height of a grid cell. */
    private static final double CELL_HEIGHT = 30.0;


    /**
     * Creates node labels along the rows of a grid over the given area and
     * adds them to the graph.
     * 
     * @param g
     *           Graph to handle.
     * @param n
     *           Node to place.
     * @param envelope
     *           Area where node labels can be placed.
     * @return The created label layouts.
     */
    public NodeLabelLayout[] placeLabels( LayoutGraph g , Node n , Rectangle2D envelope )
    {
        // base is the top-left corner of the envelope. Cells and label rows are counted from it.
        YPoint base = new YPoint( envelope.getX(), envelope.getY());

        // Create labeling support grid.
        int rows = (int) Math.ceil( envelope.getWidth( ) / CELL_WIDTH );
        // The first grid index runs along x (envelope width), the second along y (height).
        // Example: a 100 by 45 envelope gives 4 by 2 cells; the last cells reach past the
        // envelope, since 4 * 30 = 120.
        int cols = (int) Math.ceil( envelope.getHeight( ) / CELL_HEIGHT );

        // Obstacles come from the whole graph, not only from the envelope.
        YList obstacles = new YList( );
        // Obstacles and grid cells go into one list, so a single intersection pass reports every
        // pair.
        obstacles.splice( collectObstacles( g ) );

        for ( int i = 0 ; i < rows ; ++i )
        {
            for ( int j = 0 ; j < cols ; ++j )
            {
                // Cell (i, j) is the 30 by 30 square at base plus (i * 30, j * 30).
                obstacles.add( new GridCell( i, j, new YRectangle( base.getX( ) + i
                        * CELL_WIDTH, base.getY( ) + j * CELL_HEIGHT, CELL_WIDTH,
                        CELL_HEIGHT ) ) );
            }
        }

        // Indexed [i][j] like the cells: first along x, then along y. A cell stays free while
        // false.
        boolean[][] used = new boolean[rows][cols];

        CellMarker gridMarker = new CellMarker( used );
        // The handler sets used[i][j] for each cell that touches a node halo, a label or an edge
        // segment.
        IntersectionAlgorithm.intersect( obstacles, gridMarker );

        // Place labels line by line
        LabelLayoutFactory factory = LayoutTool.getLabelFactory( g );
        // y0 is the lower edge of row j, starting one cell height below the envelope top.
        double y0 = base.getY( ) + CELL_HEIGHT;
        ArrayList created = new ArrayList( );
        for ( int j = 0 ; j < cols ; ++j )
        {
            // span holds the left edge of the first marked cell and the right edge of the last one
            // in row j.
            double[] span = getMarkedSpan( used, j, base );
            // The sentinels remain only when no cell in the row is marked. Such rows get no label.
            if ( span[0] != Double.MAX_VALUE && span[1] != -Double.MAX_VALUE )
            {
                // Create new label covering the marked cells of this row
                NodeLabelLayout dlo = factory.createNodeLabelLayout( n,
                        new OrientedRectangle( span[0], y0, span[1] - span[0],
                                CELL_HEIGHT ) );
                // The label covers the whole span, one cell high, free cells between marks
                // included. Example: marked cells 1 and 3 give one label from 30 to 120 over free
                // cell 2.
                created.add( dlo );
				// Each label is added to the node as well as returned.
				factory.addLabelLayout( n, dlo );
            }
            // Moves to the next row, one cell height lower.
            y0 += CELL_HEIGHT;
        }

        // Empty when no row has a marked cell. Rows without marks leave no gap in the array.
        return (NodeLabelLayout[]) created.toArray( new NodeLabelLayout[created
                .size( )] );
    }


    /**
     * Returns the horizontal span from the first to the last marked cell of
     * the given row.
     */
    private static double[] getMarkedSpan( boolean[][] used, int j, YPoint base )
    {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        // Runs along x, the first index, for the fixed row j.
        for ( int i = 0 ; i < used.length ; i++ )
        {
            boolean taken = used[i][j];
            if ( taken )
            {
                // minX is set only by the first marked cell. maxX moves to the right edge of every
                // later one. Example: cells 1 and 3 marked with base x 0 give [30, 120].
                if ( minX == Double.MAX_VALUE )
                {
                    minX = base.getX( ) + i * CELL_WIDTH;
                }
                maxX = base.getX( ) + ( i + 1 ) * CELL_WIDTH;
            }
        }

        // Both sentinels remain when no cell of the row is marked.
        return new double[] { minX, maxX };
    }


    private YList collectObstacles( LayoutGraph g )
    {
        YList obstacles = new YList( );
        // Every node of the graph is an obstacle through its halo box, n included.
        for ( NodeCursor nc = g.nodes( ) ; nc.ok( ) ; nc.next( ) )
        {
            Node n = nc.node( );
            // Add node to obstacles.
            obstacles.add( new NodeObstacle( n, NodeHalo.getHaloBox( g,
                    n ) ) );
            // Add labels to obstacles
            NodeLabelLayout[] nlo = g.getLabelLayout( n );
            for ( int j = 0 ; j < nlo.length ; ++j )
            {
                // The box is where the label model places the label for the node's current layout.
                YRectangle nloBox = nlo[j].getLabelModel( ).getLabelPlacement(
                        nlo[j].getOrientedBox( ).getSize( ),
                        g.getNodeLayout( n ), nlo[j].getModelParameter( ) )
                        .getBoundingBox( );
                // Only label boxes with positive width and height become obstacles.
                if ( nloBox.height > 0 && nloBox.width > 0 )
                {
                    obstacles.add( new LabelObstacle( nloBox, n ) );
                }
            }
        }
        for ( EdgeCursor ec = g.edges( ) ; ec.ok( ) ; ec.next( ) )
        {
            Edge e = ec.edge( );
            // Add edge's segments to obstacles
            YLineSegmentCursor segments = g.getPath( e ).lineSegments( );
            for ( ; segments.ok( ) ; segments.next( ) )
            {
                obstacles.add( new SegmentObstacle( e, segments.lineSegment( ) ) );
            }
            // Add labels to obstacles
            EdgeLabelLayout[] elo = g.getLabelLayout( e );
            for ( int j = 0 ; j < elo.length ; ++j )
            {
                // Edge labels are placed from the edge layout and the layouts of both end nodes.
                YRectangle eloBox = elo[j].getLabelModel( )
                        .getLabelPlacement( elo[j].getOrientedBox( ).getSize( ),
                                g.getEdgeLayout( e ), g.getNodeLayout( e.source( ) ),
                                g.getNodeLayout( e.target( ) ),
                                elo[j].getModelParameter( ) ).getBoundingBox( );
                if ( eloBox.height > 0 && eloBox.width > 0 )
                {
                    obstacles.add( new LabelObstacle( eloBox, e ) );
                }
            }
        }
        return obstacles;
    }

    /**
     * Base class of the obstacles: nodes, labels, edge segments and grid
     * cells.
     */
    private abstract static class Obstacle implements PlaneObject
    {

        /** Kind of a node obstacle. */
        static final byte NODE = 0;

        /** Kind of a label obstacle. */
        static final byte LABEL = 1;

        /** Kind of an edge segment obstacle. */
        static final byte SEGMENT = 2;

        /** Kind of a grid cell. */
        static final byte CELL = 3;

        /**
         * The marker tells grid cells from other obstacles by this kind alone.
         */
        private final byte kind;


        Obstacle( byte kind )
        {
            this.kind = kind;
        }


        /** Returns the kind of this obstacle. */
        public byte getKind( )
        {
            return kind;
        }


        /** Returns the node or edge this obstacle belongs to. */
        public abstract Object getOwner( );
    }

    /** Obstacle for a node's halo box. */
    private static class NodeObstacle extends Obstacle
    {

        private final Node node;

        private final YRectangle box;


        NodeObstacle( Node node, YRectangle box )
        {
            super(NODE);
            this.node = node;
            this.box = box;
        }


        public Object getOwner( )
        {
            return node;
        }


        public YRectangle getBoundingBox( )
        {
            return box;
        }
    }

    /** Obstacle for a label's bounding box. */
    private static class LabelObstacle extends Obstacle
    {

        /**
         * Node or edge.
         */
        private final Object owner;

        private final YRectangle box;


        LabelObstacle( YRectangle box, Object owner )
        {
            super(LABEL);
            this.owner = owner;
            this.box = box;
        }


        /** Returns whether this label belongs to a node. */
        public boolean isNodeLabel( )
        {
            // Owners are only nodes or edges, so false means an edge label.
            return owner instanceof Node;
        }


        public Object getOwner( )
        {
            return owner;
        }


        public YRectangle getBoundingBox( )
        {
            return box;
        }
    }

    /** Obstacle for a segment of an edge path. */
    private static class SegmentObstacle extends Obstacle
    {

        private final Edge edge;

        private final LineSegment segment;

        private final YRectangle box;


        SegmentObstacle( Edge e, LineSegment segment )
        {
            super(SEGMENT);
            this.edge = e;
            this.segment = segment;
            // Computed once, since the intersection pass may query the box many times.
            this.box = segment.getBoundingBox( );
        }


        /** Returns the line segment. */
        public LineSegment getSegment( )
        {
            return segment;
        }


        public Object getOwner( )
        {
            return edge;
        }


        public YRectangle getBoundingBox( )
        {
            return box;
        }
    }

    /** A cell of the labeling grid. */
    private static class GridCell extends Obstacle
    {

        private final int column;

        private final int row;

        private final YRectangle box;


        GridCell( int i, int j, YRectangle box )
        {
            super(CELL);
            // i runs along x and j along y, so column is the first index of the marked array and
            // row the second.
            this.row = j;
            this.column = i;
            this.box = box;
        }


        public Object getOwner( )
        {
            // A cell belongs to no node or edge.
            return null;
        }


        public YRectangle getBoundingBox( )
        {
            return box;
        }
    }

    /** Marks the grid cells that intersect an obstacle. */
    private static class CellMarker implements
            IntersectionAlgorithm.IntersectionHandler
    {

        private final boolean[][] marked;


        public CellMarker( boolean[][] marked )
        {
            // The array is kept as passed, so marks land in the caller's array.
            this.marked = marked;
        }


        public void checkIntersection( Object o1, Object o2 )
        {
            Obstacle p1 = (Obstacle) o1;
            Obstacle p2 = (Obstacle) o2;
            // Only pairs of exactly one grid cell and one obstacle matter. Pairs of two cells or
            // two obstacles are ignored.
            if ( ( p1.getKind( ) != Obstacle.CELL ) == ( p2.getKind( ) != Obstacle.CELL ) )
            {
                return;
            }
            // Past the check above, exactly one of the two is a cell.
            GridCell cell = (GridCell) ( p1.getKind( ) == Obstacle.CELL ? p1
                    : p2 );
            Obstacle obs = p1.getKind( ) == Obstacle.CELL ? p2 : p1;

            // Non-segment obstacles mark the cell on any reported overlap.
            if ( obs.getKind( ) != Obstacle.SEGMENT )
            {
                marked[cell.column][cell.row] = true;
            }
            else
            {
                SegmentObstacle segment = (SegmentObstacle) obs;
                // A diagonal segment's bounding box covers cells the segment itself misses, so the
                // segment is tested against the cell directly.
                if ( segment.getSegment( ).intersects(cell.getBoundingBox()) )
                {
                    marked[cell.column][cell.row] = true;
                }
            }
        }
    }

}
