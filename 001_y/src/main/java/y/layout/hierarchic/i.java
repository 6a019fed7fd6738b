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
class i
{

    private static final boolean b = true;

    private static final boolean d = true;

    /** Width of a grid cell. */
    private static final double e = 30.0;

    /** Height of a grid cell. */
    private static final double c = 30.0;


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
    public NodeLabelLayout[] b( LayoutGraph g , Node n , Rectangle2D envelope )
    {
        YPoint base = new YPoint( envelope.getX(), envelope.getY());

        // Create labeling support grid.
        int rows = (int) Math.ceil( envelope.getWidth( ) / e );
        // The first grid index runs along x (envelope width), the second along y (height).
        // Example: a 100 by 45 envelope gives 4 by 2 cells; the last cells reach past the
        // envelope, since 4 * 30 = 120.
        int cols = (int) Math.ceil( envelope.getHeight( ) / c );

        // Obstacles come from the whole graph, not only from the envelope.
        YList obstacles = new YList( );
        obstacles.splice( b( g ) );

        for ( int i = 0 ; i < rows ; ++i )
        {
            for ( int j = 0 ; j < cols ; ++j )
            {
                obstacles.add( new _d( i, j, new YRectangle( base.getX( ) + i
                        * e, base.getY( ) + j * c, e,
                        c ) ) );
            }
        }

        boolean[][] used = new boolean[rows][cols];

        _e gridMarker = new _e( used );
        // The handler sets used[i][j] for each cell that touches a node halo, a label or an edge
        // segment.
        IntersectionAlgorithm.intersect( obstacles, gridMarker );

        // Place labels line by line
        LabelLayoutFactory factory = LayoutTool.getLabelFactory( g );
        // y0 is the lower edge of row j, starting one cell height below the envelope top.
        double y0 = base.getY( ) + c;
        ArrayList created = new ArrayList( );
        for ( int j = 0 ; j < cols ; ++j )
        {
            double[] span = b( used, j, base );
            // The sentinels remain only when no cell in the row is marked. Such rows get no label.
            if ( span[0] != Double.MAX_VALUE && span[1] != -Double.MAX_VALUE )
            {
                // Create new label covering the marked cells of this row
                NodeLabelLayout dlo = factory.createNodeLabelLayout( n,
                        new OrientedRectangle( span[0], y0, span[1] - span[0],
                                c ) );
                created.add( dlo );
				factory.addLabelLayout( n, dlo );
            }
            y0 += c;
        }

        return (NodeLabelLayout[]) created.toArray( new NodeLabelLayout[created
                .size( )] );
    }


    /**
     * Returns the horizontal span from the first to the last marked cell of
     * the given row.
     */
    private static double[] b( boolean[][] used, int j, YPoint base )
    {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for ( int i = 0 ; i < used.length ; i++ )
        {
            boolean taken = used[i][j];
            if ( taken )
            {
                // minX is set only by the first marked cell. maxX moves to the right edge of every
                // later one. Example: cells 1 and 3 marked with base x 0 give [30, 120].
                if ( minX == Double.MAX_VALUE )
                {
                    minX = base.getX( ) + i * e;
                }
                maxX = base.getX( ) + ( i + 1 ) * e;
            }
        }

        return new double[] { minX, maxX };
    }


