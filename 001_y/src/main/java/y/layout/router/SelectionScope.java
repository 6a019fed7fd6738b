/*
 * Turns the router's scope into an edge selection for one run and undoes it afterwards.
 * installSelectionProvider saves the router's sphere of action and its selected-edges provider,
 * then sets the sphere to 2. createSelectionMap calls it, then copies the resulting selection into
 * a hashed edge map registered under the same key. restoreSelection puts back the saved provider
 * and sphere. checkDataProviders has to run before installing, because the install replaces the
 * providers it checks.
 */
package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;
import y.util.Maps;

class SelectionScope {
    private LayoutGraph graph;
    private OrthogonalEdgeRouter router;
    /**
     * Sphere value the router had before installSelectionProvider; restoreSelection writes it
     * back.
     */
    private byte sphereOfAction;
    /**
     * Selected-edges provider registered before the install, or null if there was none.
     */
    private DataProvider dataProvider;
    private EdgeMap edgeMap;

    public SelectionScope(LayoutGraph graph,
                          OrthogonalEdgeRouter router) {
        this.graph = graph;
        this.router = router;
    }

    EdgeMap getEdgeMap() {
        return this.edgeMap;
    }

    /**
     * Mode 2 requires a selected-edges provider and mode 4 a selected-nodes provider; a missing
     * one throws IllegalStateException naming the key.
     */
    public void checkDataProviders() {
        if (this.router.getSphereOfAction() == 2) {
            Object key = this.router.getSelectedEdgesDpKey();
            DataProvider dataProvider = this.graph.getDataProvider(key);
            if (dataProvider == null) {
                throw new IllegalStateException("No DataProvider " + key + " registered with graph!");
            }
        } else if (this.router.getSphereOfAction() == 4) {
            Object key = this.router.getSelectedNodesDpKey();
            DataProvider dataProvider = this.graph.getDataProvider(key);
            if (dataProvider == null) {
                throw new IllegalStateException("No DataProvider " + key + " registered with graph!");
            }
        }
    }

    /**
     * The copy separates the selection from the provider installed first, so entries changed
     * through getEdgeMap affect only this run. Without any selected-edges provider, no map is
     * made.
     */
    public void createSelectionMap() {
        int controlFlag = OrthogonalEdgeRouter.controlFlag;
        this.installSelectionProvider();
        Object selectionEdgesDp = this.router.getSelectedEdgesDpKey();
        DataProvider selection = this.graph.getDataProvider(selectionEdgesDp);
        if (selection != null) {
            this.edgeMap = Maps.createHashedEdgeMap();
            EdgeCursor ec = this.graph.edges();
            while (ec.ok()) {
                this.edgeMap.setBool(ec.edge(), selection.getBool(ec.edge()));
                ec.next();
                if (controlFlag != 0) {
                    return;
                }
            }
            this.graph.addDataProvider(selectionEdgesDp, this.edgeMap);
        }
    }

    public void installSelectionProvider() {
        this.sphereOfAction = this.router.getSphereOfAction();
        this.router.setSphereOfAction((byte) 2);
        Object selectedEdgesKey = this.router.getSelectedEdgesDpKey();
        this.dataProvider = this.graph.getDataProvider(selectedEdgesKey);
        final DataProvider selectedNodesDP = this.graph.getDataProvider(this.router.getSelectedNodesDpKey());
        DataProviderAdapter nodeProvider = null;
        // Mode 0 selects every edge. Mode 4 selects an edge when either end node is selected, or
        // every edge when there is no node provider. Other modes install nothing and keep the
        // existing edge provider.
        if (this.sphereOfAction == 0) {
            nodeProvider = new DataProviderAdapter(){

                @Override
                public boolean getBool(Object edge) {
                    return true;
                }
            };
        } else if (this.sphereOfAction == 4) {
            nodeProvider = new DataProviderAdapter(){

                @Override
                public boolean getBool(Object edge) {
                    Edge e = (Edge)edge;
                    if (selectedNodesDP == null) {
                        return true;
                    }
                    return selectedNodesDP.getBool(e.source()) || selectedNodesDP.getBool(e.target());
                }
            };
        }
        if (nodeProvider != null) {
            this.router.setSphereOfAction((byte) 2);
            this.graph.addDataProvider(selectedEdgesKey, nodeProvider);
        }
    }

    public void restoreSelection() {
        // When the original mode was 2 and no map was made, nothing was replaced, so there is
        // nothing to restore.
        if (this.edgeMap != null || this.sphereOfAction != 2) {
            Object selectedEdgesKey = this.router.getSelectedEdgesDpKey();
            // Without a saved provider the key is removed, so the graph again has no
            // selected-edges provider.
            if (this.dataProvider != null) {
                this.graph.addDataProvider(selectedEdgesKey, this.dataProvider);
                if (OrthogonalEdgeRouter.controlFlag != 0) {
                    this.graph.removeDataProvider(selectedEdgesKey);
                }
            } else {
                this.graph.removeDataProvider(selectedEdgesKey);
            }
            this.router.setSphereOfAction(this.sphereOfAction);
        }
        this.edgeMap = null;
    }
}
