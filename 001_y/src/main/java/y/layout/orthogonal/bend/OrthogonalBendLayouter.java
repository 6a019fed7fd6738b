package y.layout.orthogonal.bend;

import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.CompactionDriver;
import y.layout.orthogonal.compaction.CompactionPhase;
import y.layout.orthogonal.compaction.CompactionStep;
import y.layout.orthogonal.compaction.LongestPathCompactor;
import y.layout.orthogonal.compaction.MinCostFlowCompactor;
import y.layout.orthogonal.compaction.SimplexCompactor;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.RoutingListener;

/**
 * The driver for bend minimizing orthogonal graph layout.
 */
public class OrthogonalBendLayouter implements LayoutConfigurable, RoutingListener
{

	protected LayoutContext layoutContext;
	protected LayoutGraph graph;

	private CompactionPhase m_nodeMapper = new EdgeListCollector();

	/**
	 * Mode to control type of layout that should be generated with respect to bends.
	 */
	private short bendMode = 0;
	/**
	 * Mode to control which compaction step is used.
	 */
	protected short shapeMode = 0;

	/**
	 * the iteration level passed to the compaction driver.
	 */
	protected int spacing = 3;
	/**
	 * the grid size passed to the layout runner.
	 */
	protected int gridSize = 50;
	/**
	 * Passed on to the layout runner.
	 */
	private boolean compactPaths = false;
	/**
	 * Passed on to the compaction driver as its randomized flag.
	 */
	private boolean keepRoutes;
	/**
	 * Passed on to the layout runner as its skip halos flag.
	 */
	private boolean skipHalos;

	/**
	 * The time limit (default is <code>Long.MAX_VALUE</code>).
	 *
	 * @see #setTimeLimit(long)
	 */
	private long timeLimit = Long.MAX_VALUE;

	/**
	 * Edge directions handed to the layout runner.
	 */
	private EdgeDirectionMap edgeDirections;


	/**
	 * The key text names a different package; code looking it up must use this exact string.
	 */
	public static final Object PORT_DPKEY_NAME = "y.layout.orthogonal.kandinsky.KanCompactor.BORDER_DPKEY";


	public long getTimeLimit()
	{
		return timeLimit;
	}


	/**
	 * Sets the time limit for the compaction.
	 * The default is {@link Long#MAX_VALUE}.
	 */
	public void setTimeLimit(long limit)
	{
		timeLimit = limit;
	}


	public boolean isSkipHalos ()
	{
		return skipHalos;
	}


	public void setSkipHalos (boolean skipHalos)
	{
		this.skipHalos = skipHalos;
	}


	public EdgeDirectionMap getEdgeDirections()
	{
		return edgeDirections;
	}


	/**
	 * Sets the edge directions handed to the layout runner.
	 */
	public void setEdgeDirections(EdgeDirectionMap edgeDirections)
	{
		this.edgeDirections = edgeDirections;
	}


	public void onAttach(LayoutContext context) {
		this.graph = (LayoutGraph) context.getGraph();
		this.layoutContext = context;
	}


	public boolean isCompactPaths() {
		return compactPaths;
	}


	/**
	 * @param compactPaths the flag passed on to the layout runner.
	 */
	public void setCompactPaths(boolean compactPaths) {
		this.compactPaths = compactPaths;
	}


	public void onCount(int objectCount) {
		// The object count reported by the listener replaces the grid size, so a set gridSize of
		// 50 only lasts until onCount is called.
		this.gridSize = objectCount;
	}


	public short getBendMode() {
		return bendMode;
	}


	/**
	 * Sets which type of layout is performed with respect to bends.
	 *
	 * @param b	the type of layout with respect to bends
	 */
	public void setBendMode(short b) {
		bendMode = b;
	}


	/**
	 * Sets which compaction step is created by {@link #createRouter()}.
	 *
	 * @param look the compaction step selector
	 */
	public void setShapeMode(short look) {
		shapeMode = look;
	}


	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}


	public int getSpacing() {
		return spacing;
	}


	/**
	 * Sets the phase that runs before compaction.
	 */
	public void setNodeMapper(CompactionPhase mapper) {
		m_nodeMapper = mapper;
	}


	/**
	 * Sets the flag that is passed to the compaction driver as its randomized flag.
	 *
	 * @see #isKeepRoutes()
	 */
	public void setKeepRoutes (boolean rand)
	{
		this.keepRoutes = rand;
	}


	/**
	 * Returns the state of <code>keepRoutes</code>.
	 *
	 * @see #setKeepRoutes(boolean)
	 */
	public boolean isKeepRoutes ()
	{
		return keepRoutes;
	}


	/**
	 * Creates/perform orthogonal layout according to bend and shape modes.
	 * @see #setBendMode(short)
	 * @see OrthogonalBendLayouter#setShapeMode(short)
	 */
	public void onFinish()
	{
		// The runner must be prepared before its graph context and edge list are read below;
		// onAttach must have run first, or the context and graph are null.
		BendLayoutRunner runner = new BendLayoutRunner(
			layoutContext, bendMode, gridSize, edgeDirections);

		runner.setSkipHalos(skipHalos);
		runner.setCompactPaths(isCompactPaths());
		runner.prepare();

		// now, run compaction
		CompactionDriver compDriver = new CompactionDriver();
		compDriver.setCompactionStep(createRouter());
		// The driver works on the runner's own graph, so the node map below is created on that
		// graph and disposed there too, not on the attached graph.
		compDriver.setOrthogonalGraph(runner.getGraphContext());
		compDriver.setTimeLimit(this.timeLimit);

		NodeMap datamap = runner.getGraphContext().getGraph().createNodeMap();
		YList edgelist = runner.getEdges();

		// Only an EdgeListCollector is fed the runner's edges; any other phase set through
		// setNodeMapper gets none.
		if ( m_nodeMapper instanceof EdgeListCollector) {
			((EdgeListCollector)m_nodeMapper).collect(edgelist);
		}
		// set pre-compaction phase
		compDriver.setPreCompactionPhase(m_nodeMapper);
		// set iteration level
		compDriver.setIterationLevel(spacing);

		// The keepRoutes flag is handed over as the driver's randomized flag.
		compDriver.setRandomized(keepRoutes);
		compDriver.compact(datamap);

		// set coordinates
		runner.route(datamap, graph);

		// cleanup
		runner.getGraphContext().getGraph().disposeNodeMap(datamap);
	}


	/** Creates the actual Compaction Phase to use, based on user selection */
	protected CompactionStep createRouter()
	{
		// Any shapeMode other than 0, 1 or 2 yields null, which is then handed to the driver as
		// its compaction step.
		switch (shapeMode) {
		case 1:
			return new MinCostFlowCompactor();
		case 2:
			return new SimplexCompactor();
		case 0:
			return new LongestPathCompactor();
		}

		return null;
	}

}