    private YList b( LayoutGraph g )
    {
        YList obstacles = new YList( );
        for ( NodeCursor nc = g.nodes( ) ; nc.ok( ) ; nc.next( ) )
        {
            Node n = nc.node( );
            // Add node to obstacles.
            obstacles.add( new _c( n, NodeHalo.getHaloBox( g,
                    n ) ) );
            // Add labels to obstacles
            NodeLabelLayout[] nlo = g.getLabelLayout( n );
            for ( int j = 0 ; j < nlo.length ; ++j )
            {
                YRectangle nloBox = nlo[j].getLabelModel( ).getLabelPlacement(
                        nlo[j].getOrientedBox( ).getSize( ),
                        g.getNodeLayout( n ), nlo[j].getModelParameter( ) )
                        .getBoundingBox( );
                // Only label boxes with positive width and height become obstacles.
                if ( nloBox.height > 0 && nloBox.width > 0 )
                {
                    obstacles.add( new _b( nloBox, n ) );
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
                obstacles.add( new _f( e, segments.lineSegment( ) ) );
            }
            // Add labels to obstacles
            EdgeLabelLayout[] elo = g.getLabelLayout( e );
            for ( int j = 0 ; j < elo.length ; ++j )
            {
                YRectangle eloBox = elo[j].getLabelModel( )
                        .getLabelPlacement( elo[j].getOrientedBox( ).getSize( ),
                                g.getEdgeLayout( e ), g.getNodeLayout( e.source( ) ),
                                g.getNodeLayout( e.target( ) ),
                                elo[j].getModelParameter( ) ).getBoundingBox( );
                if ( eloBox.height > 0 && eloBox.width > 0 )
                {
                    obstacles.add( new _b( eloBox, e ) );
                }
            }
        }
        return obstacles;
    }

    /**
     * Base class of the obstacles: nodes, labels, edge segments and grid
     * cells.
     */
    private abstract static class _g implements PlaneObject
    {

        /** Kind of a node obstacle. */
        static final byte fh = 0;

        /** Kind of a label obstacle. */
        static final byte eh = 1;

        /** Kind of an edge segment obstacle. */
        static final byte bh = 2;

        /** Kind of a grid cell. */
        static final byte ch = 3;

        private final byte dh;


        _g( byte kind )
        {
            this.dh = kind;
        }


        /** Returns the kind of this obstacle. */
        public byte od( )
        {
            return dh;
        }


        /** Returns the node or edge this obstacle belongs to. */
        public abstract Object nd( );
    }

    /** Obstacle for a node's halo box. */
    private static class _c extends _g
    {

        private final Node ih;

        private final YRectangle jh;


        _c( Node node, YRectangle box )
        {
            super(fh);
            this.ih = node;
            this.jh = box;
        }


        public Object nd( )
        {
            return ih;
        }


        public YRectangle getBoundingBox( )
        {
            return jh;
        }
    }

    /** Obstacle for a label's bounding box. */
    private static class _b extends _g
    {

        /**
         * Node or edge.
         */
        private final Object gh;

        private final YRectangle hh;


        _b( YRectangle box, Object owner )
        {
            super(eh);
            this.gh = owner;
            this.hh = box;
        }


        /** Returns whether this label belongs to a node. */
        public boolean pd( )
        {
            return gh instanceof Node;
        }


        public Object nd( )
        {
            return gh;
        }


        public YRectangle getBoundingBox( )
        {
            return hh;
        }
    }

    /** Obstacle for a segment of an edge path. */
    private static class _f extends _g
    {

        private final Edge nh;

        private final LineSegment ph;

        private final YRectangle oh;


        _f( Edge e, LineSegment segment )
        {
            super(bh);
            this.nh = e;
            this.ph = segment;
            // Computed once, since the intersection pass may query the box many times.
            this.oh = segment.getBoundingBox( );
        }


        /** Returns the line segment. */
        public LineSegment qd( )
        {
            return ph;
        }


        public Object nd( )
        {
            return nh;
        }


        public YRectangle getBoundingBox( )
        {
            return oh;
        }
    }

    /** A cell of the labeling grid. */
    private static class _d extends _g
    {

        private final int lh;

        private final int mh;

        private final YRectangle kh;


        _d( int i, int j, YRectangle box )
        {
            super(ch);
            this.mh = j;
            this.lh = i;
            this.kh = box;
        }


        public Object nd( )
        {
            return null;
        }


        public YRectangle getBoundingBox( )
        {
            return kh;
        }
    }

    /** Marks the grid cells that intersect an obstacle. */
    private static class _e implements
            IntersectionAlgorithm.IntersectionHandler
    {

        private final boolean[][] vb;


        public _e( boolean[][] marked )
        {
            this.vb = marked;
        }


        public void checkIntersection( Object o1, Object o2 )
        {
            _g p1 = (_g) o1;
            _g p2 = (_g) o2;
            // Only pairs of exactly one grid cell and one obstacle matter. Pairs of two cells or
            // two obstacles are ignored.
            if ( ( p1.od( ) != _g.ch ) == ( p2.od( ) != _g.ch ) )
            {
                return;
            }
            _d cell = (_d) ( p1.od( ) == _g.ch ? p1
                    : p2 );
            _g obs = p1.od( ) == _g.ch ? p2 : p1;

            // Non-segment obstacles mark the cell on any reported overlap.
            if ( obs.od( ) != _g.bh )
            {
                vb[cell.lh][cell.mh] = true;
            }
            else
            {
                _f segment = (_f) obs;
                // A diagonal segment's bounding box covers cells the segment itself misses, so the
                // segment is tested against the cell directly.
                if ( segment.qd( ).intersects(cell.getBoundingBox()) )
                {
                    vb[cell.lh][cell.mh] = true;
                }
            }
        }
    }

}
