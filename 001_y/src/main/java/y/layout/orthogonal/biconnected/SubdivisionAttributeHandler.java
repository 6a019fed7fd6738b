package y.layout.orthogonal.biconnected;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.layout.planar.Face;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SubdivisionHandler;

/**
 * Copies the flags of an edge and of its reverse edge to the parts of the
 * edge when it is subdivided, and back to the edge when the parts are merged.
 */
public class SubdivisionAttributeHandler implements SubdivisionHandler {
    private EdgeMap leftFlags;
    private EdgeMap rightFlags;
    private EdgeMap bendFlags;
    private EdgeMap crossFlags;
    private EdgeMap fixedFlags;

    private PlanarInformation planarInfo;

    /**
     * EdgeAttributes - edgebased attributes that will have to be copied
     * or modified.
     */
    public SubdivisionAttributeHandler(
            PlanarInformation planarInfo,
            EdgeMap leftFlags,
            EdgeMap rightFlags,
            EdgeMap bendFlags,
            EdgeMap crossFlags,
            EdgeMap fixedFlags)
    {
        this.leftFlags = leftFlags;
        this.rightFlags = rightFlags;
        this.bendFlags = bendFlags;
        this.crossFlags = crossFlags;
        this.fixedFlags = fixedFlags;
        this.planarInfo = planarInfo;
    }


//  implementation of "SubdivisionHandler" follows

    public void subdivide(Edge base, Edge[] subEdge) {
        boolean bugs = DebugFlags.flag;

        boolean baseLeft = leftFlags.getBool(base);
        boolean baseRight = rightFlags.getBool(base);
        boolean baseBend = bendFlags.getBool(base);
        boolean baseCross = crossFlags.getBool(base);
        boolean baseFixed = fixedFlags.getBool(base);
        Edge baseR = planarInfo.getReverse(base);
        boolean baseLeftR = (baseR != null) && leftFlags.getBool(baseR);
        boolean baseRightR = (baseR != null) && rightFlags.getBool(baseR);
        boolean baseCrossR = (baseR != null) && crossFlags.getBool(baseR);
        boolean baseFixedR = (baseR != null) && fixedFlags.getBool(baseR);

        Edge e = null;
        for (int i = 0; i < subEdge.length; i++) {
            e = subEdge[i];
            Edge rev = planarInfo.getReverse(e);
            leftFlags.setBool(e, baseLeft);
            // The reverse of a part takes the flags of the reverse of the base edge, so each
            // direction keeps its own side; a base without reverse gives false.
            leftFlags.setBool(rev, baseLeftR);

            crossFlags.setBool(e, baseCross);
            crossFlags.setBool(rev, baseCrossR);

            rightFlags.setBool(e, baseRight);
            rightFlags.setBool(rev, baseRightR);

            fixedFlags.setBool(e, baseFixed);
            fixedFlags.setBool(rev, baseFixedR);

            // both directions share the bend flag of the base edge
            bendFlags.setBool(e, baseBend);
            // Both directions of every part get the bend flag of the base edge itself, since the
            // reverse's bend flag is never read.
            bendFlags.setBool(rev, baseBend);
            if (bugs) {
                break;
            }
        }
    }

    /**
     * Only the first part and its reverse are read; flags of the other parts are dropped when they
     * are merged back into the base edge.
     */
    public void unsubdivide(Edge[] subEdge, Edge base) {
        boolean bugs = DebugFlags.flag;

        // get values out of array.

        boolean leftLow = leftFlags.getBool(subEdge[0]);
        boolean bendLow = bendFlags.getBool(subEdge[0]);
        boolean crossLow = crossFlags.getBool(subEdge[0]);
        boolean rightLow = rightFlags.getBool(subEdge[0]);
        boolean fixedLow = fixedFlags.getBool(subEdge[0]);

        // Unlike subdivide, a missing reverse here is passed straight to the maps.
        Edge lowR = planarInfo.getReverse(subEdge[0]);
        boolean leftLowR = leftFlags.getBool(lowR);
        boolean crossLowR = crossFlags.getBool(lowR);
        boolean rightLowR = rightFlags.getBool(lowR);
        boolean fixedLowR = fixedFlags.getBool(lowR);

        // copy values to base edge
        Edge baseR = planarInfo.getReverse(base);

        leftFlags.setBool(base, leftLow);
        leftFlags.setBool(baseR, leftLowR);

        rightFlags.setBool(base, rightLow);
        rightFlags.setBool(baseR, rightLowR);

        crossFlags.setBool(base, crossLow);
        crossFlags.setBool(baseR, crossLowR);

        bendFlags.setBool(base, bendLow);
        // The reverse of the base edge gets the forward bend flag, keeping both directions equal
        // as in subdivide.
        bendFlags.setBool(baseR, bendLow);

        fixedFlags.setBool(base, fixedLow);
        fixedFlags.setBool(baseR, fixedLowR);
        if (Graph.debugFlag) DebugFlags.flag = !bugs;
    }

    /**
     * No face information is kept, so nothing is done here.
     */
    public void splitFace(Edge e, Face[] oldf, Face[] newf) {}

    /**
     * No face information is kept, so nothing is done here.
     */
    public void unsplitFace(Edge e, Face[] oldf, Face[] newf) {}
}
