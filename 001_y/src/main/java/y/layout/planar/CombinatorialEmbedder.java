/*
 * Builds a planar embedding of the graph held by a PlanarInformation. It first hides self-loops
 * and parallel edges and computes a planar subgraph. It then reinserts the hidden edges with an
 * EdgeRouter, optionally reroutes edges, and finally picks the outer face and computes the
 * ordering. setPlanarInformation must be called before embed, and dispose afterwards recovers
 * edges and releases the PlanarInformation. A time budget in milliseconds, counted from the start
 * of embed, and the graph's abort handler are checked between phases.
 */
package y.layout.planar;

import graph.algo.AbortHandler;
import y.base.EdgeList;
import y.base.Graph;
import y.layout.orthogonal.edgelabel.TimeLimitable;
import y.layout.planar.planaritytest.MaximalFacePlanarityAlgorithm;

public class CombinatorialEmbedder implements Embedder, TimeLimitable {
    private PlanarInformation planarInfo;
    private boolean useRandomization = false;
    private boolean useEdgeRerouting = false;
    private boolean useBiconnected = false;
    private boolean useFaceMaximization = false;
    private int rerouteIterations = -1;
    private int planarSubgraphIterations = 30;
    /**
     * Long.MAX_VALUE turns off the time check.
     */
    private long maximumDuration = Long.MAX_VALUE;
    private long startTime;
    private AbortHandler abortHandler;
    /**
     * Type codes for getPlanarSubgraphInstance; embed always asks for GT.
     */
    public static final short GT = 0;
    public static final short DFS_TREE = 1;

    public void setPlanarInformation(PlanarInformation planarInfo) {
        this.planarInfo = planarInfo;
    }

    public long getMaximumDuration() {
        return this.maximumDuration;
    }

    public void setMaximumDuration(long dur) {
        this.maximumDuration = dur;
    }

    public void setUseEdgeRerouting(boolean rerouteEdges) {
        this.useEdgeRerouting = rerouteEdges;
    }

    public boolean getUseEdgeRerouting() {
        return this.useEdgeRerouting;
    }

    public void setUseBiconnectedComponents(boolean useBiconnectedComponents) {
        this.useBiconnected = useBiconnectedComponents;
    }

    public boolean getUseBiconnectedComponents() {
        return this.useBiconnected;
    }

    public void setUseFaceMaximization(boolean faceMaximization) {
        this.useFaceMaximization = faceMaximization;
    }

    public boolean getUseFaceMaximization() {
        return this.useFaceMaximization;
    }

    public void setRerouteIterations(int iterations) {
        this.rerouteIterations = iterations;
    }

    public int getRerouteIterations() {
        return this.rerouteIterations;
    }

    public void setUseRandomization(boolean useRandomization) {
        this.useRandomization = useRandomization;
    }

    public boolean getUseRandomization() {
        return this.useRandomization;
    }

    public int getPlanarSubgraphRandomizationIterations() {
        return this.planarSubgraphIterations;
    }

    public void setPlanarSubgraphRandomizationIterations(int val) {
        this.planarSubgraphIterations = val;
    }

