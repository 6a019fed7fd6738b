/*
 * Keeps three per-edge maps (two boolean flags and an int index) and a marked flag consistent
 * while a planar embedding splits edges into chains and merges them back. On subdivide, the
 * original edge's values and those of its reverse edge, looked up in the PlanarInformation, are
 * copied onto the parts and their reverses. On unsubdivide, the values flow back from the parts to
 * the merged edge and its reverse.
 */
package y.layout.orthogonal.partition;

import y.base.Edge;
import y.base.EdgeMap;
import y.layout.planar.Face;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SubdivisionHandler;

/**
 * A SubdivisionHandler that transfers flags to split edges.
 */
public class FlagSubdivisionHandler implements SubdivisionHandler {
    private EdgeMap flagA;
    private EdgeMap markedEdges;
    private EdgeMap flagB;
    private EdgeMap indexMap;
    private PlanarInformation planarInfo;

    /**
     * Creates a new instance with the given maps and help instances.
     */
    public FlagSubdivisionHandler(PlanarInformation pi, EdgeMap em1, EdgeMap em2, EdgeMap markedEdges, EdgeMap indexMap) {
        super();
        this.flagA = em1;
        this.flagB = em2;
        this.markedEdges = markedEdges;
        this.indexMap = indexMap;
        this.planarInfo = pi;
    }

    /**
     * Face splits carry no edge values, so this and unsplitFace do nothing.
     */
    public void splitFace(Edge e,
                          Face[] f1, Face[] f2) {}

    public void subdivide(Edge e, Edge[] subdivision) {
        int reserve = PartitionProcessor.flag;
        // copy flag bits
        boolean b1 = flagA.getBool(e);
        boolean b2 = flagB.getBool(e);
        boolean marked = markedEdges.getBool(e);
        int ei = indexMap.getInt(e);
        Edge opp = planarInfo.getReverse(e);
        // An edge without a reverse gives its reverse-side parts false for all flags.
        boolean b1r = opp == null ? false : flagA.getBool(opp);
        boolean b2r = opp == null ? false : flagB.getBool(opp);
        boolean markedr = opp == null ? false : markedEdges.getBool(planarInfo.getReverse(e));
        // After the loop this holds the reverse of the last part visited, which is where the
        // reverse mark is placed.
        Edge lastOpp = null;
        copyFlags:
        {
            for (int i = 0; i < subdivision.length; i++) {
                Edge sub = subdivision[i];
                lastOpp = planarInfo.getReverse(sub);
                flagA.setBool(sub, b1);
                flagA.setBool(lastOpp, b1r);
                flagB.setBool(sub, b2);
                flagB.setBool(lastOpp, b2r);
                // Both directions of each part share the original edge's index.
                indexMap.setInt(sub, ei);
                indexMap.setInt(lastOpp, ei);
                if (reserve != 0) break copyFlags;
            }
            if (markedr) {
                markedEdges.setBool(lastOpp, true);
            }
        }
        // The forward mark goes only to the first part, so the subdivision array must not be
        // empty.
        if (marked) {
            markedEdges.setBool(subdivision[0], true);
        }
    }

    public void unsplitFace(Edge e,
                            Face[] f1, Face[] f2) {}

    public void unsubdivide(Edge[] subdivision, Edge e) {
        int reserve = PartitionProcessor.flag;
        boolean marked = false;
        boolean markedr = false;
        // Marks are combined with OR, so for parts [s0, s1] with only s1 marked, the merged edge e
        // becomes marked.
        for (int i = 0; i < subdivision.length; i++) {
            Edge sub = subdivision[i];
            Edge subopp = planarInfo.getReverse(sub);
            // collect the marks of the parts
            if (markedEdges.getBool(sub)) {
                marked = true;
            }
            if (reserve != 0) break;
            if (markedEdges.getBool(subopp)) {
                markedr = true;
            }
        }
        if (marked) {
            markedEdges.setBool(e, true);
        }
        if (markedr) {
            markedEdges.setBool(planarInfo.getReverse(e), true);
        }
        // Flags and index are taken from the first part alone; values on the other parts are not
        // read.
        boolean b1 = flagA.getBool(subdivision[0]);
        boolean b2 = flagB.getBool(subdivision[0]);
        int ei = indexMap.getInt(subdivision[0]);
        Edge opp = planarInfo.getReverse(subdivision[0]);
        boolean b1r = flagA.getBool(opp);
        boolean b2r = flagB.getBool(opp);
        Edge oppE = planarInfo.getReverse(e);
        flagA.setBool(e, b1);
        flagA.setBool(oppE, b1r);
        flagB.setBool(e, b2);
        flagB.setBool(oppE, b2r);
        indexMap.setInt(e, ei);
        indexMap.setInt(oppE, ei);
    }
}
