/*
 * Runs the substructure filters that the layouter's style settings select, and prepares and
 * restores the graph data around them. applyAll comes first: it installs overlays and temporary
 * data providers, resets edge paths and reverses edges with negative directedness. It then
 * initializes the filters in list order. The overlap-removal hooks and markCircularProxies walk
 * the filters in reverse order. restoreAll comes last: it finalizes the filters forward and lays
 * them out backward, then undoes the overlays, the wrapping and the edge reversals. The filters
 * share one proxy node map with this class.
 */
package y.layout.organic.substructure;

import java.util.ArrayList;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.organic.SmartOrganicLayouter;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

public class FilterManager
{
    /**
     * Key under which filters find the per-node map of replacement parent ids while grouping is
     * active.
     */
    static final Object newParentIdKey = "FilterManager.NEW_PARENT_ID_DPKEY";
    static final Object movableElementsKey = "FilterManager.MOVABLE_ELEMENTS_DPKEY";
    /**
     * PARENT_ID_MAP_KEY is the same object as newParentIdKey, and PROXY_MARK_KEY and
     * VISIBILITY_DPKEY are the same object as movableElementsKey, so lookups under either name
     * reach the same provider.
     */
    static final Object PARENT_ID_MAP_KEY = newParentIdKey;
    static final Object PROXY_MARK_KEY = movableElementsKey;
    static final Object VISIBILITY_DPKEY = movableElementsKey;
    private final ArrayList filters;
    /**
     * Created in applyAll and used by restoreAll to put back every provider it overlaid, so
     * restoreAll relies on applyAll having run.
     */
    private DataProviders.DataProviderOverlayManager overlayManager;
    /**
     * Edges that applyAll reversed, kept so restoreAll can reverse them back.
     */
    private final EdgeList reversedEdges;
    /**
     * Shared with every filter created here; restoreAll sets it to null, after which
     * isSubstructureProxy returns false.
     */
    private NodeMap substructureProxies;
    private WrappedObjectDataProvider nodeTypeProvider;

    public FilterManager(SmartOrganicLayouter layouter)
    {
        this.filters = this.createFilters(layouter);
        this.reversedEdges = new EdgeList();
    }

    /**
     * Adds filters in a fixed order (cycle, star, chain, parallel) and skips any whose style is 0;
     * that order decides the forward and reverse passes below.
     */
    private ArrayList createFilters(SmartOrganicLayouter layouter)
    {
        ArrayList list = new ArrayList();
        // Created before the filters so each filter receives the same map.
        this.substructureProxies = Maps.createHashedNodeMap();
        if(layouter.getCycleSubstructureStyle() != 0)
        {
            list.add(new CycleSubstructureFinder(layouter, this.substructureProxies));
        }

        if(layouter.getStarSubstructureStyle() != 0)
        {
            list.add(new StarSubstructureFinder(layouter, this.substructureProxies));
        }

        if(layouter.getChainSubstructureStyle() != 0)
        {
            list.add(new ChainSubstructure(layouter, this.substructureProxies));
        }

        if(layouter.getParallelSubstructureStyle() != 0)
        {
            list.add(new ParallelSubstructure(layouter, this.substructureProxies));
        }

        return list;
    }

    ArrayList getFilters()
    {
        return this.filters;
    }

    /**
     * With no filter selected, every other public method does nothing.
     */
    public boolean isFilteringActive()
    {
        return !this.filters.isEmpty();
    }

