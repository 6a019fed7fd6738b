package y.layout.planar;

import y.base.EdgeList;

/**
 * 
 * Auxiliary class used to compute the route of new edges in a connected
 * planar graph. These new edges are encoded by the given
 * <code>PlanarInformation</code> instance. Each call creates a new
 * <code>SimpleEdgeRouter</code> that does the actual work.
 * 
 */
public class EdgeRouter {
	
	/**
	 * Long.MAX_VALUE means the computation time is effectively unbounded.
	 */
	private long maximumDuration = Long.MAX_VALUE;
	private PlanarInformation planarInformation;

	public EdgeRouter(final PlanarInformation planarInformation) {
		this.planarInformation = planarInformation;
	}

	/**
	 * Gets time limit for computations in milliseconds.
	 * By default, the value is <code>Long.MAX_VALUE</code>.
	 * 
	 * @see #setMaximumDuration(long)
	 */
	public long getMaximumDuration() {
		return maximumDuration;
	}

	/**
	 * Sets time limit for computation
	 * @param maximumDuration time in milliseconds
	 */
	public void setMaximumDuration(final long maximumDuration) {
		this.maximumDuration = maximumDuration;
	}
	
	/**
	 * Insert new edges in a connected planar graph.
	 * 
	 * @param newEdges the new edges.
	 */
	public void insertEdges(final EdgeList newEdges) {
		// Each call builds a fresh router, so no routing state carries over between calls; only
		// the shared PlanarInformation is changed.
		new SimpleEdgeRouter(planarInformation, maximumDuration).insertEdges(newEdges);
	}

	/**
	 * Insert new edges in a connected planar graph using virtual edges.
	 * 
	 * @param newEdges the new edges.
	 * @return the result reported by the router
	 */
	public int insertEdgesVirtual(final EdgeList newEdges) {
		// The int result comes straight from the router and is not interpreted here.
		return new SimpleEdgeRouter(planarInformation, maximumDuration).insertEdgesVirtual(newEdges);
	}

	/**
	 * Reroute a given set of edges.
	 * 
	 * @param edgesToReroute the edges to reroute.
	 * @param insertionMode the insertion mode passed to the router;
	 *      {@link #rerouteEdges(EdgeList)} uses <code>-1</code>.
	 */
	public void rerouteEdges(final int insertionMode, final EdgeList edgesToReroute) {
		new SimpleEdgeRouter(planarInformation, maximumDuration).rerouteEdges(insertionMode, edgesToReroute);
	}
	
	/**
	 * Reroute a given set of edges using insertion mode <code>-1</code>.
	 * 
	 * @param edgesToReroute the edges to reroute.
	 */
	public void rerouteEdges(final EdgeList edgesToReroute) {
		// The one-argument form always uses insertion mode -1.
		rerouteEdges(-1, edgesToReroute);
	}
}
