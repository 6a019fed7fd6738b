/*
 * Base for substructures bounded by a source and a target reference node. It groups the boundary
 * edges at each reference node by the edge's group key and picks the side whose grouping is more
 * informative. A child NodeGroup is then created for each group on that side, holding the
 * neighbours reached through that group's edges. The whole grouping runs in the constructor, so
 * subclasses see finished children and the dirty flag.
 */
package y.layout.organic.substructure;

import java.util.ArrayList;
import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;

abstract class LayoutSubstructure extends Substructure2
{
    static final double SUBSET_RATIO = 0.33D;
    protected final Node sourceRefNode;
    protected final Node targetRefNode;
    /**
     * Lists of BoundaryEdge, one per group key; both are null when no group on either side holds
     * more than one edge.
     */
    ArrayList targetGroups2;
    ArrayList sourceGroups2;
    protected final SmartOrganicLayouter layouter;

    LayoutSubstructure(Node sourceRefNode, Node targetRefNode, NodeList nodeList, LayoutGraph graph, SmartOrganicLayouter layouter)
    {
        super(nodeList, graph);
        this.sourceRefNode = sourceRefNode;
        this.targetRefNode = targetRefNode;
        this.layouter = layouter;
        this.buildGroups();
        // dirty is true only when grouping lists were kept, meaning some edge group is shared.
        this.dirty = this.sourceGroups2 != null || this.targetGroups2 != null;
    }

    /**
     * Does nothing unless hasGroups reports group data. If neither side has a group with more than
     * one edge, both lists are cleared. Otherwise one side's groups become NodeGroup children.
     */
    private void buildGroups()
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.hasGroups())
        {
            // The non-short-circuit & makes sure both lists get built even when the first call
            // finds a shared group.
            if(!this.collectGroups(true) & !this.collectGroups(false))
            {
                this.sourceGroups2 = null;
                this.targetGroups2 = null;
                if(guard == 0)
                {
                    return;
                }
            }

            // chooseGroups may still return null when neither side has more than one group.
            ArrayList groups = this.chooseGroups();
            if(groups != null)
            {
                for(int index = 0; index < groups.size(); ++index)
                {
                    BoundaryEdge group = (BoundaryEdge)groups.get(index);
                    NodeGroup nodeGroup = new NodeGroup(group.getKey());
                    this.children.add(nodeGroup);

                    for(EdgeCursor cursor = group.getEdges(); cursor.ok(); cursor.next())
                    {
                        Edge edge = cursor.edge();
                        // Each child holds the nodes at the far end of its group's edges, in edge
                        // order.
                        nodeGroup.addNode(edge.opposite(group.getRefNode()));
                        if(guard != 0)
                        {
                            break;
                        }
                    }

                    if(guard != 0)
                    {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Prefers a side with more than one group. If both qualify, it picks the one with more
     * non-NONE groups, and ties go to the target list. Example: source keys {A, B, NONE} count 2
     * and target keys {C, NONE} count 1, so the source list wins.
     */
    private ArrayList chooseGroups()
    {
        if(this.sourceGroups2.size() > 1 && this.targetGroups2.size() > 1)
        {
            return this.countOthers(this.sourceGroups2) > this.countOthers(this.targetGroups2)?this.sourceGroups2:this.targetGroups2;
        }
        else if(this.sourceGroups2.size() > 1)
        {
            return this.sourceGroups2;
        }
        else
        {
            return this.targetGroups2.size() > 1?this.targetGroups2:null;
        }
    }

    /**
     * Counts groups whose key is not equal to Substructure2.NONE.
     */
    private int countOthers(ArrayList groups)
    {
        int guard = StraightLineLayouter.skipFlag;
        int count = 0;
        int isNone;
        for(BoundaryEdge group : (ArrayList<BoundaryEdge>) groups)
        {
            isNone = Substructure2.NONE.equals(group.getKey())?1:0;
            if(guard != 0)
            {
                return isNone;
            }

            if(isNone != 0)
            {
                continue;
            }

            ++count;
            if(guard != 0)
            {
                break;
            }
        }

        return count;
    }

    // returns whether some group other than NONE holds more than one edge
    private boolean collectGroups(boolean useTargetRef)
    {
        int guard = StraightLineLayouter.skipFlag;
        HashMap groupsByKey = new HashMap();
        ArrayList groups;
        selection:
        {
            if(useTargetRef)
            {
                groups = this.sourceGroups2 = new ArrayList();
                if(guard == 0)
                {
                    break selection;
                }
            }

            groups = this.targetGroups2 = new ArrayList();
        }

        boolean hasSharedGroup = false;

        NodeCursor cursor = this.nodes.nodes();
        while(cursor.ok())
        {
            Node node = cursor.node();
            // Every substructure node is expected to have an edge to the chosen reference node;
            // addEdge throws otherwise.
            Edge edge = node.getEdge(useTargetRef?this.targetRefNode:this.sourceRefNode);
            Object key = this.groupKey(node, useTargetRef);
            grouping:
            {
                // The first edge with a key opens a new group; later edges with the same key join
                // it.
                if(!groupsByKey.containsKey(key))
                {
                    BoundaryEdge group = new BoundaryEdge(key, useTargetRef?this.targetRefNode:this.sourceRefNode);
                    group.addEdge(edge);
                    groupsByKey.put(key, group);
                    groups.add(group);
                    if(guard == 0)
                    {
                        break grouping;
                    }
                }

                ((BoundaryEdge)groupsByKey.get(key)).addEdge(edge);
                // Joining an existing group marks sharing, except for the NONE key, which is
                // compared by identity here.
                if(key != Substructure2.NONE)
                {
                    hasSharedGroup = true;
                }
            }

            cursor.next();
            if(guard != 0)
            {
                break;
            }
        }

        return hasSharedGroup;
    }

    /**
     * The second argument tells getEdgeGroup whether the reference node is the edge's source, so
     * the group id is read at the reference node's end.
     */
    private Object groupKey(Node node, boolean useTargetRef)
    {
        Node refNode = useTargetRef?this.targetRefNode:this.sourceRefNode;
        Edge edge = node.getEdge(refNode);
        return this.getEdgeGroup(edge, edge.source() == refNode);
    }
}
