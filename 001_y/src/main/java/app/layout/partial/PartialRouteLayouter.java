/*
 * Wraps the straight-line edge router as a PartialLayoutHost. The two-argument layout ignores the
 * selection and routes the whole graph, while the one-argument form does nothing. The router picks
 * its edges from the data provider stored under the key set in the constructor.
 */
package app.layout.partial;

import y.base.DataProvider;
import y.layout.Layouter;

class PartialRouteLayouter implements PartialLayoutHost {
    private final PartialLayouter.StraightLineEdgeRouter router;

    PartialRouteLayouter() {
        this.router = new PartialLayouter.StraightLineEdgeRouter();
        this.router.setSelectedEdgesDpKey("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
    }

    public void layout(PartialEdgeSettings es) {}

    public void layout(PartialEdgeSettings es, DataProvider selection) {
        this.router.doLayout(es.getGraph());
    }

    public Layouter getLayouter() {
        return this.router;
    }
}
