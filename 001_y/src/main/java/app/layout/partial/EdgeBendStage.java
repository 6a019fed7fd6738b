/*
 * Runs the core layouter and then rewrites edge paths using bends stored relative to an edge's end
 * nodes. Before the core run, doLayout gives every edge a fresh EdgeEndpoints record in the shared
 * edge map. After the run, it reads each record back and swaps the path's end points for the
 * stored bends, shifted by the end node's location. It then thins out collinear points and clears
 * the source and target alternatives held by the path store. Finally, it calls restoreProviders on
 * the post-processor, once per run.
 */
package app.layout.partial;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Runs the core layouter, then adds the stored source and target bends
 * to the edge paths and removes collinear bends.
 */
class EdgeBendStage extends AbstractLayoutStage {

	/**
	 * Supplies the per-edge EdgePorts whose source and target alternatives are cleared after the
	 * core layout.
	 */
	private final PartialEdgeRouter pathStore;
	private final EdgeMap edgeData;
	private final EdgePortStage postProcessor;

	/**
	 * The edge map must be writable, because doLayout stores an EdgeEndpoints object for every
	 * edge in it.
	 */
	EdgeBendStage( Layouter coreLayouter,
				   PartialEdgeRouter pathStore,
				   EdgeMap edgeData,
				   EdgePortStage postProcessor ) {
		super(coreLayouter);

		this.pathStore = pathStore;
		this.edgeData = edgeData;
		this.postProcessor = postProcessor;
	}

	public boolean canLayout( LayoutGraph graph ) {
		return true;
	}

	public void doLayout( final LayoutGraph graph ) {
		for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() ) {
			Edge edge = ec.edge();
			// Each run starts with null bend lists, so an edge gets extra bends only if its lists
			// are filled while the core layouter runs.
			edgeData.set(edge,new EdgeEndpoints(edge.source(),edge.target()) );
		}

		doLayoutCore(graph);

		for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() ) {
			Edge e = ec.edge();
			EdgeEndpoints sge = (EdgeEndpoints)edgeData.get(e);
			YList targetBends = sge.targetBends;
			YList sourceBends = sge.sourceBends;
			if( sourceBends != null || targetBends != null ) {
				YList bends = graph.getPathList(e);
				if( sourceBends != null ) {
					// The path list starts with the source end point; dropping it lets the stored
					// source bends take its place.
					bends.pop();
					YPoint portPoint = graph.getLocation(e.source());
					// Walking from the last cell back while inserting at the front keeps the
					// stored order; offsets (5,0) and (5,10) with the source at (100,50) give
					// (105,50) then (105,60).
					for( ListCell lc = sourceBends.lastCell(); lc != null; lc = lc.pred() ) {
						YPoint p = (YPoint)lc.getInfo();
						bends.addFirst(new YPoint(portPoint.getX() + p.getX(), portPoint.getY() + p.getY()));
					}
				}
				if( targetBends != null ) {
					// Drops the target end point; the stored target bends are then appended from
					// the list's last element to its first.
					bends.popLast();
					YPoint portPoint = graph.getLocation(e.target());
					for( ListCell lc = targetBends.lastCell(); lc != null; lc = lc.pred() ) {
						YPoint p = (YPoint)lc.getInfo();
						bends.add(new YPoint(portPoint.getX() + p.getX(), portPoint.getY() + p.getY()) );
					}
				}
				removeCollinearPoints(bends);
				graph.setPath(e,bends);
			}

			// This runs for every edge, whether or not bends were added.
			EdgePorts ei = pathStore.getEdgeInfo(e);
			if( ei != null ) {
				ei.setSourceAlternative( null );
				ei.setTargetAlternative( null );
			}
		}

		postProcessor.restoreProviders();
	}

	/**
	 * Paths with fewer than three points have no middle point to test. The first and last points
	 * are never removed. A removed point leaves the previous kept point as the anchor, so a run
	 * such as (0,0),(5,0),(10,0),(10,5) first loses (5,0) and then tests (0,0),(10,0),(10,5).
	 */
	private static void removeCollinearPoints( YList bends ) {
		if( bends.size() < 3 ) {
			return;
		}

		ListCell lc = bends.firstCell();
		YPoint previousBend = (YPoint)lc.getInfo();
		ListCell previousCell = lc;
		lc = lc.succ();
		YPoint currentBend = (YPoint)lc.getInfo();
		ListCell currentCell = lc;
		lc = lc.succ();

		while( lc != null ) {
			YPoint nextBend = (YPoint)lc.getInfo();
			ListCell nextCell = lc;

			if( areCollinear(previousBend,currentBend,nextBend) ) {
				bends.removeCell( currentCell );
			}
			else {
				previousCell = currentCell;
				previousBend = currentBend;
			}

			currentCell = nextCell;
			currentBend = nextBend;
			lc = lc.succ();
		}
	}

	private static final double ROUNDING_SCALE = 100.0d;

	/**
	 * Coordinates are rounded to two decimals before the orientation test, so 1.234 becomes 1.23;
	 * points that are off a line by less than that rounding count as collinear.
	 */
	private static boolean areCollinear( YPoint p0, YPoint p1, YPoint p2 ) {
		double x0 = Math.rint( p0.x * ROUNDING_SCALE ) / ROUNDING_SCALE;
		double y0 = Math.rint( p0.y * ROUNDING_SCALE ) / ROUNDING_SCALE;
		double x1 = Math.rint( p1.x * ROUNDING_SCALE ) / ROUNDING_SCALE;
		double y1 = Math.rint( p1.y * ROUNDING_SCALE ) / ROUNDING_SCALE;
		double x2 = Math.rint( p2.x * ROUNDING_SCALE ) / ROUNDING_SCALE;
		double y2 = Math.rint( p2.y * ROUNDING_SCALE ) / ROUNDING_SCALE;

		return Geom.orientation( x0, y0, x1, y1, x2, y2 ) == 0;
	}

	/**
	 * Holds an edge's original end nodes and optional bend offsets relative to them; a null list
	 * means there is nothing to splice at that end.
	 */
	static class EdgeEndpoints {
		Node source; //my source
		Node target; //my target
		YList sourceBends; //bends relative to the source
		YList targetBends; //bends relative to the target

		EdgeEndpoints( Node source, Node target ) {
			this.source = source;
			this.target = target;
		}
	}
}
