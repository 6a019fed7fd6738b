package y.layout.orthogonal.compaction;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.layout.orthogonal.bend.BendEnd;
import y.layout.orthogonal.bend.BendInfo;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;

/**
 * This class analyses all faces for U-shaped sections and adds bend constraints to the
 * horizontal and the vertical layout for them.
 */
public class FaceBendBalancer implements CompactionPhase {
    private LayoutContext orthogonalGraph;
    private CompactionLayout horizontalLayout;
    private CompactionLayout verticalLayout;

    /**
     * This method searches for faces that contain long dongles and
     * provides the added constraints to find a solution with more balanced
     * (ideally no) bends.
     *
     * @param orthogonal the current context of the
     *                   orthogonal graph
     * @param horizontal the horizontal layout
     * @param vertical   the vertical  layout
     */
    public void balance(LayoutContext orthogonal, CompactionLayout horizontal, CompactionLayout vertical) {
        this.orthogonalGraph = orthogonal;
        this.horizontalLayout = horizontal;
        this.verticalLayout = vertical;
        balanceFaces();
    }

    /**
     * Analyses the edges of each face to find faces that can be balanced by
     * adjusting the edge constraints in the layouts.
     */
    public void balanceFaces() {
        for (FaceCursor faceCursor = orthogonalGraph.getFaces(); faceCursor.ok(); faceCursor.next()) {
            Face face = faceCursor.face();
            YList faceList = buildFaceList(face);
            balanceList(faceList);
        }
    }

    /**
     * Rotates the list one entry at a time; after a successful merge the counter resets, so it
     * stops only after a full rotation with no merge. Each merge shrinks the list by two, so the
     * loop ends.
     */
    private void balanceList(final YList bendList) {
        int counter = 0;
        int size = bendList.size();
        while (counter < size) {
            if (tryMergeBends(bendList)) {
                counter = 0;
                size = bendList.size();
            } else {
                bendList.add(bendList.pop());
                counter++;
            }
        }
    }

    private YList buildFaceList(final Face face) {
        YList result = new YList();
        for (EdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            // Edges of type 2 add no bend entries.
            if (orthogonalGraph.getEdgeType(edge) != 2) {
                CompactionLayout major;
                CompactionLayout minor;
                // Vertical edges take the vertical layout as major and the horizontal one as
                // minor; all other directions are swapped.
                if (orthogonalGraph.getEdgeDirection(edge) == EdgeDirection.UP
                        || orthogonalGraph.getEdgeDirection(edge) == EdgeDirection.DOWN) {
                    major = this.verticalLayout;
                    minor = this.horizontalLayout;
                } else {
                    major = this.horizontalLayout;
                    minor = this.verticalLayout;
                }
                CompactionNode edgeInfo = minor.getEdgeInfo(edge);
                Node start = edge.source();
                BendEnd minorStart = new BendEnd(edgeInfo);
                CompactionNode startInfo = major.getOriginalNodeInfo(start);
                BendEnd majorStart = new BendEnd(startInfo);

                switch (orthogonalGraph.getEdgeType(edge)) {
                    case 1:
                        result.add(new BendInfo(majorStart, minorStart, 0, orthogonalGraph.getEdgeDirection(edge), 2));
                        break;
                    case 3:
                        result.add(new BendInfo(majorStart, minorStart, 1, orthogonalGraph.getEdgeDirection(edge), 2));
                        break;
                    // Type 4 yields two entries: first the reversed one in the opposite direction,
                    // then the forward one.
                    case 4:
                        EdgeDirection oppositeDirection = orthogonalGraph.getEdgeDirection(edge).opposite();
                        result.add(new BendInfo(minorStart, majorStart, 1, oppositeDirection, 2));
                        result.add(new BendInfo(majorStart, minorStart, 1, orthogonalGraph.getEdgeDirection(edge), 2));
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Tries to merge the last four entries of a given bend list, if they determine a "face dongle".
     * <pre>
     *             <----------b---------
     *             ---a---   |
     *                     |  |
     * -------<----d-------|--|
     *  </pre>
     * <p/>
     * <p>After running this method the list will be modified to the following list:</p>
     * <pre>
     * ------<d------<br>
     * |			|<br>
     * |			|<br>
     * -------->b------<br>
     *  </pre>
     * <p/>
     * <p>and the corresponding constraint may have been added to the horizontal or to the vertical layout.</p>
     * <p/>
     * <p>If the method returns false nothing has happened. Otherwise the list and the layouts have been
     * modified.</p>
     *
     * @param bendList List of bends around a face
     * @return true if the bend list has been merged, false otherwise
     */
    public boolean tryMergeBends(final YList bendList) {
        // The merge looks at the last four entries, so shorter lists cannot merge.
        if (bendList.size() < 4) {
            return false;
        }
        ListCell last = bendList.lastCell();
        BendInfo b = (BendInfo) last.getInfo();
        last = last.pred();
        BendInfo a = (BendInfo) last.getInfo();
        last = last.pred();
        BendInfo d2 = (BendInfo) last.getInfo();
        BendInfo d1 = (BendInfo) last.pred().getInfo();
        // The pattern is kind 1 followed by two kind 0 entries; b's kind is not checked.
        if ((d1.getKind() == 1) && (d2.getKind() == 0)
                && (a.getKind() == 0)) {
            bendList.popLast();
            bendList.popLast();
            bendList.popLast();
            bendList.popLast();
            // The four entries become two: a merged bend from d1's start to a's end, then b
            // unchanged.
            bendList.add(new BendInfo(d1.getStart(), a.getEnd(), 0, a.getDirection(), 2));
            bendList.add(b);

            BendEnd d1Start = d1.getStart();
            BendEnd bEnd = b.getEnd();
            // The order of these checks decides which constraint is added when the direction
            // contains more than one value; LEFT and UP put d1's start first, RIGHT and DOWN put
            // b's end first.
            if (d1.getDirection().contains(EdgeDirection.LEFT)) {
                BendEnd.connect(this.horizontalLayout, d1Start, bEnd, 1);
                return true;
            }
            if (d1.getDirection().contains(EdgeDirection.RIGHT)) {
                BendEnd.connect(this.horizontalLayout, bEnd, d1Start, 1);
                return true;
            }
            if (d1.getDirection().contains(EdgeDirection.DOWN)) {
                BendEnd.connect(this.verticalLayout, bEnd, d1Start, 1);
                return true;
            }
            if (d1.getDirection().contains(EdgeDirection.UP)) {
                BendEnd.connect(this.verticalLayout, d1Start, bEnd, 1);
            }
            // Returns true even if no direction matched and no constraint was added, because the
            // list was already changed.
            return true;
        }
        return false;
    }
}