    /**
     * Throws a RuntimeException if setPlanarInformation was not called.
     */
    public void embed() {
        int flag = SimplePlanarInformation.controlFlag;

        InitialPlanarSubgraph pss;
        try {
            this.startTime = System.currentTimeMillis();
            if (this.planarInfo == null) {
                throw new RuntimeException("Forgot to set PlanarInformation!");
            }
            this.abortHandler = AbortHandler.getFromGraph(this.planarInfo.getGraph());
        } catch (RuntimeException var8) {
            throw var8;
        }

        this.abortHandler.check();
        SelfLoopTool selfLoopTool = new SelfLoopTool(this.planarInfo);
        // Self-loops stay hidden during the subgraph and routing setup, and are reinserted before
        // the hidden edges are routed.
        selfLoopTool.hideSelfLoops();
        // Taken after self-loops are hidden but before parallel edges are, so it holds parallel
        // edges and no self-loops. It serves as the edge set for rerouting.
        EdgeList originalEdges = new EdgeList(this.planarInfo.getGraph().edges());
        MultipleEdgesTool multipleEdgesTool = new MultipleEdgesTool();
        multipleEdgesTool.findAndHideMultipleEdges(this.planarInfo.getGraph());
        // When the budget is already used up, a plain GT is used without the randomization,
        // iteration or biconnected-component settings.
        if (!this.isWithinTimeBudget(this.planarInfo.getGraph())) {
            pss = new PlanarityTestWrapper(new GT());
        } else if (this.useBiconnected) {
            pss = new BCCSubgraph(this.getPlanarSubgraphInstance((short) 0));
        } else {
            pss = this.getPlanarSubgraphInstance((short) 0);
        }

        pss.createPlanarization(this.planarInfo);
        if (this.useFaceMaximization) {
            MaximalFacePlanarityAlgorithm mf = new MaximalFacePlanarityAlgorithm();
            PlanarInformation planarInfo = this.planarInfo;
            mf.embed(planarInfo);
        }

        this.abortHandler.check();
        EdgeRouter edgeRouter = new EdgeRouter(this.planarInfo);
        EdgeList hiddenEdges = pss.getHiddenEdges();
        selfLoopTool.reinsertSelfLoops();
        multipleEdgesTool.reinsertMultipleEdges(this.planarInfo, hiddenEdges);
        multipleEdgesTool.dispose();
        long t = System.currentTimeMillis();
        // Remaining budget. Example: a 5000 ms limit with 1200 ms elapsed leaves 3800 ms for the
        // router.
        long duration = this.maximumDuration - (t - this.startTime);

        try {
            edgeRouter.setMaximumDuration(duration);
            edgeRouter.insertEdges(hiddenEdges);
            // Rerouting is skipped once the budget is spent or an abort is requested.
            if (this.useEdgeRerouting && this.isWithinTimeBudget(this.planarInfo.getGraph())) {
                edgeRouter.rerouteEdges(this.rerouteIterations, originalEdges);
                edgeRouter.setMaximumDuration(duration);
            }
        } catch (RuntimeException var17) {
            throw var17;
        }

        this.abortHandler.check();
        // the face with the most edges becomes the outer face
        Face outerFace = null;
        FaceCursor fc = this.planarInfo.faces();

        try {
            while (fc.ok()) {
                Face f = fc.face();
                if (flag != 0) {
                    return;
                }

                if (outerFace == null) {
                    outerFace = f;
                } else if (outerFace.edges().size() < f.edges().size()) {
                    outerFace = f;
                }

                fc.next();
                if (flag != 0) {
                    break;
                }
            }
        } catch (RuntimeException var16) {
            throw var16;
        }

        // The ordering is computed after the outer face is set.
        this.planarInfo.setOuterFace(outerFace);
        this.planarInfo.calcOrdering();
    }

    /**
     * Returns false at once if the abort handler reports an abort. Graphs with fewer than 20
     * edges, or an unlimited budget, always pass. Example: a 1000 ms limit with 1500 ms elapsed
     * returns false.
     */
    private boolean isWithinTimeBudget(Graph g) {
        try {
            if (this.abortHandler.check()) {
                return false;
            }
        } catch (RuntimeException var7) {
            throw var7;
        }

        try {
            if (g.edgeCount() < 20 || this.maximumDuration == Long.MAX_VALUE) {
                return true;
            }
        } catch (RuntimeException var8) {
            throw var8;
        }

        long now = System.currentTimeMillis();

        try {
            return this.maximumDuration > now - this.startTime;
        } catch (RuntimeException var6) {
            throw var6;
        }
    }

    public void dispose() {
        this.planarInfo.doEdgeRecovery();
        this.planarInfo.dispose();
    }

    /**
     * Type 0 gives a GT that uses the randomization and iteration settings, type 1 gives a
     * DFS-based subgraph, and any other value gives null.
     */
    protected InitialPlanarSubgraph getPlanarSubgraphInstance(short type) {
        switch (type) {
            case 0:
                GT gt = new GT();
                gt.setAllowRandomization(this.useRandomization);
                gt.setIterations(this.planarSubgraphIterations);
                return new PlanarityTestWrapper(gt);
            case 1:
                return new DfsPlanarSubgraph();
            default:
                return null;
        }
    }
}