    public void applyAll(LayoutGraph graph)
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.isFilteringActive())
        {
            this.overlayManager = new DataProviders.DataProviderOverlayManager(graph);
            // Wraps the existing node-type data in a hashed node map only when such data exists;
            // restoreAll calls unwrap on it.
            if(graph.getDataProvider(Layouter.NODE_TYPE_DPKEY) != null)
            {
                this.nodeTypeProvider = new WrappedObjectDataProvider(Maps.createHashedNodeMap(), graph, Layouter.NODE_TYPE_DPKEY);
            }

            final DataProvider subsetProvider = graph.getDataProvider(SmartOrganicLayouter.NODE_SUBSET_DATA);
            final NodeMap movableElements = Maps.createHashedNodeMap();
            // Filters write movable flags through this map during initialization without touching
            // the caller's subset data.
            if(subsetProvider != null)
            {
                graph.addDataProvider(movableElementsKey, new MovableElementsMap(subsetProvider, movableElements));
            }

            boolean check;
            pathReset:
            {
                resetAll:
                {
                    // Without a subset every edge path is reset; with one, only edges that have at
                    // least one end in the subset lose their paths.
                    if(subsetProvider == null)
                    {
                        LayoutTool.resetPaths(graph);
                        if(guard == 0)
                        {
                            break resetAll;
                        }
                    }

                    // only edges at movable nodes lose their paths
                    EdgeCursor cursor = graph.edges();
                    while(cursor.ok())
                    {
                        Edge edge = cursor.edge();
                        check = subsetProvider.getBool(edge.source());
                        if(guard != 0)
                        {
                            break pathReset;
                        }

                        if(check || subsetProvider.getBool(edge.target()))
                        {
                            LayoutTool.resetPath(graph, edge);
                        }

                        cursor.next();
                        if(guard != 0)
                        {
                            break;
                        }
                    }
                }

                check = Grouping.isGrouped(graph);
            }

            // Grouping overlays are installed only for grouped graphs.
            if(check)
            {
                // Filters record changed parents here; the overlay below prefers these entries
                // over the original parent ids.
                final NodeMap newParentIds = Maps.createHashedNodeMap();
                graph.addDataProvider(newParentIdKey, newParentIds);
                final DataProvider parentIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
                this.overlayManager.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new DataProviderAdapter() {
                    public Object get(Object key) {
                        Object newParentId = newParentIds.get(key);
                        return newParentId != null?newParentId:parentIdProvider.get(key);
                    }
                });
                final DataProvider nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
                // Without a node-id provider, or for a null id, the node itself serves as its id,
                // so the new parent ids can refer to nodes directly.
                this.overlayManager.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
                    public Object get(Object key) {
                        Object id = nodeIdProvider == null?null:nodeIdProvider.get(key);
                        return id == null?key:id;
                    }
                });
            }

            final DataProvider directednessProvider = graph.getDataProvider(SmartOrganicLayouter.EDGE_DIRECTEDNESS_DPKEY);
            if(directednessProvider != null)
            {
                final EdgeMap reversedEdgeMap = Maps.createHashedEdgeMap();
                EdgeCursor cursor = graph.edges();

                while(true)
                {
                    int status;
                    directednessLoop:
                    {
                        if(cursor.ok())
                        {
                            Edge edge = cursor.edge();
                            double directedness = directednessProvider.getDouble(edge);
                            // Reduces the directedness to its sign: -1, 0 or 1.
                            status = directedness < 0.0D?-1:(directedness == 0.0D?0:1);
                            if(guard != 0)
                            {
                                break directednessLoop;
                            }

                            // edges directed against their orientation are reversed for the layout
                            if(status < 0)
                            {
                                graph.reverseEdge(edge);
                                this.reversedEdges.add(edge);
                                // The map gives the port-group overlays a constant-time test for
                                // reversed edges.
                                reversedEdgeMap.setBool(edge, true);
                            }

                            cursor.next();
                            if(guard == 0)
                            {
                                continue;
                            }
                        }

                        // Installed after the loop: a reversed edge with directedness -1 now reads
                        // 1, a value of 0.5 also reads 1, and 0 stays 0.
                        this.overlayManager.addDataProvider(SmartOrganicLayouter.EDGE_DIRECTEDNESS_DPKEY, new DataProviderAdapter() {
                            public double getDouble(Object key) {
                                return directednessProvider.getDouble(key) == 0.0D?0.0D:1.0D;
                            }
                        });
                        // Status 0 means at least one edge was reversed, so port group ids need
                        // swapping.
                        status = this.reversedEdges.isEmpty()?1:0;
                    }

                    if(status == 0)
                    {
                        // port groups of reversed edges swap sides
                        final DataProvider sourceGroupIdProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
                        final DataProvider targetGroupIdProvider = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
                        // If neither port-group provider exists there is nothing to swap.
                        if(sourceGroupIdProvider == null && targetGroupIdProvider == null)
                        {
                            break;
                        }

                        this.overlayManager.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, new DataProviderAdapter() {
                            public Object get(Object key) {
                                if(reversedEdgeMap.getBool(key))
                                {
                                    return targetGroupIdProvider == null?null:targetGroupIdProvider.get(key);
                                }
                                return sourceGroupIdProvider == null?null:sourceGroupIdProvider.get(key);
                            }
                        });
                        this.overlayManager.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, new DataProviderAdapter() {
                            public Object get(Object key) {
                                if(reversedEdgeMap.getBool(key))
                                {
                                    return sourceGroupIdProvider == null?null:sourceGroupIdProvider.get(key);
                                }
                                return targetGroupIdProvider == null?null:targetGroupIdProvider.get(key);
                            }
                        });
                    }

                    break;
                }
            }

            // Each filter is initialized against the graph prepared above, in creation order.
            for(VertexLayouterBase filter : (ArrayList<VertexLayouterBase>) this.filters)
            {
                filter.initialize(graph);
                if(guard != 0)
                {
                    return;
                }

                if(guard != 0)
                {
                    break;
                }
            }

            if(subsetProvider != null)
            {
                // The temporary key is removed once the filters are done. The subset overlay then
                // reports the filters' overrides where they set one, and the original subset value
                // everywhere else.
                graph.removeDataProvider(movableElementsKey);
                this.overlayManager.addDataProvider(SmartOrganicLayouter.NODE_SUBSET_DATA, new DataProviderAdapter() {
                    public boolean getBool(Object key) {
                        return movableElements.get(key) != null?movableElements.getBool(key):subsetProvider.getBool(key);
                    }
                });
            }

        }
    }

    public void updateAllBeforeOverlapRemoval()
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.isFilteringActive())
        {
            // Walks backward, opposite to the order in which the filters were initialized.
            int index = this.filters.size() - 1;

            while(index >= 0)
            {
                ((VertexLayouterBase)this.filters.get(index)).restoreVertices();
                --index;
                if(guard != 0)
                {
                    break;
                }
            }
        }

    }

    /**
     * Lets each filter, last to first, write its flags into the given node map.
     */
    public void markCircularProxies(NodeMap map)
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.isFilteringActive())
        {
            int index = this.filters.size() - 1;

            while(index >= 0)
            {
                ((VertexLayouterBase)this.filters.get(index)).exportFlags(map);
                --index;
                if(guard != 0)
                {
                    break;
                }
            }
        }

    }

    /**
     * Calls prepareVertices on each filter, last to first.
     */
    public void updateAllAfterOverlapRemoval()
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.isFilteringActive())
        {
            int index = this.filters.size() - 1;

            while(index >= 0)
            {
                ((VertexLayouterBase)this.filters.get(index)).prepareVertices();
                --index;
                if(guard != 0)
                {
                    break;
                }
            }
        }

    }

    /**
     * True only for nodes a filter entered in the shared proxy map, and never after restoreAll.
     */
    public boolean isSubstructureProxy(Node node)
    {
        return this.substructureProxies != null && this.substructureProxies.get(node) != null;
    }

    /**
     * Finalizes the filters in creation order and lays them out in reverse order. It then restores
     * the overlaid providers and removes the temporary data. Reversed edges are flipped back
     * together with their layouts.
     */
    public void restoreAll(LayoutGraph graph)
    {
        int guard = StraightLineLayouter.skipFlag;
        if(this.isFilteringActive())
        {
            int index = 0;

            while(true)
            {
                if(index < this.filters.size())
                {
                    ((VertexLayouterBase)this.filters.get(index)).finalizeVertices();
                    ++index;
                    if(guard != 0)
                    {
                        break;
                    }

                    continue;
                }

                index = this.filters.size() - 1;
                break;
            }

            while(true)
            {
                if(index >= 0)
                {
                    ((VertexLayouterBase)this.filters.get(index)).layoutVertices();
                    --index;
                    if(guard != 0)
                    {
                        break;
                    }

                    continue;
                }

                // Runs after every filter's layoutVertices, so the filters see the overlays while
                // they lay out.
                this.overlayManager.restoreOriginalDataProviders();
                break;
            }

            // The parent-id map exists only if applyAll found a grouped graph.
            if(graph.getDataProvider(newParentIdKey) != null)
            {
                graph.removeDataProvider(newParentIdKey);
            }

            if(this.nodeTypeProvider != null)
            {
                this.nodeTypeProvider.unwrap();
            }

            EdgeCursor cursor = this.reversedEdges.edges();

            while(cursor.ok())
            {
                Edge edge = cursor.edge();
                graph.reverseEdge(edge);
                // Reversing the layout as well keeps the edge's bends and ports consistent with
                // its restored direction.
                LayoutTool.reverseEdgeLayout(graph.getLayout(edge));
                cursor.next();
                if(guard != 0)
                {
                    return;
                }

                if(guard != 0)
                {
                    break;
                }
            }

            // Clearing prevents a later restore from reversing the same edges again.
            this.reversedEdges.clear();
            this.substructureProxies = null;
        }

    }

    /**
     * A boolean-only node map: setBool writes overrides and getBool reads an override if one
     * exists, else the fallback provider; every other accessor throws
     * UnsupportedOperationException.
     */
    private static class MovableElementsMap implements DataMap
    {
        private final DataProvider fallbackProvider;
        private final NodeMap overrideMap;

        MovableElementsMap(DataProvider fallbackProvider, NodeMap overrideMap)
        {
            this.fallbackProvider = fallbackProvider;
            this.overrideMap = overrideMap;
        }

        public void set(Object key, Object value)
        {
            throw new UnsupportedOperationException();
        }

        public void setInt(Object key, int value)
        {
            throw new UnsupportedOperationException();
        }

        public void setDouble(Object key, double value)
        {
            throw new UnsupportedOperationException();
        }

        public void setBool(Object key, boolean value)
        {
            this.overrideMap.setBool(key, value);
        }

        public Object get(Object key)
        {
            throw new UnsupportedOperationException();
        }

        public int getInt(Object key)
        {
            throw new UnsupportedOperationException();
        }

        public double getDouble(Object key)
        {
            throw new UnsupportedOperationException();
        }

        public boolean getBool(Object key)
        {
            try
            {
                // A null entry means no override was set for this key, which lets false overrides
                // be told apart from absent ones.
                if(this.overrideMap.get(key) != null)
                {
                    return this.overrideMap.getBool(key);
                }
            }
            catch(UnsupportedOperationException exception)
            {
                throw exception;
            }

            return this.fallbackProvider.getBool(key);
        }
    }
}
