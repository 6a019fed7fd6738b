package y.layout.orthogonal.compaction;

import graph.algo.AbortHandler;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.orthogonal.bend.EdgeListCollector;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.util.Maps;
import y.util.Timer;
import y.util.YRandom;

/**
 * This class manages the compaction on an orthogonal representation
 * of a graph.
 *
 */
public class CompactionDriver {

    /** Number of additional restarts */
    private static final int MAX_RANDOM_RESTARTS = 5;

    /** Random seed to use on repeated compaction */
    private static final int RANDOM_SEED = 83;

    public static final int COMPACTION_NONE = 0;

    public static final int COMPACTION_LONGEST_PATH = 1;

    public static final int COMPACTION_SIMPLEX = 2;

    public static final int COMPACTION_ITERATIVE = 3;

    private LayoutContext orthogonalGraph;
    private CompactionPhase preCompactionPhase;
    private CompactionStep compactionStep;
    private int iterationLevel = COMPACTION_ITERATIVE;
    private boolean incremental = false;
    private int phase1Time = 0;
    private int phase2Time = 0;
    private int stepTime = 0;
    private int iterativeTime = 0;
    private boolean randomized;

    private Timer timer = new Timer();
    private long timeLimit = Long.MAX_VALUE;
    private long startTime;
    private AbortHandler abortHandler;

    /**
     * Returns the time limit.
     * @return the time limit if set or Long.MAX_VALUE as indicator that no time limit been set.
     */
    public long getTimeLimit() {
        return timeLimit;
    }

    /**
     * Sets a time limit on the compaction driver. If the configured running time is exceeded
     * the driver will stop with an intermediate result.
     * @param time the maximum running time
     */
    public void setTimeLimit(final long time) {
        timeLimit = time;
    }

    /**
     * Sets the context of the orthogonal graph to compact.
     *
     * @param context the current context of the orthogonal graph.
     */
    public void setOrthogonalGraph(final LayoutContext context) {
        this.orthogonalGraph = context;
    }

    /**
     * Sets the compaction step to use.
     *
     * @param compactionStep the defined compaction step.
     */
    public void setCompactionStep(final CompactionStep compactionStep) {
        this.compactionStep = compactionStep;
    }

    /**
     * Sets the pre compaction phase.
     *
     * @param preCompactionPhase the defined pre compaction phase.
     */
    public void setPreCompactionPhase(final CompactionPhase preCompactionPhase) {
        this.preCompactionPhase = preCompactionPhase;
    }

    /**
     * Sets the iteration level passed to the iterative compaction.
     *
     * @param iterations the iteration level
     */
    public void setIterationLevel(final int iterations) {
        iterationLevel = iterations;
    }

    /**
     * Returns the configured iteration level.
     *
     * @return the iteration level.
     */
    public int getIterationLevel() {
        return iterationLevel;
    }

    /**
     * Sets whether a randomized compaction step should be used to balance
     * the generated solution.
     *
     * @param randomized <code>true</code> to perform repeated randomized compaction
     */
    public void setRandomized(final boolean randomized) {
        this.randomized = randomized;
    }

    /**
     * Returns whether a randomized compaction step should be used to balance
     * the generated solution.
     *
     * @return <code>true</code> if repeated randomized compaction is enabled.
     */
    public boolean isRandomized() {
        return randomized;
    }

    /**
     * Sets whether the compaction should be performed independant from the former
     * orthogonal layer representation.
     *
     * @param incremental whether compaction is incremental.
     */
    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    /**
     * Returns whether the compaction should be performed independant from the former
     * orthogonal layer representation.
     *
     * @return whether the compaction is incremental or not.
     */
    public boolean isIncremental() {
        return incremental;
    }

    /**
     * Performs the compaction phase on the current orthogonal layout representation.
     *
     * @param coords This is an output parameter that returns the result of coordinate assignment.
     */
    public void compact(final NodeMap coords) {
        // Start time and abort handler are reset for each call; the time limit counts from here
        // and covers all restarts.
        startTime = System.currentTimeMillis();
        abortHandler = AbortHandler.getFromGraph(orthogonalGraph.getGraph());
        timer.reset();
        phase1Time = 0;
        phase2Time = 0;
        stepTime = 0;
        iterativeTime = 0;
        // The first pass always runs unrandomized; randomized restarts only replace it when their
        // cost is strictly lower.
        CompactionResult bestResult = compactOnce(null);
        // The time limit is checked only before the restarts, so once started all five run.
        if (isRandomized() && isWithinTimeLimit(orthogonalGraph.getGraph())) {
            long seed = RANDOM_SEED;
            // A fixed seed makes the randomized restarts repeat the same results on each call.
            YRandom rndGen = new YRandom(seed);
            for (int i = 0; i < MAX_RANDOM_RESTARTS; i++) {
                CompactionResult result = compactOnce(rndGen);
                if (bestResult.getCost() > result.getCost()) {
                    bestResult = result;
                }
            }
        }

        for (NodeCursor nc = orthogonalGraph.getGraph().nodes(); nc.ok();
             nc.next()) {
            Node n = nc.node();
            coords.set(n, bestResult.getPosition(n));
        }

    }

    private boolean isWithinTimeLimit(final Graph graph) {
        if (abortHandler.check()) {
            // abort was requested
            return false;
        }
        // Graphs with fewer than 20 edges never check the clock, but an abort request still stops
        // them.
        if (graph.edgeCount() < 20 || timeLimit == Long.MAX_VALUE) {
            // small graphs and unlimited runs are always within the limit
            return true;
        }
        long timeNow = System.currentTimeMillis();
        // Within the limit only while elapsed time is strictly less than the limit.
        return timeLimit > timeNow - startTime;
    }

    private CompactionResult compactOnce(final YRandom rnd) {
        // 0 denotes the horizontal, 1 the vertical layout
        final CompactionLayout hLayout = new CompactionLayout(0, orthogonalGraph);
        final CompactionLayout vLayout = new CompactionLayout(1, orthogonalGraph);
        phase1Time += timer.getElapsedTime();
        timer.reset();

        if (preCompactionPhase != null) {
            // Only an EdgeListCollector gets the random generator; other phases act the same on
            // each restart.
            if (rnd != null && preCompactionPhase instanceof EdgeListCollector) {
                // set the current random number generator
                // for repeated compaction runs
                ((EdgeListCollector) preCompactionPhase).setRandom(rnd);
            }
            preCompactionPhase.balance(orthogonalGraph, hLayout, vLayout);
            phase2Time += timer.getElapsedTime();
            timer.reset();
        }

        // When the time is up the configured step is replaced by the cheaper longest path
        // compaction.
        if (isWithinTimeLimit(orthogonalGraph.getGraph())) {
            compactionStep.compact(orthogonalGraph, hLayout, vLayout);
        } else {
            // fast fallback - longest path
            new LongestPathCompactor().compact(orthogonalGraph, hLayout, vLayout);
        }

        stepTime += timer.getElapsedTime();
        timer.reset();

        // The iterative compaction runs only when the iteration level equals
        // COMPACTION_ITERATIVE.
        if (iterationLevel == COMPACTION_ITERATIVE && isWithinTimeLimit(orthogonalGraph.getGraph())) {
            IterativeCompactor iterativeCompactor = new IterativeCompactor();
            if (timeLimit == Long.MAX_VALUE) {
                iterativeCompactor.setTimeLimit(Long.MAX_VALUE);
            } else {
                long timeNow = System.currentTimeMillis();
                // Passes on the time left; this can be zero or negative if the limit was just
                // reached.
                iterativeCompactor.setTimeLimit(timeLimit - (timeNow - startTime));
            }
            iterativeCompactor.setIterationLevel(iterationLevel);
            iterativeCompactor.compact(orthogonalGraph, hLayout, vLayout);
            iterativeTime += timer.getElapsedTime();
        }

        // Positions are copied out before the layouts are disposed, so the result stays usable
        // after cleanup.
        CompactionResult result = new CompactionResult(hLayout, vLayout, orthogonalGraph.getGraph());

        // clean up
        vLayout.dispose();
        hLayout.dispose();

        return result;
    }

    public static void logLayer(final CompactionLayout layout, final String details) {
    }

    public int getPhase1Time() {
        return phase1Time;
    }

    public int getPhase2Time() {
        return phase2Time;
    }

    public int getStepTime() {
        return stepTime;
    }

    public int getIterativeTime() {
        return iterativeTime;
    }

    private static class CompactionResult {
        private NodeMap positions;
        private double edgeLengthSquares;
        private double area;

        CompactionResult(final CompactionLayout hLayout, final CompactionLayout vLayout, final Graph graph) {
            positions = Maps.createHashedNodeMap();
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                int y = vLayout.getOriginalNodeInfo(n).getPosition();
                int x = hLayout.getOriginalNodeInfo(n).getPosition();
                positions.set(n, new YPoint(x, y));
            }
            computeEdgeLengths(graph);
            computeArea(graph);
        }

        private void computeArea(final Graph g) {
            double xMin = Double.MAX_VALUE;
            double yMin = Double.MAX_VALUE;
            double xMax = -Double.MAX_VALUE;
            double yMax = -Double.MAX_VALUE;
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                YPoint p = (YPoint) positions.get(n);
                xMin = Math.min(xMin, p.getX());
                xMax = Math.max(xMax, p.getX());
                yMin = Math.min(yMin, p.getY());
                yMax = Math.max(yMax, p.getY());
            }

            // Area of the node bounding box; with no nodes this works on the Double.MAX_VALUE
            // start values and gives no real area.
            area = (xMax - xMin) * (yMax - yMin);
        }

        private void computeEdgeLengths(final Graph g) {
            for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                double len = YPoint.distance(
                        (YPoint) positions.get(e.source()), (YPoint) positions.get(e.target()));

                edgeLengthSquares += len * len;
            }
        }

        public double  getCost() {
            // Area counts twice as much as squared edge lengths: area 100 and squares 50 give cost
            // 250.
            return 2 * area + edgeLengthSquares;
        }

        public YPoint getPosition(final Node n) {
            return (YPoint) positions.get(n);
        }
    }
}
